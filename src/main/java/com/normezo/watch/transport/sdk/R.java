package com.normezo.watch.transport.sdk;

public final class R {
}
