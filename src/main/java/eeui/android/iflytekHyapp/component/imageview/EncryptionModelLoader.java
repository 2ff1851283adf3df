/*
 * Glide model loader that turns a File into an InputStream of transformed bytes. buildLoadData
 * pairs a cache key built from the File with a fetcher. The fetcher reads the whole file one byte
 * at a time, XORs each byte with a fixed constant and keeps the low eight bits. It then hands
 * Glide an in-memory stream of the result. LoaderFactory supplies the loader to Glide's registry,
 * and cleanup closes whichever stream the fetcher last held.
 */
package eeui.android.iflytekHyapp.component.imageview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EncryptionModelLoader implements ModelLoader<File,InputStream> {
    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull File model, int width, int height, @NonNull Options options) {
        // ObjectKey compares by File.equals, so two loads of the same path share one key.
        return new LoadData(new ObjectKey(model),new DESDataFetcher(model));
    }

    @Override
    public boolean handles(@NonNull File model) {
        // Accepting every File means this loader claims all File models wherever it is registered.
        return true;
    }

    static class DESDataFetcher implements DataFetcher<InputStream>{
        private InputStream inputStream;
        private File file;

        DESDataFetcher(File file){
            this.file = file;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {

            //step1:定义自己的解密逻辑
            if (file ==null){
                return;
            }

            try {
                inputStream = new FileInputStream(file);
                int i;
                List listb = new ArrayList();
                //每次读取一个字节，
                while ((i=inputStream.read())>-1){
                    int n = i^0x57903;
                    // The cast keeps only the lowest eight bits, so only the constant's low byte
                    // affects the output.
                    Byte b = (byte)(n);
                    listb.add(b);
                }
                inputStream.close();
                // Copies the boxed Bytes into a primitive array whose length equals the number of
                // bytes read.
                byte bbb[] = new byte[listb.size()];
                int j =0;
                for (Iterator it = listb.iterator(); it.hasNext();) {
                    bbb[j] = (Byte) it.next();
                    j++;
                }
                // Replacing the field lets cleanup close the in-memory stream; the file stream was
                // already closed above. If a read throws, the field still holds the
                // FileInputStream, and cleanup closes it.
                inputStream = new ByteArrayInputStream(bbb);
                callback.onDataReady(inputStream);

            } catch (IOException e) {
                e.printStackTrace();
                callback.onLoadFailed(e);
            }

        }

        @Override
        public void cleanup() {
            // Null when loadData returned early for a null file.
            if (inputStream!=null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void cancel() {

        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as LOCAL because the bytes come from a file on the device.
            return DataSource.LOCAL;
        }
    }

    /**
     * 自定义ModelLoaderFactory
     */
    static class LoaderFactory implements ModelLoaderFactory<File, InputStream> {

        @NonNull
        @Override
        public ModelLoader<File, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // A new loader is returned on each call, and multiFactory is not used.
            return new EncryptionModelLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
