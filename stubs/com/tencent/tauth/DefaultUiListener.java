package com.tencent.tauth;

/** Stand-in for the QQ open SDK (not served): a listener that ignores what it does not override. */
public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
