/*
 * Declares a Weex module subclass with a tag field and no script methods.
 */
package eeui.android.iflytekHyapp.module.envconfig;

import app.jaltero.framework.extend.base.WXModuleBase;

public class EnvConfigModule extends WXModuleBase {

    private String TAG = EnvConfigModule.class.getSimpleName();

}
