/*
 * Describes a Wi-Fi network by its name, security type and password and, for EAP networks, by the
 * EAP method, phase-2 method, identity and anonymous identity. The nested classes hold the int
 * codes kept in ssidType, eapType and phase2Type, together with name tables. An instance is
 * created empty and filled field by field, or rebuilt from a Parcel through CREATOR by reading the
 * fields in the order writeToParcel wrote them.
 */
package com.normezo.watch.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.normezo.watch.transport.SafeParcelable;

public class WifiTypeInfo implements SafeParcelable{

    public static final class Type {

        public static final int NONE = 0;
        public static final int WEP = 1;
        public static final int WPA = 2;
        public static final int EAP = 3;

        public static final String[] strings = new String[] {"None", "TLS", "TTLS", "PWD", "SIM", "AKA"};

        public static final int UNKNOWN = -1;
    }

    public String ssid = "";

    /**
     * Starts as Type.UNKNOWN (-1) until a caller sets one of the Type codes from 0 to 3.
     */
    public int ssidType = Type.UNKNOWN;

    public String password = "";


    /**
     * Eap codes 0 to 5 match the positions of their names in Eap.strings, so TTLS = 2 and
     * strings[2] is "TTLS"; NONE = -1 has no entry.
     */
    public static final class Eap {

        public static final int PEAP = 0;

        public static final int TLS = 1;

        public static final int TTLS = 2;

        public static final int PWD = 3;

        public static final int SIM = 4;

        public static final int AKA = 5;

        public static final int NONE = -1;

        public static final String[] strings = new String[] {"PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA"};
    }

    public int eapType = Eap.NONE;

    /**
     * Phase2 codes 0 to 4 line up with Phase2.strings, where NONE = 0 maps to "EMPTY".
     */
    public static final class Phase2 {

        public static final int NONE = 0;

        public static final int PAP = 1;

        public static final int MSCHAP = 2;

        public static final int MSCHAPV2 = 3;

        public static final int GTC = 4;

        public static final String[] strings = new String[] {"EMPTY", "PAP", "MSCHAP", "MSCHAPV2", "GTC"};
    }

    public int phase2Type = Phase2.NONE;

    public String id = "";

    public String anonymousId = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("<");
        sb.append("wifi info ").append("ssid:").append(ssid).append(" ssid_type:").append(ssidType)
              .append(" password:").append(password).append(" eap_type:").append(eapType)
              .append(" phase2_type:").append(phase2Type).append(" id:").append(id).append(" anonymousId:")
              .append(anonymousId);
        sb.append(">");

        return  sb.toString();
    }

    /**
     * The order is string, int, string, int, int, string, string, and the Parcel constructor
     * mirrors it exactly; a field added on one side only would shift every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeInt(ssidType);
        dest.writeString(password);
        dest.writeInt(eapType);
        dest.writeInt(phase2Type);
        dest.writeString(id);
        dest.writeString(anonymousId);
    }

    public static final Parcelable.Creator<WifiTypeInfo> CREATOR = new Parcelable.Creator<WifiTypeInfo>() {
        @Override
        public WifiTypeInfo createFromParcel(Parcel source) {
            return new WifiTypeInfo(source);
        }

        @Override
        public WifiTypeInfo[] newArray(int size) {
            return new WifiTypeInfo[size];
        }
    };

    public WifiTypeInfo(Parcel in) {
        ssid = in.readString();
        ssidType = in.readInt();
        password = in.readString();
        eapType = in.readInt();
        phase2Type = in.readInt();
        id = in.readString();
        anonymousId = in.readString();
    }

    /**
     * Leaves the defaults in place: empty strings, ssidType UNKNOWN, eapType Eap.NONE and
     * phase2Type Phase2.NONE.
     */
    public WifiTypeInfo() { }
}
