/*
 * Immutable event carrying the device's address, mirroring ConnectedEvent.
 */
package com.normezo.watch.companion.event;

public class DisconnectedEvent {

    public final String address;

    public DisconnectedEvent(String address) {
        this.address = address;
    }
}
