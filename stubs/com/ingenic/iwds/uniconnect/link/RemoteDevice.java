/*
 * Stand-in for the Ingenic IWDS SDK's discovered device (see Watch.java); the app only logs it.
 */
package com.ingenic.iwds.uniconnect.link;

public class RemoteDevice {
    public final String address;

    public RemoteDevice(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "RemoteDevice[" + address + "]";
    }
}
