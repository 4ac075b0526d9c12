/*
 * Stand-in for androidx appcompat's ListPopupWindow (appcompat is used only by the shrunk pieces in
 * unnamed/): the platform's list popup under appcompat's name.
 */
package androidx.appcompat.widget;

import android.content.Context;

/**
 * Extends the platform's ListPopupWindow here, whereas appcompat's ListPopupWindow is a class of
 * its own.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {
    public ListPopupWindow(Context context) {
        super(context);
    }
}
