/*
 * Parcelable result of one transport: a TransportDataItem together with one of the RESULT_* codes.
 * writeToParcel writes the item and then the code, and the Parcel constructor reads them back in
 * that order. The public constructor copies only the item's uri and creation time, so a result
 * carries the item's identity but not its payload. The creation time is the key
 * DataTransportManager uses to match results to callbacks.
 */
package com.normezo.watch.transport;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a data transport: the transported item and its result code.
 */
public class DataTransportResult implements Parcelable {

    /**
     * toString turns these five codes into labels; any other value shows as "NONE".
     */
    public static final int RESULT_OK = 0;

    public static final int RESULT_FAILED_CHANNEL_UNAVAILABLE = 1;

    public static final int RESULT_FAILED_LINK_DISCONNECTED = 2;

    public static final int RESULT_FAILED_IWDS_CRASH = 3;

    public static final int RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED = 4;

    private TransportDataItem dataItem;

    private int resultCode;

    /**
     * The reads must stay in the order writeToParcel writes: the parcelable item first, then the
     * int code.
     */
    public DataTransportResult(Parcel source) {
        dataItem = source.readParcelable(TransportDataItem.class.getClassLoader());
        resultCode = source.readInt();
    }

    public DataTransportResult(TransportDataItem dataItem, int resultCode) {
        // Keeps only uri and createTime; a null dataItem fails here with a NullPointerException.
        this.dataItem = new TransportDataItem(dataItem.getUri(), dataItem.getCreateTime());
        this.resultCode = resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public TransportDataItem getDataItem() {
        return dataItem;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String toString() {
        String resultString;
        switch (resultCode) {
            case RESULT_OK:
                resultString = "OK";
                break;
            case RESULT_FAILED_CHANNEL_UNAVAILABLE:
                resultString = "FAILED_CHANNEL_UNAVAILABLE";
                break;
            case RESULT_FAILED_LINK_DISCONNECTED:
                resultString = "FAILED_LINK_DISCONNECTED";
                break;
            case RESULT_FAILED_IWDS_CRASH:
                resultString = "FAILED_IWDS_CRASH";
                break;
            case RESULT_FAILED_TRANSPORT_SERVICE_UNCONNECTED:
                resultString = "FAILED_TRANSPORT_SERVICE_UNCONNECTED";
                break;
            default:
                resultString = "NONE";
                break;
        }

        // For example, code 2 gives the item's own toString followed by ",
        // FAILED_LINK_DISCONNECTED".
        return dataItem + ", " + resultString;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 is passed to the nested item whatever flags this method receives.
        dest.writeParcelable(dataItem, 0);
        dest.writeInt(resultCode);
    }

    /**
     * Both methods use the Parcel constructor above, matching DataTransportResultCreator.
     */
    public static final Creator<DataTransportResult> CREATOR = new Creator<DataTransportResult>() {
        @Override
        public DataTransportResult createFromParcel(Parcel source) {
            return new DataTransportResult(source);
        }

        @Override
        public DataTransportResult[] newArray(int size) {
            return new DataTransportResult[size];
        }
    };

}
