/*
 * Maps numeric update types to constants and decides, per type, which device capability check
 * applies.
 */
package com.normezo.assistant.model.bean;

import android.content.Context;

import com.normezo.watch.companion.device.DeviceUtil;

public enum UpdateType {
    ALL(0), SMS(1), PIN(2), FLIGHT(3);

    public final int id;

    UpdateType(int id) {
        this.id = id;
    }

    /**
     * Unknown ids fall back to ALL instead of throwing; for example, valueOf(7) returns ALL.
     */
    public static UpdateType valueOf(int id) {
        for (UpdateType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return ALL;
    }

    public boolean isDeviceSupport(Context context) {
        // Only FLIGHT uses the flight check; ALL, SMS and PIN all use the general updates check.
        return this == FLIGHT ? DeviceUtil.isSupportAssistantFlight(context) : DeviceUtil.isSupportAssistantUpdates(context);
    }
}
