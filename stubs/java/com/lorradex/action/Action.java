/* Stand-in for the ad SDK's dynamic-render action base (obfuscated package, not on Maven Central): a widget, props parsed from the JSON config, and a finish callback. */
package com.lorradex.action;

import com.lorradex.props.Props;
import com.lorradex.widget.Widget;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class Action {
    protected Map<String, Object> props;
    protected Widget widget;
    private final Props.Callback2 callback;

    public Action(Widget widget, String config, Props.Callback2 callback) {
        this.widget = widget;
        this.callback = callback;
        this.props = new HashMap<>();
        if (config != null && !config.isEmpty()) {
            try {
                JSONObject json = new JSONObject(config);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    props.put(key, json.get(key));
                }
            } catch (JSONException e) {
                props.clear();
            }
        }
    }

    public abstract void release();

    public abstract void animateOutById();

    /** Tells the callback that this action is done. */
    public void finish() {
        if (callback != null) {
            callback.onFinish(this);
        }
    }
}
