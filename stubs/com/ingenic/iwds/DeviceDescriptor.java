/*
 * Stand-in for the Ingenic IWDS SDK's device descriptor (see Watch.java): who is at one end of
 * the link, with the JSON extraInfo that the two ends exchange.
 */
package com.ingenic.iwds;

public class DeviceDescriptor {
    public String devAddress;
    public String linkTag;
    public int devClass;
    public int devSubClass;
    public String model;
    public String displayID;
    public String extraInfo;

    public DeviceDescriptor(String devAddress, String linkTag, int devClass, int devSubClass) {
        this.devAddress = devAddress;
        this.linkTag = linkTag;
        this.devClass = devClass;
        this.devSubClass = devSubClass;
    }

    @Override
    public String toString() {
        return "DeviceDescriptor[" + devAddress + ", " + linkTag + ", " + devClass + "/" + devSubClass + ", " + extraInfo + "]";
    }
}
