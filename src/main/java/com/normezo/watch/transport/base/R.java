package com.normezo.watch.transport.base;

public final class R {
}
