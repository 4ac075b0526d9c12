/*
 * Immutable event that carries the Device it concerns by reference, not as a copy.
 */
package com.normezo.watch.companion.event;

import com.normezo.watch.companion.device.Device;

public class DeviceResetEvent {

    public final Device device;

    public DeviceResetEvent(Device device) {
        this.device = device;
    }
}
