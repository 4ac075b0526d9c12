/*
 * Groups small checks of the util helpers. These cover ContentObservers registration and dispatch,
 * ThreadExecutors pooling by name, the byte and unit converters, spans and combo clicks, and
 * permission, Bluetooth and density helpers. Each test stands alone, and the one static flag it
 * depends on, BTUtil.alreadyRequested, is reset inside the test that needs it.
 */
package com.normezo.watch.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void contentObserversFanOutChangesBelowTheRegisteredUri() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The latch with a five-second wait lets the test pass whether notifications arrive on the
        // calling thread or another one.
        CountDownLatch changed = new CountDownLatch(2);
        List<Uri> seen = new ArrayList<>();
        ContentObserver listener = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                seen.add(uri);
                changed.countDown();
            }
        };
        Uri events = CalendarContract.Events.CONTENT_URI;
        Uri item = Uri.withAppendedPath(events, "7");
        // The true flag is what lets the change on item, a child path of events, reach the same
        // listener.
        ContentObservers.register(context, events, listener, true);
        context.getContentResolver().notifyChange(events, null);
        context.getContentResolver().notifyChange(item, null);
        assertTrue(changed.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(events, item), seen);

        ContentObservers.unregister(context, events, listener);
        // Once its listener is removed, no registered observer should remain for the uri.
        assertNull(ContentObservers.getRegisteredObserver(events));
    }

    @Test
    public void contentObserverListenerMayUnregisterItselfOnChange() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        CountDownLatch second = new CountDownLatch(1);
        // This listener unregisters itself inside onChange while the second must still be
        // notified, so dispatch has to tolerate the listener set changing mid-delivery.
        ContentObservers.register(context, uri, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                ContentObservers.unregister(context, uri, this);
            }
        }, false);
        ContentObserver stays = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changed) {
                second.countDown();
            }
        };
        ContentObservers.register(context, uri, stays, false);
        context.getContentResolver().notifyChange(uri, null);
        assertTrue(second.await(5, TimeUnit.SECONDS));
        ContentObservers.unregister(context, uri, stays);
    }

    @Test
    public void executorsAreSharedByNameAndFixedKeepsItsCount() {
        // Pools are cached by name, so asking again returns the same instance with a maximum size
        // of 2; single under another name yields a different pool.
        ExecutorService pool = ThreadExecutors.fixed("HelpersTest-fixed", 2);
        assertSame(pool, ThreadExecutors.fixed("HelpersTest-fixed", 2));
        assertEquals(2, ((ThreadPoolExecutor) pool).getMaximumPoolSize());
        assertNotSame(pool, ThreadExecutors.single("HelpersTest-single"));
    }

    @Test
    public void bytesAndUnitsConvert() {
        // toHex writes upper case, while fromHex accepts mixed case.
        assertEquals("0AFF", BytesUtil.toHex(new byte[]{0x0A, (byte) 0xFF}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, BytesUtil.fromHex("0aFF"));
        assertTrue(BytesUtil.log(new byte[25]).endsWith("\n\t0002\t00>"));
        // 182 cm is about 71.7 in, which rounds to 72, or 6 ft 0 in; 5 ft 11 in is 71 in, about
        // 180.3 cm, giving 180. 37 °C is 98.6 °F, which rounds to 99.
        assertArrayEquals(new int[]{6, 0}, UnitUtil.cmToFtIn(182));
        assertEquals(180, UnitUtil.ftInToCm(5, 11));
        assertEquals(70.5f, UnitUtil.getAccuracyWeight(70.3f, true), 0f);
        assertEquals(99, UnitUtil.centigradeToFahrenheit(37));
    }

    @Test
    public void spansCoverTheirPieceAndComboClicksCount() {
        // The span should cover exactly the second piece: 6 is the length of "Go to ", and 14 adds
        // the 8 characters of "settings".
        ClickableSpan red = StringSpan.ClickSpan.red(null);
        SpannableString text = StringSpan.newBuilder().add("Go to ").add("settings", red).build();
        assertEquals(6, text.getSpanStart(red));
        assertEquals(14, text.getSpanEnd(red));

        View view = new View(RuntimeEnvironment.getApplication());
        List<Integer> combos = new ArrayList<>();
        // With minComboTimesCared(3), four clicks are expected to emit the single value 3.
        new RxComboClick.Builder().minComboTimesCared(3).build().start(view).subscribe(combos::add);
        for (int i = 0; i < 4; i++) view.performClick();
        assertEquals(List.of(3), combos);
    }

    @Test
    public void permissionsAndBluetoothRequestsAskOnlyForWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        // alreadyRequested is static, so it is reset to let the first request start the
        // enable-Bluetooth activity; the second call is then expected to start nothing.
        BTUtil.alreadyRequested = false;
        BTUtil.requestEnableBluetooth(activity);
        assertEquals("android.bluetooth.adapter.action.REQUEST_ENABLE",
                shadowOf(activity).getNextStartedActivity().getAction());
        BTUtil.requestEnableBluetooth(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With READ_CONTACTS granted, only READ_SMS should be reported missing, and only it should
        // be requested.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS};
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS}, AndroidPermissions.getNotGranted(app, asked));
        AndroidPermissions.request(activity, asked, 7);
        assertArrayEquals(new String[]{Manifest.permission.READ_SMS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // dpToPx(2) * 3 / density equals 6 only if dpToPx multiplies by the same factor getDensity
        // returns.
        assertEquals(6f, DensityUtil.dpToPx(activity, 2f) * 3f / DensityUtil.getDensity(activity), 0.001f);
    }

    @Test
    public void contactsCheckClosesItsCursor() {
        Application app = RuntimeEnvironment.getApplication();
        // The cursor records close() so the test can prove checkReadContacts closes it after its
        // query.
        BaseCursor cursor = new BaseCursor() {
            boolean closed;

            @Override
            public void close() {
                closed = true;
            }

            @Override
            public boolean isClosed() {
                return closed;
            }
        };
        shadowOf(app.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, cursor);
        assertTrue(AndroidPermissions.checkReadContacts(app));
        assertTrue(cursor.isClosed());
    }
}
