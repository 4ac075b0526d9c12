/*
 * Wraps an android.os.Bundle and exposes a typed subset of its put and get methods, each
 * delegating directly. writeToParcel writes the entry count before the bundle, and the Parcel
 * constructor expects its caller to have read that count already, so the two methods must stay
 * paired.
 */
package com.normezo.watch.transport;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Set;

/**
 * The key/value payload of a TransportDataItem. android.os.Bundle is final, so the values are
 * kept in one. Parcel form: the number of entries, then the bundle.
 */
public class DataBundle {
    private final Bundle mBundle;

    public DataBundle() {
        mBundle = new Bundle();
    }

    /**
     * Reads what writeToParcel wrote after its leading int, which the caller has already read.
     * Values are unparceled on first access, with the class loader given to setClassLoader.
     */
    public DataBundle(Parcel parcel, int size) {
        // When null was written in place of a bundle, an empty Bundle takes its place, so the
        // getters never work on a null map.
        Bundle bundle = parcel.readBundle();
        mBundle = bundle != null ? bundle : new Bundle();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Example: with two keys, the parcel receives the int 2 and then the bundle.
        parcel.writeInt(mBundle.size());
        parcel.writeBundle(mBundle);
    }

    public void setClassLoader(ClassLoader loader) {
        mBundle.setClassLoader(loader);
    }

    public int size() {
        return mBundle.size();
    }

    public Set<String> keySet() {
        return mBundle.keySet();
    }

    /**
     * Each put replaces any earlier value stored under the same key, whatever its type.
     */
    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    public void putInt(String key, int value) {
        mBundle.putInt(key, value);
    }

    public void putLong(String key, long value) {
        mBundle.putLong(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
    }

    public void putSerializable(String key, Serializable value) {
        mBundle.putSerializable(key, value);
    }

    public void putStringArray(String key, String[] value) {
        mBundle.putStringArray(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        mBundle.putByteArray(key, value);
    }

    public String getString(String key) {
        return mBundle.getString(key);
    }

    /**
     * Returns defaultValue when the key is absent or maps to null.
     */
    public String getString(String key, String defaultValue) {
        return mBundle.getString(key, defaultValue);
    }

    /**
     * A missing key gives 0 here, 0L from getLong and false from getBoolean. A key holding a value
     * of another type also yields that default.
     */
    public int getInt(String key) {
        return mBundle.getInt(key);
    }

    public long getLong(String key) {
        return mBundle.getLong(key);
    }

    public boolean getBoolean(String key) {
        return mBundle.getBoolean(key);
    }

    @SuppressWarnings("deprecation")
    public <T extends Parcelable> T getParcelable(String key) {
        // The value is cast to whatever T the caller assigns it to, so a type mismatch surfaces at
        // the caller as a ClassCastException.
        return mBundle.getParcelable(key);
    }

    @SuppressWarnings("deprecation")
    public Serializable getSerializable(String key) {
        return mBundle.getSerializable(key);
    }

    public String[] getStringArray(String key) {
        return mBundle.getStringArray(key);
    }

    public byte[] getByteArray(String key) {
        return mBundle.getByteArray(key);
    }

    @Override
    public String toString() {
        return mBundle.toString();
    }
}
