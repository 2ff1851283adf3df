/*
 * A plain holder for one share request. ShareSDKCBB fills it from the page's JSON with fastjson's
 * toJavaObject, which matches JSON keys to these properties, and hands it to the WeChat or QQ
 * manager.
 */
package com.iflytek.sharesdk.model;

/**
 * What a page shares. contentType: 1 text, 2 image, 3 web page, 4 file.
 */
public class ShareModel {
    /**
     * This stays 0 when the JSON has no contentType, and 0 is none of the four kinds listed above.
     */
    private int contentType;
    private String title;
    private String content;
    private String targetUrl;
    private String imgUrl;
    /**
     * A local path, read for the file kind (4).
     */
    private String filePath;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
