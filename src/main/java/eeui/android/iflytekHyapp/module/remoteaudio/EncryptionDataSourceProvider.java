/*
 * Serves a byte stream through IMediaDataSource after XORing every byte with a fixed constant. The
 * constructor reads and transforms the whole input into memory. readAt then serves random-access
 * reads by rewinding and skipping within that buffer.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class EncryptionDataSourceProvider implements IMediaDataSource
{
    private InputStream mIs;
    private long mPosition = 0;
    private long mSize = 0;

    public EncryptionDataSourceProvider(InputStream is) {
        try {
            List<Byte> byteList = new ArrayList<>();
            int read;
            // Reads one byte at a time until -1; the cast below keeps only the low 8 bits of each
            // XOR result.
            while ((read = is.read()) > -1) {
                // 解密
                byteList.add((byte) (read ^ 0x57903));
            }

            byte[] bytes = new byte[byteList.size()];
            int i = 0;
            for (Byte b : byteList) {
                bytes[i++] = b;
            }
            is = new ByteArrayInputStream(bytes);
            mSize = bytes.length;
        } catch (IOException e) {
            // If reading fails, mIs stays the original stream and mSize stays 0.
            e.printStackTrace();
        }
        mIs = is;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException
    {
        if (size <= 0) {
            return size;
        }

        if (mPosition != position) {
            // Reset with no mark returns a ByteArrayInputStream to its start, and skip then moves
            // to the requested offset.
            mIs.reset();
            mPosition = mIs.skip(position);
        }

        int read = mIs.read(buffer, offset, size);
        mPosition += read;
        return read;
    }

    @Override
    public long getSize() throws IOException
    {
        // The full decrypted size, however much has been read.
        return mSize;
    }

    @Override
    public void close() throws IOException
    {
        if (mIs != null) {
            mIs.close();
        }

        mIs = null;
    }
}
