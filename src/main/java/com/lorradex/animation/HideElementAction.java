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
        // Without props there is no id to look up, so the action finishes at once.
        Map<String, Object> currentProps = props;
        if (currentProps == null || currentProps.isEmpty()) {
            finish();
            return;
        }
        final Object obj = props.get("id");
        if (obj == null) {
            finish();
            return;
        }
        // The id may be any object, so it is compared as its string form, and an empty result is
        // rejected too.
        String id = String.valueOf(obj);
        if (TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        Widget root = widget.getRoot(widget);
        if (root == null) {
            finish();
            return;
        }
        Widget target = root.findById(id);
        // An AnimatedWidget target finishes this action when its animation ends; a missing or
        // other target, like a missing id, finishes it at once.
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
        } else {
            finish();
        }
    }
}
