/*
 * Base for the app's fragment activities: it applies a light status bar after either
 * setContentView overload and logs every permission result.
 */
package com.normezo.watch.ui;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.normezo.watch.util.DeviceCompatibility;
import com.normezo.watch.util.Log;

import java.util.Arrays;

public abstract class BaseActivity extends FragmentActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Arrays.toString prints both arrays in brackets, so the permission names and their grant
        // codes can be matched by position.
        Log.d("BaseActivity", "OnRequestPermissionsResult : " + requestCode + ", " + Arrays.toString(permissions) + "-" + Arrays.toString(grantResults));
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super so the status bar style is applied once the content is attached.
        DeviceCompatibility.setLightStatusBar(this, true);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        DeviceCompatibility.setLightStatusBar(this, true);
    }

}
