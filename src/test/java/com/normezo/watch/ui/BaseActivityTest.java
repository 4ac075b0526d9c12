/*
 * Checks that BaseActivity.setContentView resets the window's status bar in both its layout-id and
 * View forms. The test first sets a black color and the translucent-status flag, then expects the
 * color parsed from "#929394" and the flag cleared after the call. The empty Screen subclass
 * exists only so Robolectric has a concrete activity to build.
 */
package com.normezo.watch.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
    }

    @Test
    public void contentIsSetWithTheLightStatusBar() {
        // The brand is set before the activity is built so that anything BaseActivity reads from
        // Build during setup already sees it.
        ShadowBuild.setBrand("samsung");
        Screen activity = Robolectric.buildActivity(Screen.class).setup().get();
        activity.getWindow().setStatusBarColor(Color.BLACK);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        activity.setContentView(android.R.layout.simple_list_item_1);
        assertEquals(Color.parseColor("#929394"), activity.getWindow().getStatusBarColor());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The color is reset to black so the next assertion proves the View overload reapplies the
        // color itself rather than keeping the earlier result.
        activity.getWindow().setStatusBarColor(Color.BLACK);
        View content = new View(activity);
        activity.setContentView(content);
        assertEquals(content, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(Color.parseColor("#929394"), activity.getWindow().getStatusBarColor());
    }
}
