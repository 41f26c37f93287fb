/*
 * Stores the oa_id_flag string from a status-0 result with a bundle; any other result keeps the
 * previous value.
 */
package app.oaid2;

import J0.OaidResultCallback;

import android.os.Bundle;

final public class OaidIdListener extends OaidResultCallback{

    public volatile String oaid;

    @Override
    public final void onResult(int statusCode,Bundle bundle){
        if(statusCode!=0||bundle==null) return;
        oaid=bundle.getString("oa_id_flag");
    }
}
