/*
 * Answers whether a connected watch supports a given feature, and normalizes device identity and
 * version strings. Most feature checks take the current device from DeviceManager or a device
 * passed in. They return true at once when isNewPlatform holds, and otherwise ask a model-specific
 * IFeatureSupp chosen by getFeatureSupp. Other checks query FeatureConfigManager by a feature key,
 * or compare the ROM version against a fixed target through isRomSupport. ROM versions come from
 * the build number: getVersionPrefix extracts the version part, getRomVersion may append
 * VER_DEBUG_SUFFIX, and isRomSupport strips that suffix again before comparing dot-separated
 * parts.
 */
package com.normezo.watch.companion.device;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.device.config.FeatureConfigManager;
import com.normezo.watch.companion.device.feasupp.EverestFs;
import com.normezo.watch.companion.device.feasupp.HuangHeFs;
import com.normezo.watch.companion.device.feasupp.IFeatureSupp;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.util.Analytics;
import com.normezo.watch.util.Log;

import java.util.UUID;

public class DeviceUtil {

    public static final String UNKNOWN_DID = "UnknownDID";
    /**
     * Not final: getRomVersion appends this value and isRomSupport removes it again, so both sides
     * always use the same text.
     */
    public static String VER_DEBUG_SUFFIX = "-debug";

    /**
     * Picks the per-model feature table: Everest models get EverestFs and every other non-null
     * device gets HuangHeFs. A null device yields null, which each caller checks before use, so a
     * missing device reads as unsupported.
     */
    public static IFeatureSupp getFeatureSupp(Device device) {
        if (device == null) {
            return null;
        }
        if (DeviceSource.isModelEverest(device)) {
            return new EverestFs();
        }
        return new HuangHeFs();
    }

    // Takes the part after the last '-' and cuts it at the first space.
    public static String getVersionPrefix(String buildNo) {
        // Null or empty build numbers give "" and skip the parsing below.
        if (TextUtils.isEmpty(buildNo)) {
            return "";
        }
        String strLastVersion = buildNo;
        try {
            if (buildNo.contains("-")) {
                // Example: "x-y-1.2.3 beta" splits into three parts and the last, "1.2.3 beta", is
                // kept. A string made only of dashes splits into no parts, so the length check
                // keeps the whole input.
                String[] strs = buildNo.split("-");
                if (strs.length > 0) {
                    strLastVersion = strs[strs.length - 1];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Cutting at the first space turns "1.2.3 beta" into "1.2.3". A value that starts with
            // a space has an empty first part, so the result is "".
            if (strLastVersion.split(" ").length > 0) {
                strLastVersion = strLastVersion.split(" ")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strLastVersion;
    }

    /**
     * Builds a four-character tag from the end of the address: the two characters ending three
     * before the end, plus the last two. For "ab:cd:12:34" (length 11) that is substring(6, 8) =
     * "12" and substring(9) = "34", giving "1234". A null address, or one shorter than five
     * characters, throws inside the try and returns "".
     */
    public static String addressShort(String address) {
        try {
            StringBuilder addressShort = new StringBuilder();
            addressShort.append(address.substring(address.length() - 5, address.length() - 3));
            addressShort.append(address.substring(address.length() - 2));
            return addressShort.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // Devices on the newer platform support all ROM features checked below.
    public static boolean isNewPlatform(Device device) {
        // A null device is never new-platform, so callers that short-circuit on this return true
        // only for a real device.
        if (device != null && (DeviceSource.isModelQogir(device)
        		|| DeviceSource.isModelEverest2(device)
                || FeatureConfigManager.getManager().support(device, "SmartOS"))) {
            return true;
        }
        return false;
    }

    /**
     * Derives a name-based (MD5, version 3) UUID from the CPU id, so the same id always maps to
     * the same UUID string. The bytes come from the platform default charset. Null or empty input
     * skips generation and returns null, but the log line is still written.
     */
    public static String generateUUIDFromCpuId(String cpuId) {

        String uuidFromCPUID = null;
        if (!TextUtils.isEmpty(cpuId)) {
            try {
                uuidFromCPUID = UUID.nameUUIDFromBytes(cpuId.getBytes()).toString();
            } catch (Exception e) {
                e.printStackTrace();
                Analytics.exception(new Exception("UUID from CPUID Err", e));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("UUID from CPUID : ");
        sb.append(cpuId);
        sb.append(", ");
        sb.append(uuidFromCPUID);
        Log.d("Util-Device", sb.toString());
        return uuidFromCPUID;
    }

    public static String getNormezoModel(@NonNull Device device) {
        String normezoModel = device.info().getNormezoModel();
        // When the device reports no model, a fallback model code is chosen by whether the device
        // is an oversea edition, so the result is never empty.
        if (TextUtils.isEmpty(normezoModel)) {
            normezoModel = isOverseaEdition(device) ? "A1612" : "A1602";
        }
        return normezoModel;
    }

    public static String getRomVersion(Context context) {
        // Returns "" rather than null when no device is current, so callers can test the result
        // with TextUtils.isEmpty.
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        return device != null ? getRomVersion(device) : "";
    }

    public static String getRomVersion(@NonNull Device device) {
        String build = device.info().buildNumber();
        // getVersionPrefix turns a null build number into "", and the null check below keeps
        // contains from throwing.
        String romVersion = getVersionPrefix(build);
        // Any build containing "debug" gets VER_DEBUG_SUFFIX appended, so "1.2.3" becomes
        // "1.2.3-debug". isRomSupport strips it again before comparing.
        if (build != null && build.contains("debug")) {
            StringBuilder sb = new StringBuilder();
            sb.append(romVersion);
            sb.append(VER_DEBUG_SUFFIX);
            romVersion = sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("Device : ");
        sb2.append(device);
        sb2.append(", ROM Ver : ");
        sb2.append(romVersion);
        Log.d("Util-Device", sb2.toString());
        return romVersion;
    }

    public static boolean hasEmptyInfo(@NonNull Device device) {
        // True when any of serial number, CPU id or model is missing; all three must be present
        // for a false result.
        return TextUtils.isEmpty(device.getSN()) || TextUtils.isEmpty(device.getCpuId()) || TextUtils.isEmpty(device.info().getNormezoModel());
    }

    public static boolean isCurrentOverseaEdition(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        boolean hasBoundDevice = device != null;
        // With no bound device, the edition falls back to the phone locale through Config, so
        // there is an answer even before a device is paired.
        boolean isOversea = hasBoundDevice  ? isOverseaEdition(device) : Config.isLocaleOversea(context);
        StringBuilder sb = new StringBuilder();
        sb.append("Has Bound Device : ");
        sb.append(hasBoundDevice);
        sb.append(", Is OverseaEdition : ");
        sb.append(isOversea);
        Log.d("Util-Device", sb.toString());
        return isOversea;
    }

    public static boolean isCurrentXihuSeries(@NonNull Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        return device != null && DeviceSource.isSeriesXihu(device);
    }

    public static boolean isLastBoundByIOS(Device device) {
        if (device == null) {
            Log.w("Util-Device", "Device is null, abort!!");
            return false;
        }
        String platform = device.getLastBindingPlatform();
        // The match is a case-sensitive substring test on "ios"; a null or empty platform counts
        // as not iOS.
        boolean isFromIOS = !TextUtils.isEmpty(platform) && platform.contains("ios");
        StringBuilder sb = new StringBuilder();
        sb.append("LastBindingPlatform : ");
        sb.append(platform);
        sb.append(", isFromIOS : ");
        sb.append(isFromIOS);
        Log.d("Util-Device", sb.toString());
        return isFromIOS;
    }

    public static boolean isOverseaEdition(@NonNull Device device) {
        return device.isOverseaEdition();
    }

    // Compares the device ROM version with targetVer part by part; a part may end in a letter.
    public static boolean isRomSupport(@NonNull Device device, String[] targetVer) {
        // Any parse failure inside the try lands in the catch and makes the method return false.
        // Examples are a non-numeric part, an empty part from "1..2", or a part that is only a
        // letter.
        try {
            String romVersion = getRomVersion(device);
            StringBuilder sb = new StringBuilder();
            sb.append("Rom Version : ");
            sb.append(romVersion);
            Log.d("Util-Device", sb.toString());
            if (TextUtils.isEmpty(romVersion)) {
                return false;
            }
            // Stripped here because getRomVersion may have appended the suffix, and it would
            // otherwise break the parse of the last part.
            if (romVersion.contains(VER_DEBUG_SUFFIX)) {
                romVersion = romVersion.replace(VER_DEBUG_SUFFIX, "");
            }
            String[] deviceVer = romVersion.split("\\.");
            // The loop walks parts up to the longer of the two lists. Equal parts advance i, and
            // the first unequal part decides the result. If the device runs out of parts first the
            // answer is false. If the target runs out first with all shared parts equal, the
            // device is newer and the answer is true.
            int max = Math.max(deviceVer.length, targetVer.length);
            int i = 0;
            while (true) {
                if (i >= max) {
                    break;
                } else if (max == targetVer.length && i > deviceVer.length - 1) {
                    return false;
                } else {
                    // The else branch below covers a device with more parts. ROM "3.0.13.2.1"
                    // against a four-part target matches the first four parts and returns true at
                    // i = 4.
                    if (max != deviceVer.length || i <= targetVer.length - 1) {
                        String deviceVerSub = deviceVer[i];
                        String targetVerSub = targetVer[i];
                        int deviceVerInt = 0;
                        char deviceBuildLetter = 0;
                        // A part that ends in a non-digit is split into its number and its
                        // trailing letter, so "56b" becomes 56 and 'b'. A part with no letter
                        // keeps letter 0, which sorts below any letter, so "56a" counts as newer
                        // than "56".
                        if (Character.isDigit(deviceVerSub.charAt(deviceVerSub.length() - 1))) {
                            deviceVerInt = Integer.parseInt(deviceVerSub);
                        } else {
                            deviceVerInt = Integer.parseInt(deviceVerSub.substring(0, deviceVerSub.length() - 1));
                            deviceBuildLetter = deviceVerSub.charAt(deviceVerSub.length() - 1);
                        }
                        int targetVerInt = 0;
                        char targetBuildLetter = 0;
                        if (Character.isDigit(targetVerSub.charAt(targetVerSub.length() - 1))) {
                            targetVerInt = Integer.parseInt(targetVerSub);
                        } else {
                            targetVerInt = Integer.parseInt(targetVerSub.substring(0, targetVerSub.length() - 1));
                            targetBuildLetter = targetVerSub.charAt(targetVerSub.length() - 1);
                        }
                        if (deviceVerInt == targetVerInt) {
                            if (deviceBuildLetter == targetBuildLetter) {
                                if (i == max - 1) {
                                    return true;
                                }
                                i++;
                            } else {
                                return deviceBuildLetter > targetBuildLetter;
                            }
                        } else {
                            return deviceVerInt > targetVerInt;
                        }
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isRomSupportAutoUpdate(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        // Most checks below follow this shape: new-platform devices are supported outright, and
        // others defer to the model's IFeatureSupp. A null current device gets a null delegate and
        // returns false.
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportAutoUpdate(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportFTP(Device device) {
        // Takes the device directly, so the caller chooses which device is checked; null gives
        // false.
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportFTP(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportHRR(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportHRR(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportHRR(Context context,String address) {
        // Works like the overload above, but looks the device up by its data-source address
        // instead of taking the current device. An unknown address gives a null device and false.
        Device device = DeviceManager.getManager(context).findDeviceByDataSource(address);
        if (isNewPlatform(device)) {
            return true;
        }

        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportHRR(device)) {
            return true;
        }
        
        return false;
    }


 

    public static boolean isRomSupportHideSportItem(Device device) {
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportHideSportItem(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportIntervalRest(Device device) {
        if (device == null) {
            return false;
        }
        if (DeviceSource.isModelEverest(device)) {
            if (isOverseaEdition(device)) {
                return false;
            }
            return isRomSupport(device, new String[]{"2", "0", "56", "0"});
        }
        return false;
    }

    public static boolean isRomSupportIntervalRun(Device device) {
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportIntervalRun(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportLapPace(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportLapPace(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportLoadBg(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (device == null) {
            return false;
        }
        if (isNewPlatform(device)) {
            if (isOverseaEdition(device)) {
                return false;
            }
            return isRomSupport(device, new String[]{"3", "0", "13", "2"});
        }
        IFeatureSupp FS = getFeatureSupp(device);
        boolean isSupported = false;
        if (FS != null && FS.isRomSupportLoadBg(device)) {
            isSupported = true;
        }
        return isSupported;
    }

    public static boolean isRomSupportMiAI(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportMiAI(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportMiotToken(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportMiotToken(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportNewSportHealthChannel(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        boolean isSupport = false;
        // Returns before the log line, so only answers for devices that are not new-platform get
        // logged.
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportNewSportHealthChannel(device)) {
            isSupport = true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Is Support New SportHealthDataChannel ");
        sb.append(device);
        sb.append(" : ");
        sb.append(isSupport);
        Log.d("Util-Device", sb.toString());
        return isSupport;
    }

    public static boolean isRomSupportOutRidingCEL(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportOutRidingCEL(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportShowQR(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportShowQR(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportThirdWatchFace(Device device) {
        return false;
    }

    public static boolean isRomSupportUnlock(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportUnlock(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportWalkingStep(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportWalkingStep(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomSupportWatchFaceStore(Device device) {
    	// Qogir devices are excluded first. Unlike most checks there is no new-platform shortcut,
    	// so the other new-platform models still go through their IFeatureSupp.
    	if(DeviceSource.isModelQogir(device)){
    		return false;
    	}
        IFeatureSupp FS = getFeatureSupp(device);
        boolean isSupported = false;
        if (FS != null && FS.isRomSupportWatchFaceStore(device)) {
            isSupported = true;
        }
        return isSupported;
    }

    public static boolean isRomSupportWorldCup(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportWorldCup(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomWOS2(Context context) {
        Device dev = DeviceManager.getManager(context).getCurrentDevice();
        // The null check comes first because the Device overload is marked @NonNull.
        if (dev != null && isRomWOS2(dev)) {
            return true;
        }
        return false;
    }

    public static boolean isRomWOS2(@NonNull Device device) {
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomWOS2(device)) {
            return true;
        }
        return false;
    }

    public static boolean isRomWidgetSupportHidden(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomWidgetSupportHidden(device)) {
            return true;
        }
        return false;
    }

    public static boolean isSmartOS(Device device) {
        // Either the "SmartOS" flag or a Xihu model counts. isNewPlatform uses the same flag but
        // checks different models.
        if (FeatureConfigManager.getManager().support(device, "SmartOS") || DeviceSource.isModelXihu(device)) {
            return true;
        }
        return false;
    }

    public static boolean isSupportAlarm(Context context) {
        return isSupportAlarm(DeviceManager.getManager(context).getCurrentDevice());
    }

    public static boolean isSupportAlarm(Device device) {
        if (isNewPlatform(device)) {
            return true;
        }
        // Devices that are not new-platform fall back to the "Alarm" entry in
        // FeatureConfigManager.
        if (FeatureConfigManager.getManager().support(device, "Alarm")) {
            return true;
        }
        return false;
    }

    public static boolean isSupportAlexa(Context context) {
        // Decided only by the "AmazonAlexa" key, and the answer is logged.
        boolean isSupport = FeatureConfigManager.getManager().support(context, "AmazonAlexa");
        StringBuilder sb = new StringBuilder();
        sb.append("alexa support: ");
        sb.append(isSupport);
        Log.d("Util-Device", sb.toString());
        return isSupport;
    }

    public static boolean isSupportAssistant(Context context) {
        return FeatureConfigManager.getManager().support(context, "AssistantOTA");
    }

    public static boolean isSupportAssistantFlight(Context context) {
        return FeatureConfigManager.getManager().support(context, "AssistantFlight");
    }

    public static boolean isSupportAssistantUpdates(Context context) {
        return FeatureConfigManager.getManager().support(context, "AssistantUpdates");
    }

    public static boolean isSupportESim(Device device) {
        // Either the "eSim" flag or a Xihu model enables eSIM support.
        if (FeatureConfigManager.getManager().support(device, "eSim") || DeviceSource.isModelXihu(device)) {
            return true;
        }
        return false;
    }

    public static boolean isSupportFindWatch(@NonNull Device device) {
        boolean isSupport = false;
        if (!DeviceSource.isModelQogirMainland(device) || !isRomSupport(device, new String[]{"3", "0", "16", "0"})) {
        	if (DeviceSource.isModelQogir(device) && isRomSupport(device, new String[]{"3", "2", "0", "20"})) {
                isSupport = true;
            }
        } else {
            isSupport = true;
        }
        return isSupport;
    }

    public static boolean isSupportHRRestingStatistic(Context context) {
        return true;
    }

    public static boolean isSupportLvMi(Context context) {
        // The two LvMi overloads query the same key, one through a Context and one through an
        // explicit device.
        return FeatureConfigManager.getManager().support(context, "LvMi");
    }

    public static boolean isSupportLvMi(Device device) {
        return FeatureConfigManager.getManager().support(device, "LvMi");
    }

    public static boolean isSupportMiAi2_2(Context context) {
        return FeatureConfigManager.getManager().support(context, "MIAI2_2");
    }

    public static boolean isSupportMiAiTts(Context context) {
        return FeatureConfigManager.getManager().support(context, "MIAI_tts");
    }

    public static boolean isSupportNFC(Device device) {
        boolean isSupport = false;
        // Mainland Qogir devices support NFC outright. Every other device, including null, is
        // decided by the "Nfc" flag.
        if (device == null || !DeviceSource.isModelQogirMainland(device)) {
            if (FeatureConfigManager.getManager().support(device, "Nfc")) {
                isSupport = true;
            }
        } else {
            isSupport = true;
        }
        return isSupport;
    }

    public static boolean isSupportNFCDoor(Context context) {
        return FeatureConfigManager.getManager().support(context, "NfcDoor");
    }

    public static boolean isSupportNFCUnionPay(Context context) {
        return FeatureConfigManager.getManager().support(context, "NfcUnionPay");
    }

    public static boolean isSupportNFCUnionPay(Device device) {
        return FeatureConfigManager.getManager().support(device, "NfcUnionPay");
    }

    public static boolean isSupportNewLap(Context context) {
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        boolean isSupport = false;
        // The reverse of the other checks: new-platform devices always report false here, and only
        // other devices can report true, through their IFeatureSupp.
        if (!isNewPlatform(device)) {
            IFeatureSupp FS = getFeatureSupp(device);
            if (FS != null && FS.isSupportNewLap(device)) {
                isSupport = true;
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Is Support NewLap ：");
        sb.append(device);
        sb.append(" : ");
        sb.append(isSupport);
        Log.d("Util-Device", sb.toString());
        return isSupport;
    }

    public static boolean isSupportStepGoalSet(Context context) {
        // The "StepTargetSet" flag is checked before the device is looked up, so it overrides the
        // platform and delegate checks. Only the delegate path is logged.
        if (FeatureConfigManager.getManager().support(context, "StepTargetSet")) {
            return true;
        }
        Device device = DeviceManager.getManager(context).getCurrentDevice();
        if (isNewPlatform(device)) {
            return true;
        }
        boolean isSupport = false;
        IFeatureSupp FS = getFeatureSupp(device);
        if (FS != null && FS.isRomSupportStepGoalSet(device)) {
            isSupport = true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("Is Support Step Goal Set ");
        sb.append(device);
        sb.append(" : ");
        sb.append(isSupport);
        Log.d("Util-Device", sb.toString());
        return isSupport;
    }

    public static boolean isSupportWidgetManager2(Device device) {
        boolean isSupported;
        // Supported for new-platform devices, and for any device with the "WidgetManager2" flag.
        if (isNewPlatform(device)) {
            isSupported = true;
        } else if (FeatureConfigManager.getManager().support(device, "WidgetManager2")) {
            isSupported = true;
        }
        else {
            isSupported = false;
        }
        return isSupported;
    }

    public static void saveStorageInfo(Context context, Device device, DataBundle bundleFromDevice) {
        // Copies the "available" and "total" longs from the device's reply into its info, then
        // saves the device. The device must be non-null, and the save comes after both setters so
        // the stored copy holds both values.
        device.info().setStorageAvailable(bundleFromDevice.getLong("available"));
        device.info().setStorageTotal(bundleFromDevice.getLong("total"));
        DeviceManager.getManager(context).save(device);
    }
}
