/*
 * Checks Box persistence. Values written through the default box, the no-clear box and a named box
 * should survive a second initDefault. clearAll should then wipe the default and named boxes while
 * leaving the no-clear box intact. Box.boxes is cleared first because it is static and may hold
 * instances from earlier tests.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    @Test
    public void valuesPersistAndClearAllSparesNoClear() {
        Context context = RuntimeEnvironment.getApplication();
        Box.boxes.clear();
        Box.initDefault(context);
        Box.putLogined(true);
        Box.putSyncCenterTime(1700000000000L);
        Box.getNoClear().put("Agreed", true);
        Box.getBox(context, "Device-Manager").put("Devices", "[{\"address\":\"AA\"}]");

        Box.initDefault(context);
        assertTrue(Box.getLogined());
        assertEquals(1700000000000L, Box.getLastSyncCenterTime());
        // A new Box on the same name is expected to read what getBox stored, so the data is tied
        // to the name, not to one instance.
        assertEquals("[{\"address\":\"AA\"}]", new Box(context, "Device-Manager").getString("Devices"));

        Box.clearAll();
        assertFalse(Box.getLogined());
        assertEquals(0L, Box.getLastSyncCenterTime());
        assertNull(Box.getBox(context, "Device-Manager").getString("Devices"));
        assertTrue(Box.getNoClear().getBoolean("Agreed"));
    }
}
