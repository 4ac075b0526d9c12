package com.normezo.watch.transport.httpsupport.client;

/** The client's transport manager; only its type is used (by TransportManager$4). */
public class TransportManager {
}
