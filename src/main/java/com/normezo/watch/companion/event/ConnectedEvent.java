/*
 * Immutable event that carries the address of the device it concerns.
 */
package com.normezo.watch.companion.event;

public class ConnectedEvent {

    public final String address;

    public ConnectedEvent(String address) {
        this.address = address;
    }
}
