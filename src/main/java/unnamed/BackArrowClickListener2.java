package unnamed;

import android.view.View;

import com.normezo.watch.companion.otaphone.InputPasswordActivity;

/**
 * The password screen's back arrow: cancels the input on the watch.
 */
public class BackArrowClickListener2 implements View.OnClickListener {
    private final InputPasswordActivity activity;

    public BackArrowClickListener2(InputPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        InputPasswordActivity.cancelInput(activity);
    }
}
