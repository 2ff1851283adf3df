package eeui.android.iflytekHyapp.component.imageview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.io.InputStream;

/**
 * The app's Glide module, from which GlideApp is generated: local files are read through
 * EncryptionModelLoader, so encrypted images decode on load.
 */
@GlideModule
public final class EncryptionGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend puts this loader ahead of Glide's own File loaders, so it is tried first for
        // every File model.
        registry.prepend(File.class, InputStream.class, new EncryptionModelLoader.LoaderFactory());
    }
}
