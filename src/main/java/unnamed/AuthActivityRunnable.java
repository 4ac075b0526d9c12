/*
 * Wraps a call to the static AuthActivity.g for one activity so it can be queued and run later.
 */
package unnamed;

import com.alipay.sdk.auth.AuthActivity;

public final class AuthActivityRunnable implements Runnable {
    public final AuthActivity activity;

    public AuthActivityRunnable(AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AuthActivity.g(activity);
    }
}
