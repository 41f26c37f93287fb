/*
 * Creates a request from g.g(), passes it "armor_reward" and a JSON string holding the stored
 * error code, and returns it; an errorCode of 5 gives the string {"errorCode":5}.
 */
package reward;

import com.lorradex.da.g;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds an "armor_reward" event carrying an error code. */
public final class ArmorRewardTask implements com.lorradex.aj.b_2 {

    public final int errorCode;

    public ArmorRewardTask(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public final com.lorradex.da.b_2 b() throws JSONException {
        g<g> request = g.g();
        request.b("armor_reward");
        JSONObject object = new JSONObject();
        object.put("errorCode", errorCode);
        request.g(object.toString());
        return request;
    }
}
