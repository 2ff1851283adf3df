package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): reads over HTTP(S) with the given user agent. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    /**
     * The transfer listener is ignored here, while ExoPlayer's factory reports transfers to it.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private HttpURLConnection connection;
            private InputStream in;
            private Uri uri;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setRequestProperty("User-Agent", userAgent);
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    // Here a non-2xx answer throws a plain IOException; ExoPlayer throws its
                    // InvalidResponseCodeException, which carries the code.
                    throw new IOException("Response code: " + code + " for " + uri);
                }
                in = connection.getInputStream();
                return connection.getContentLengthLong();
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return in.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (in != null) {
                    in.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        };
    }
}
