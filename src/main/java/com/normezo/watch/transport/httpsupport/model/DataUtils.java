/*
 * Moves items between DataItem and DataBundle by storing the item's JSON under one bundle key. It
 * also unpacks data that arrived as Base64-encoded gzip.
 */
package com.normezo.watch.transport.httpsupport.model;

import android.util.Base64;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.httpsupport.Utils;

import java.nio.charset.StandardCharsets;

public class DataUtils {
    private static final String KEY_ITEM = "http-support-item";

    /** The item's data; data sent as Base64 of gzip is unpacked. */
    public static String drillUnzipData(DataItem item) {
        String data = item.getData();
        if (data == null) return null;
        try {
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            // Checks for the gzip magic bytes 0x1f 0x8b. Base64 text that is not gzip fails this
            // check and is returned as stored.
            if (raw.length > 2 && raw[0] == (byte) 0x1f && raw[1] == (byte) 0x8b) {
                byte[] plain = Utils.BytesZipUtil.unGZip(raw);
                // When unGZip returns null, control falls through and the original string is
                // returned.
                if (plain != null) return new String(plain, StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException ignored) {
        }
        return data;
    }

    public static DataBundle createDataItemToDataBundle(DataItem item) {
        DataBundle bundle = new DataBundle();
        bundle.putString(KEY_ITEM, item.toString());
        return bundle;
    }

    public static DataItem createDataBundleToDataItem(DataBundle bundle) {
        // When the stored text is missing or does not parse, from returns null.
        return DataItem.from(bundle.getString(KEY_ITEM));
    }
}
