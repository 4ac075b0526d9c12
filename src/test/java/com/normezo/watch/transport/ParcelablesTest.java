/*
 * Writes parcelable transport types into a Parcel and reads them back, checking that every field
 * and every bundle value type survives.
 */
package com.normezo.watch.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.normezo.watch.transport.httpsupport.transporter.file.LDInfo;
import com.normezo.watch.wifi.WifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    /**
     * writeParcelable records the class name, so after rewinding to 0, readParcelable rebuilds the
     * same type with the value's class loader; the parcel is recycled even when reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T value) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(value, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(value.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void itemCarriesEveryValueTypeOfItsBundle() {
        // Built from a module name, with the action added separately.
        TransportDataItem item = new TransportDataItem("com.normezo.watch.companion");
        item.addAction("com.normezo.watch.companion.transport.SyncUserSettings");
        DataBundle data = new DataBundle();
        data.putString("s", "text");
        data.putInt("i", 7);
        // 1L << 40 is beyond the int range, so the value only survives if it is written as a long.
        data.putLong("l", 1L << 40);
        data.putBoolean("b", true);
        data.putParcelable("p", new WifiInfo("ssid", "pw"));
        LDInfo ld = new LDInfo();
        ld.fileName = "face.bin";
        ld.index = 3;
        ld.CMD = "get";
        ld.md5 = "d41d8cd9";
        data.putParcelable("ld", ld);
        data.putSerializable("z", new ArrayList<>(Arrays.asList("x", "y")));
        data.putStringArray("sa", new String[]{"a", "b"});
        data.putByteArray("ba", new byte[]{1, 2, 3});
        item.setData(data);

        TransportDataItem copy = roundTrip(item);
        DataBundle d = copy.getData();
        assertEquals(item.getUri(), copy.getUri());
        assertEquals(item.getCreateTime(), copy.getCreateTime());
        assertEquals("com.normezo.watch.companion", copy.getModuleName());
        assertEquals("com.normezo.watch.companion.transport.SyncUserSettings", copy.getAction());
        // Nine values were put, one per key, so the size shows none were lost or duplicated.
        assertEquals(9, d.size());
        assertEquals("text", d.getString("s"));
        // A missing key gives back the supplied default.
        assertEquals("none", d.getString("missing", "none"));
        assertEquals(7, d.getInt("i"));
        assertEquals(1L << 40, d.getLong("l"));
        assertTrue(d.getBoolean("b"));
        assertEquals("pw", ((WifiInfo) d.getParcelable("p")).password);
        LDInfo ldBack = d.getParcelable("ld");
        // Joining the four LDInfo fields lets one assert cover them all:
        // "face.bin/3/get/d41d8cd9".
        assertEquals("face.bin/3/get/d41d8cd9", ldBack.fileName + "/" + ldBack.index + "/" + ldBack.CMD + "/" + ldBack.md5);
        assertEquals(Arrays.asList("x", "y"), d.getSerializable("z"));
        assertArrayEquals(new String[]{"a", "b"}, d.getStringArray("sa"));
        assertArrayEquals(new byte[]{1, 2, 3}, d.getByteArray("ba"));
    }

    @Test
    public void resultKeepsItsItemAndCode() {
        // From a URI the module is the host and the action is the path, here "enable_ap"; the
        // second argument is the create time.
        TransportDataItem item = new TransportDataItem(Uri.parse("Transport://com.normezo.wififtp/enable_ap"), 1234L);
        DataTransportResult copy = roundTrip(new DataTransportResult(item, DataTransportResult.RESULT_FAILED_LINK_DISCONNECTED));
        assertEquals(1234L, copy.getDataItem().getCreateTime());
        assertEquals("enable_ap", copy.getDataItem().getAction());
        assertEquals(DataTransportResult.RESULT_FAILED_LINK_DISCONNECTED, copy.getResultCode());
    }
}
