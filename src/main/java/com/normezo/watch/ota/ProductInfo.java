/*
 * A plain holder of a model name and a url. dump() logs both at debug level.
 */
package com.normezo.watch.ota;

import com.normezo.watch.ota.utils.HmdsLog;

public class ProductInfo {
    public String model;
    public String url;

    public void dump() {
        HmdsLog.d("HmOta-ProductInfo", "model:" + model + " url:" + url);
    }
}
