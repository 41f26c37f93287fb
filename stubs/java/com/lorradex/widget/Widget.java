/* Stand-in for the ad SDK's dynamic-render widget tree (obfuscated package, not on Maven Central): an id, a parent and children. */
package com.lorradex.widget;

import java.util.ArrayList;
import java.util.List;

public class Widget {
    public final String id;
    public Widget parent;
    public final List<Widget> children = new ArrayList<>();

    public Widget(String id) {
        this.id = id;
    }

    public void add(Widget child) {
        child.parent = this;
        children.add(child);
    }

    /** The top of the tree that holds [widget]. */
    public Widget getRoot(Widget widget) {
        Widget w = widget;
        while (w != null && w.parent != null) {
            w = w.parent;
        }
        return w;
    }

    /** This widget or the first descendant with the id, or null. */
    public Widget findById(String id) {
        if (id.equals(this.id)) {
            return this;
        }
        for (Widget child : children) {
            Widget found = child.findById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
