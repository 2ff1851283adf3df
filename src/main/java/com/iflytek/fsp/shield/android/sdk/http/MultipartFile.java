/*
 * Immutable description of one file part: the part's file name, its content type and the file it
 * refers to.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import java.io.File;

/**
 * A file part of a multipart request.
 */
public class MultipartFile {
    private final String fileName;
    private final String contentType;
    private final File file;

    public MultipartFile(String fileName, String contentType, File file) {
        this.fileName = fileName;
        this.contentType = contentType;
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContentType() {
        return contentType;
    }

    public File getFile() {
        return file;
    }
}
