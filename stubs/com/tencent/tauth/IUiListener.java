package com.tencent.tauth;

/** Stand-in for the QQ open SDK (not served): hears how a share or login ended. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
