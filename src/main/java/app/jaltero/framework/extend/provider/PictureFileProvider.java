package app.jaltero.framework.extend.provider;

import androidx.core.content.FileProvider;

/**
 * Hands the app's picture files to the camera and crop apps, under "<package>.fileProvider".
 */
public class PictureFileProvider extends FileProvider {
}
