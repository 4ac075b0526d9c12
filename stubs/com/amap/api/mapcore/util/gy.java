/*
 * Stand-in for the AMap 3D SDK's shrunk network request base (gy); the SDK's network is not rebuilt.
 */
package com.amap.api.mapcore.util;

public abstract class gy {
}
