/*
 * Stand-in for the Ingenic IWDS SDK's connection service handle (see Watch.java); the app only
 * logs it.
 */
package com.ingenic.iwds.uniconnect;

public class ConnectionServiceManager {
}
