/* Stand-in for the ad SDK's event-builder type (obfuscated package, not on Maven Central). */
package com.lorradex.aj;

import org.json.JSONException;

public interface b_2 {
    com.lorradex.da.b_2 b() throws JSONException;
}
