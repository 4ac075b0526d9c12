/*
 * TextWatcher on the password field that updates the submit button's enabled state after each
 * edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.normezo.watch.companion.otaphone.InputPasswordActivity;

/**
 * Enables the password screen's submit button only while a password is typed.
 */
public class PasswordTextWatcher implements TextWatcher {
    private final InputPasswordActivity activity;

    public PasswordTextWatcher(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length is read from the activity, not from s, and a length of 0 disables the button.
        // SubmitClickListener disables the button after sending, and this watcher re-enables it on
        // the next edit.
        InputPasswordActivity.getSubmitButton(activity).setEnabled(InputPasswordActivity.getPasswordLength(activity) > 0);
    }
}
