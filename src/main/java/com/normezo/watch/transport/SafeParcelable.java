/*
 * Marker interface: a Parcelable subtype that adds no members of its own.
 */
package com.normezo.watch.transport;

import android.os.Parcelable;

public abstract interface SafeParcelable
  extends Parcelable
{}
