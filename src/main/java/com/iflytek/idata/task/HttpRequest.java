/*
 * Wraps the collector library's HTTP request so that listeners get this wrapper instead of the
 * inner request. The caller sets the timeout, connection type and request first; startRequest then
 * attaches an adapter listener and starts a POST.
 */
package com.iflytek.idata.task;

/**
 * The collector's HTTP request, with its answer handed to one listener.
 */
public class HttpRequest {

    public interface HttpRequestListener {
        void onResult(HttpRequest httpRequest, byte[] result);

        void onBufferReceive(byte[] buffer);

        void onError(Exception e);
    }

    private final com.iflytek.collector.common.net.HttpRequest mRequest = new com.iflytek.collector.common.net.HttpRequest();

    public void setTimeOut(int timeout) {
        mRequest.setTimeOut(timeout);
    }

    public void setConectType(int type) {
        mRequest.setConectType(type);
    }

    public void setRequest(String url, String params, byte[] body) {
        mRequest.setRequest(url, params, body);
    }

    public void startRequest(final HttpRequestListener listener) {
        mRequest.setListener(new com.iflytek.collector.common.net.HttpRequest.HttpRequestListener() {
            @Override
            public void onResult(com.iflytek.collector.common.net.HttpRequest request, byte[] result) {
                // Passes this wrapper, not the inner request, so the caller's listener sees the
                // object it started.
                listener.onResult(HttpRequest.this, result);
            }

            @Override
            public void onBufferReceive(byte[] buffer) {
                listener.onBufferReceive(buffer);
            }

            @Override
            public void onError(Exception e) {
                listener.onError(e);
            }
        });
        // The listener is set before runPost, so no answer can arrive while none is attached.
        mRequest.runPost();
    }
}
