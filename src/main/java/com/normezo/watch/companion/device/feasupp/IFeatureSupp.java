/*
 * Declares one boolean check per watch feature, each taking the device whose ROM is asked about.
 * EverestFs and HuangHeFs implement it per model, so a caller can put the same question to any
 * model through this type.
 */
package com.normezo.watch.companion.device.feasupp;

import com.normezo.watch.companion.device.Device;

/**
 * ROM feature checks of one watch model.
 */
public interface IFeatureSupp {

    /**
     * An implementation may ignore the device entirely, as EverestFs does in its constant-true
     * checks.
     */
    boolean isRomSupportAutoUpdate(Device device);

    boolean isRomSupportFTP(Device device);

    boolean isRomSupportHRR(Device device);

    boolean isRomSupportHideSportItem(Device device);

    boolean isRomSupportIntervalRun(Device device);

    boolean isRomSupportLapPace(Device device);

    boolean isRomSupportLoadBg(Device device);

    boolean isRomSupportMiAI(Device device);

    boolean isRomSupportMiotToken(Device device);

    boolean isRomSupportNewSportHealthChannel(Device device);

    boolean isRomSupportOutRidingCEL(Device device);

    boolean isRomSupportShowQR(Device device);

    boolean isRomSupportStepGoalSet(Device device);

    boolean isRomSupportUnlock(Device device);

    boolean isRomSupportWalkingStep(Device device);

    boolean isRomSupportWatchFaceStore(Device device);

    boolean isRomSupportWorldCup(Device device);

    boolean isRomWOS2(Device device);

    boolean isRomWidgetSupportHidden(Device device);

    boolean isSupportNewLap(Device device);
}
