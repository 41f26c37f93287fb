/*
 * Stores the oa_id_limit_state flag from a status-0 result with a bundle; a nonzero status or a
 * null bundle leaves it unchanged.
 */
package app.oaid2;

import J0.OaidResultCallback;

import android.os.Bundle;

final public class OaidLimitListener extends OaidResultCallback {

    public volatile boolean limited;

    @Override
    public final void onResult(int statusCode, Bundle bundle){
        if(statusCode!=0||bundle==null) return;
        limited=bundle.getBoolean("oa_id_limit_state");
    }

}
