/*
 * Sorts by bindTimestamp, descending: the arguments are swapped in Long.compare so that newer
 * bindings come first.
 */
package com.normezo.watch.companion.device;

import java.util.Comparator;

/**
 * Latest bound device first.
 */
public class DeviceOrderComparator implements Comparator<Device> {

    @Override
    public int compare(Device d1, Device d2) {
        return Long.compare(d2.bindTimestamp(), d1.bindTimestamp());
    }
}
