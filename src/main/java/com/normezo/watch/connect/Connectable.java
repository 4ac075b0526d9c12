/*
 * Every callback receives a DeviceDescriptor: the first is the local descriptor for the
 * implementer to fill, and the other two describe the watch.
 */
package com.normezo.watch.connect;

import com.ingenic.iwds.DeviceDescriptor;

/**
 * What a connection reports to its owner: the local descriptor to fill in before linking, and the
 * watch connecting and disconnecting.
 */
public interface Connectable {
    void onCreateDeviceDescription(DeviceDescriptor descriptor);

    void onConnectedDevice(DeviceDescriptor descriptor);

    void onDisconnectedDevice(DeviceDescriptor descriptor);
}
