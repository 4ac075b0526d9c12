/*
 * Stand-in for androidx appcompat's AppCompatDialog (appcompat is used only by the shrunk pieces in
 * unnamed/, and no served version has their one-letter members): a(event) is the dialog's own key
 * dispatch, which unnamed/DialogKeyDispatcher hands key events to.
 */
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class AppCompatDialog extends Dialog {
    public AppCompatDialog(Context context) {
        super(context);
    }

    public boolean a(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
