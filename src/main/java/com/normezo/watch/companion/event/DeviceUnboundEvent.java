/*
 * Carries the did, the address and the active flag; unlike the sibling events, its fields are not
 * final.
 */
package com.normezo.watch.companion.event;

public class DeviceUnboundEvent {

    public String did;
    public String address;
    public boolean isActive;

    public DeviceUnboundEvent(String did, String address, boolean isActive) {
        this.did = did;
        this.address = address;
        this.isActive = isActive;
    }
}
