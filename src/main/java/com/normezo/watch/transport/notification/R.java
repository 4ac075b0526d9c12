package com.normezo.watch.transport.notification;

public final class R {
}
