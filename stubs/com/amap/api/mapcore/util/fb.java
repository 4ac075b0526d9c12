/*
 * Stand-in for the AMap 3D SDK's shrunk SDK description (fb): name and version of a dynamically
 * loaded part.
 */
package com.amap.api.mapcore.util;

public class fb {
    public final String name;
    public final String version;

    public fb(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
