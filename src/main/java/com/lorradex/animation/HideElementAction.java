package com.lorradex.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import com.lorradex.action.Action;
import com.lorradex.effect.AnimatedWidget;
import com.lorradex.meta.Meta;
import com.lorradex.props.Props;
import com.lorradex.widget.Widget;

import java.util.Map;

@Meta(codes = {0, 1, 1014, 7})
public class HideElementAction extends Action {
    public HideElementAction(Widget targetWidget, String config, Props.Callback2 finishCallback) {
        super(targetWidget, config, finishCallback);
    }

    @Override
    public void release() {

    }

    @Override
    public void animateOutById() {
        // Without props there is no id to look up.
        Map<String, Object> currentProps = props;
        if (currentProps == null || currentProps.isEmpty()) {
            return;
        }
        final Object obj = props.get("id");
        if (obj == null) {
            return;
        }
        // The id may be any object, so it is compared as its string form, and an empty result is
        // rejected too.
        String id = String.valueOf(obj);
        if (TextUtils.isEmpty(id)) {
            return;
        }
        Widget root = widget.getRoot(widget);
        if (root == null) {
            return;
        }
        Widget target = root.findById(id);
        // Only an AnimatedWidget target ever finishes this action; a missing or other target
        // returns with finish() never called.
        if (target instanceof AnimatedWidget) {
            AnimatedWidget animatedWidget = (AnimatedWidget) target;
            animatedWidget.prepare();
            // Completes this action once the target's animation has ended
            animatedWidget.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    HideElementAction.this.finish();
                }
            });
        }
    }
}
