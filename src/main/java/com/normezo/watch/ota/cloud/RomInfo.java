package com.normezo.watch.ota.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.normezo.watch.transport.SafeParcelable;

import java.util.ArrayList;

/**
 * Update description returned by the server. Every field is a String, including size and upgrade
 * type. The parcel layout and the list layout use the same field order.
 */
public class RomInfo implements SafeParcelable {
    public String firmwareVersion;
    public String productVersion;
    public String sensorVersion;
    public String md5Content;
    public String fileSize;
    public String fileUrl;
    public String changeLog;
    public String upgradeType;

    /**
     * Get ChangeLog
     *
     * @return change log
     */
    public String getChangeLog() {
        return this.changeLog;
    }

    /**
     * Get RomSize
     *
     * @return the length of Rom
     */
    public String getFileSize() {
        return this.fileSize;
    }

    /**
     * Get RomUrl
     *
     * @return The url of Rom
     */
    public String getFileUrl() {
        return this.fileUrl;
    }

    /**
     * Get RomVersion
     *
     * @return firmware Version code
     */
    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    /**
     * Get Md5 of Rom
     *
     * @return md5 value of Rom
     */
    public String getMd5Content() {
        return this.md5Content;
    }

    /**
     * Get ProductVersion
     *
     * @return product version code
     */
    public String getProductVersion() {
        return this.productVersion;
    }

    /**
     * Get Sensor version
     *
     * @return sensor version code
     */
    public String getSensorVersion() {
        return sensorVersion;
    }

    /**
     * Get upgrade type
     *
     * @return type of update.
     */
    public String getUpgradeType() {
        return this.upgradeType;
    }

    public static final Parcelable.Creator<RomInfo> CREATOR = new Parcelable.Creator<RomInfo>() {
        @Override
        public RomInfo createFromParcel(Parcel in) {
            return new RomInfo(in);
        }

        @Override
        public RomInfo[] newArray(int size) {
            return new RomInfo[size];
        }
    };

    public RomInfo() {

    }

    /**
     * Set ChangeLog
     *
     * @param changeLog change of update
     */
    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    /**
     * Set Rom Size
     *
     * @param fileSize file size
     */
    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Set Rom Url
     *
     * @param fileUrl download url
     */
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Set Rom Version
     *
     * @param firmwareVersion Rom version code
     */
    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Set Rom Md5
     *
     * @param mdContent file md5
     */
    public void setMd5Content(String mdContent) {
        this.md5Content = mdContent;
    }

    /**
     * Set ProductVersion
     *
     * @param productVersion Rom product version
     */
    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    /**
     * Set Sensor Version
     *
     * @param sensorVersion Sensor version code
     */
    public void setSensorVersion(String sensorVersion) {
        this.sensorVersion = sensorVersion;
    }

    /**
     * Set Update Type
     *
     * @param upgradeType type of update
     */
    public void setUpgradeType(String upgradeType) {
        this.upgradeType = upgradeType;
    }

    /**
     * Reads indexes 0 to 7 in the order toArrayList writes them: firmware, product, sensor, md5,
     * size, url, change log, upgrade type. Any size other than 8 returns null, and a null list
     * throws.
     */
    public static RomInfo parseArrayList(ArrayList<String> dataList) {
        if (dataList.size() != 8) {
            return null;
        }
        RomInfo romInfo = new RomInfo();

        romInfo.setFirmwareVersion(dataList.get(0));
        romInfo.setProductVersion(dataList.get(1));
        romInfo.setSensorVersion(dataList.get(2));
        romInfo.setMd5Content(dataList.get(3));
        romInfo.setFileSize(dataList.get(4));
        romInfo.setFileUrl(dataList.get(5));
        romInfo.setChangeLog(dataList.get(6));
        romInfo.setUpgradeType(dataList.get(7));

        return romInfo;
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both.
     */
    public RomInfo(Parcel in) {
        firmwareVersion = in.readString();
        productVersion = in.readString();
        sensorVersion = in.readString();
        md5Content = in.readString();
        fileSize = in.readString();
        fileUrl = in.readString();
        changeLog = in.readString();
        upgradeType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(firmwareVersion);
        parcel.writeString(productVersion);
        parcel.writeString(sensorVersion);
        parcel.writeString(md5Content);
        parcel.writeString(fileSize);
        parcel.writeString(fileUrl);
        parcel.writeString(changeLog);
        parcel.writeString(upgradeType);
    }

    /**
     * The order here defines the indexes parseArrayList reads. Null fields stay as null entries,
     * so the size is always 8.
     */
    public ArrayList<String> toArrayList() {
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(firmwareVersion);
        dataList.add(productVersion);
        dataList.add(sensorVersion);
        dataList.add(md5Content);
        dataList.add(fileSize);
        dataList.add(fileUrl);
        dataList.add(changeLog);
        dataList.add(upgradeType);
        return dataList;
    }

    @Override
    public String toString() {
        // Includes only version, product version, url, size and md5. There is no separator before
        // "rom product version", e.g. "<rom version:1.2rom product version:...".
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("rom version:");
        builder.append(firmwareVersion);
        builder.append("rom product version:");
        builder.append(productVersion);
        builder.append("rom url: ");
        builder.append(fileUrl);
        builder.append(" size : ");
        builder.append(fileSize);
        builder.append(" md5 : ");
        builder.append(md5Content);
        builder.append(">");
        return builder.toString();
    }
}
