/*
 * Returns paths containing "/storage/emulated/0" unchanged and resolves any other path under
 * "jscache/" through EeuiPathFileUtils.
 */
package eeui.android.iflytekHyapp.module.utils;

import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.ui.eeui;

public class PathUtil {
    public static String getPath(String path) {
        return path.contains("/storage/emulated/0") ? path : EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/" + path);
    }
}
