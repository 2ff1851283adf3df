/*
 * Contract for one sync step, run with a context and a url.
 */
package eeui.android.iflytekHyapp.module.sync;

import android.content.Context;

public interface IExecuteService {

    boolean execute(Context context, String url);
}
