/*
 * Paired-watch record mapped to JSON through Gson's SerializedName keys, holding identity, binding
 * and region fields plus a nested DeviceState and DeviceInfo. The active, connected and cloud-sync
 * flags are not stored here but delegated to DeviceState, and hardware details live in DeviceInfo.
 * The constructor sets the address and bind time, sets region, language and build type to "", and
 * creates fresh nested objects. It leaves cpuId, cplc and lastBindingPlatform null. clone copies
 * the nested objects, so a copy can be changed without affecting the original.
 */
package com.normezo.watch.companion.device;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Device implements Cloneable {

    @SerializedName("address")
    public String deviceAddress;

    @SerializedName("SN")
    public String sn = "";

    @SerializedName("cpuId")
    public String cpuId;

    @SerializedName("CPLC")
    public String cplc;

    @SerializedName("buildType")
    public String buildType;

    @SerializedName("localRegion")
    public String localRegion;

    @SerializedName("localLanguage")
    public String localLanguage;

    /**
     * Starts at 0 and is set only through setBindingState.
     */
    @SerializedName("bindingState")
    public int bindingState = 0;

    @SerializedName("state")
    public DeviceState state;

    @SerializedName("info")
    public DeviceInfo info;

    @SerializedName("bindTimestamp")
    public long bindTimestampValue;

    @SerializedName("lastBindingPlatform")
    public String lastBindingPlatform;

    /**
     * Defaults to true and is serialized under "isBound".
     */
    @SerializedName("isBound")
    public boolean bound = true;

    @SerializedName("isOverseaEdition")
    public boolean overseaEdition;

    public Device(@NonNull String address, long bindTimestamp) {
        deviceAddress = address;
        localRegion = "";
        localLanguage = "";
        buildType = "";
        bindTimestampValue = bindTimestamp;

        state = new DeviceState();
        info = new DeviceInfo();
    }

    public String address() {
        return deviceAddress;
    }

    public String addressShort() {
        // Keeps characters length-5 to length-3 and the last two. For "AA:BB:CC:DD:EE:FF" (17
        // chars), substring(12,14) gives "EE" and substring(15) gives "FF", so the result is
        // "EEFF". An address shorter than 5 chars throws StringIndexOutOfBoundsException.
        return new StringBuilder()
                .append(deviceAddress.substring(deviceAddress.length() - 5, deviceAddress.length() - 3))
                .append(deviceAddress.substring(deviceAddress.length() - 2))
                .toString();
    }

    public long bindTimestamp() {
        return bindTimestampValue;
    }

    @Override
    public Device clone() {
        try {
            // super.clone copies the fields, so the nested objects would still be shared until
            // they are replaced below. String fields can stay shared because strings are
            // immutable.
            final Device clonedDevice = (Device) super.clone();
            clonedDevice.info = (DeviceInfo) info.clone();
            clonedDevice.state = (DeviceState) state.clone();
            return clonedDevice;
        } catch (Throwable e) {
            // Rethrows the caught throwable as it is, including the checked
            // CloneNotSupportedException, without wrapping it. The throw keyword only satisfies
            // the compiler.
            throw Device.<RuntimeException>sneakyThrow(e);
        }
    }

    public int getBindingState() {
        return bindingState;
    }

    public String getBuildType() {
        return buildType;
    }

    public String getCplc() {
        return cplc;
    }

    public String getCpuId() {
        return cpuId;
    }

    public String getLastBindingPlatform() {
        return lastBindingPlatform;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public String getLocalRegion() {
        return localRegion;
    }

    public String getSN() {
        return sn;
    }

    public DeviceInfo info() {
        return info;
    }

    public boolean isActive() {
        return state.isActive();
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isConnected() {
        return state.isConnected();
    }

    public boolean isNeedSyncToCloud() {
        // Inverse of isSyncedToCloud, read from the same DeviceState flag.
        return !state.isSyncedToCloud();
    }

    public boolean isOverseaEdition() {
        return overseaEdition;
    }

    public boolean isSyncedToCloud() {
        return state.isSyncedToCloud();
    }

    public void setActive(boolean active) {
        state.setActive(active);
    }

    public void setBindingState(int bindingState) {
        this.bindingState = bindingState;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setConnected(boolean connected) {
        state.setConnected(connected);
    }

    public void setCplc(String cplc) {
        this.cplc = cplc;
    }

    public void setCpuId(String cpuId) {
        this.cpuId = cpuId;
    }

    public void setLastBindingPlatform(String lastBindingPlatform) {
        this.lastBindingPlatform = lastBindingPlatform;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public void setLocalRegion(String localRegion) {
        this.localRegion = localRegion;
    }

    public void setOverseaEdition(boolean overseaEdition) {
        this.overseaEdition = overseaEdition;
    }

    public void setSN(String sn) {
        this.sn = sn;
    }

    public void setSyncedToCloud(boolean synced) {
        state.setSyncedToCloud(synced);
    }

    @Override
    public String toString() {
        // The leading newline puts each device on its own line when a collection of devices is
        // printed.
        return new StringBuilder()
                .append('\n')
                .append('<')
                .append(deviceAddress)
                .append(", ")
                .append(cpuId)
                .append(", State Active : ")
                .append(state.isActive())
                .append('>')
                .toString();
    }

    // Rethrows the caught exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased at runtime, so the original throwable propagates. The call
        // site picks T as RuntimeException, which removes any throws clause.
        throw (T) thrown;
    }
}
