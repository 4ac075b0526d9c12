package com.normezo.watch.companion.device.feasupp;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceUtil;

/**
 * Everest runs WOS2 from its first ROM; later features come with the ROM version named.
 */
public class EverestFs implements IFeatureSupp {

    @Override
    public boolean isRomSupportAutoUpdate(Device device) {
        // No version check: the device argument is never read, so this is true even for a null
        // device.
        return true;
    }

    @Override
    public boolean isRomSupportFTP(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportHRR(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportHideSportItem(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "30", "0"});
    }

    @Override
    public boolean isRomSupportIntervalRun(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "30", "0"});
    }

    @Override
    public boolean isRomSupportLapPace(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportLoadBg(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "40", "0"});
    }

    @Override
    public boolean isRomSupportMiAI(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "40", "0"});
    }

    @Override
    public boolean isRomSupportMiotToken(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "50", "0"});
    }

    @Override
    public boolean isRomSupportNewSportHealthChannel(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportOutRidingCEL(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "50", "0"});
    }

    @Override
    public boolean isRomSupportShowQR(Device device) {
        return true;
    }

    @Override
    public boolean isRomSupportStepGoalSet(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "56", "0"});
    }

    @Override
    public boolean isRomSupportUnlock(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "40", "0"});
    }

    @Override
    public boolean isRomSupportWalkingStep(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "30", "0"});
    }

    @Override
    public boolean isRomSupportWatchFaceStore(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "40", "0"});
    }

    @Override
    public boolean isRomSupportWorldCup(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "50", "0"});
    }

    @Override
    public boolean isRomWOS2(Device device) {
        // Always true here, unlike HuangHeFs, which checks for 2.0.0.0.
        return true;
    }

    @Override
    public boolean isRomWidgetSupportHidden(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "50", "0"});
    }

    @Override
    public boolean isSupportNewLap(Device device) {
        return DeviceUtil.isRomSupport(device, new String[]{"2", "0", "56", "0"});
    }
}
