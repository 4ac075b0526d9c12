/*
 * Maps a device's reported model string to fixed model checks and a display name. Every check
 * except isModelHuanghe compares the model case-insensitively through isModel. getDeviceName tries
 * the Everest family, then Qogir, then the Xihu series, and falls back to the huanghe name for
 * anything else, a null device included.
 */
package com.normezo.watch.companion.device;

import android.content.Context;

import com.normezo.watch.hmwatchmanager.R;

/**
 * Model checks on the normezo model a watch reports ("hmModel"). A null device is none of them.
 */
public class DeviceSource {

    public static final String MODEL_EVEREST = "everest";
    public static final String MODEL_EVEREST_S = "everests";
    public static final String MODEL_EVEREST_2 = "everest2";
    public static final String MODEL_QOGIR = "qogir";
    public static final String MODEL_XIHU = "xihu";
    public static final String MODEL_XIHU_E = "xihue";
    public static final String MODEL_XIHU_EA = "xihuea";

    public static String getDeviceName(Context context, Device device) {
        int name = R.string.device_name_huanghe;
        if (isModelEverest(device) || isModelEverestS(device) || isModelEverest2(device)) {
            name = R.string.device_name_everest;
        } else if (isModelQogir(device)) {
            name = R.string.device_name_qogir;
        } else if (isSeriesXihu(device)) {
            name = R.string.device_name_xihu;
        }
        return context.getString(name);
    }

    public static boolean isModelEverest(Device device) {
        return isModel(device, MODEL_EVEREST);
    }

    public static boolean isModelEverestS(Device device) {
        return isModel(device, MODEL_EVEREST_S);
    }

    public static boolean isModelEverest2(Device device) {
        return isModel(device, MODEL_EVEREST_2);
    }

    // The first watch; devices without a reported model fall back to its model numbers.
    public static boolean isModelHuanghe(Device device) {
        // This check needs its own null guard because it reads the model through DeviceUtil
        // directly rather than through isModel.
        if (device == null) {
            return false;
        }
        String model = DeviceUtil.getNormezoModel(device);
        // An exact, case-sensitive match on two model numbers, unlike the name checks in isModel.
        return "A1602".equals(model) || "A1612".equals(model);
    }

    public static boolean isModelQogir(Device device) {
        return isModel(device, MODEL_QOGIR);
    }

    public static boolean isModelQogirMainland(Device device) {
        // isModelQogir returns true only for a non-null device, so isOverseaEdition is never
        // called on null.
        return isModelQogir(device) && !device.isOverseaEdition();
    }

    public static boolean isModelXihu(Device device) {
        return isModel(device, MODEL_XIHU);
    }

    public static boolean isModelXihuE(Device device) {
        return isModel(device, MODEL_XIHU_E);
    }

    public static boolean isModelXihuEA(Device device) {
        return isModel(device, MODEL_XIHU_EA);
    }

    public static boolean isSeriesXihu(Device device) {
        // Any of the three xihu names counts, so an xihue watch is in the series but fails
        // isModelXihu.
        return isModelXihu(device) || isModelXihuE(device) || isModelXihuEA(device);
    }

    private static boolean isModel(Device device, String model) {
        // The constant comes first in equalsIgnoreCase, so a null reported model gives false
        // rather than an exception. For example, "Everest2" matches MODEL_EVEREST_2 but not
        // MODEL_EVEREST.
        return device != null && model.equalsIgnoreCase(device.info().getNormezoModel());
    }
}
