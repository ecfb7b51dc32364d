/*
 * Stand-in for android.support.v4.widget.PopupWindowCompat (support library), which the served
 * support-v4 19.1.0 does not hold: the one method the SDK calls, handed on to the framework.
 */
package android.support.v4.widget;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupWindowCompat {
    private PopupWindowCompat() {
    }

    public static void showAsDropDown(PopupWindow popup, View anchor, int xoff, int yoff, int gravity) {
        popup.showAsDropDown(anchor, xoff, yoff, gravity);
    }
}
