/*
 * Lets KeyEventDispatcher route key events back to the dialog: superDispatchKeyEvent passes each
 * event to the dialog's a method and returns its result.
 */
package unnamed;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.KeyEventDispatcher;

public class DialogKeyDispatcher implements KeyEventDispatcher.Component {
    public final AppCompatDialog dialog;

    public DialogKeyDispatcher(AppCompatDialog appCompatDialog) {
        this.dialog = appCompatDialog;
    }

    public boolean superDispatchKeyEvent(KeyEvent event) {
        return this.dialog.a(event);
    }
}
