package com.iflytek.sharesdk;

import androidx.core.content.FileProvider;

/**
 * Hands files to WeChat, under "<package>.wxfileprovider".
 */
public class WxFileProvider extends FileProvider {
}
