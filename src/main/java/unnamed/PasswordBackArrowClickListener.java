/*
 * Click handler that calls InputPasswordActivity's static cancelInput for the activity it was
 * built with.
 */
package unnamed;

import android.view.View;

import com.normezo.watch.companion.otaphone.InputPasswordActivity;

/**
 * The password screen's back arrow: cancels the input on the watch.
 */
public class PasswordBackArrowClickListener implements View.OnClickListener {
    private final InputPasswordActivity activity;

    public PasswordBackArrowClickListener(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // All cancel work lives in cancelInput; this listener only passes the activity along.
        InputPasswordActivity.cancelInput(activity);
    }
}
