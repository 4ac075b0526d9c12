/*
 * Builds intents that open a system settings screen for auto-start or background power management,
 * chosen by the ROM value passed in. Each case tries a fixed sequence of candidate activities, and
 * isActivityExported, via resolveActivity, decides whether to fall back to the next one. Both
 * public builders finally return null unless the chosen intent resolves to an exported activity.
 * Candidates are either implicit action intents or explicit intents built from flattened component
 * names.
 */
package com.normezo.watch.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;

public class KeepAliveSettingIntent {

    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity; resolveActivity then treats that null as not exported.
     */
    public static Intent getLaunchIntent(Context context, @NonNull String pkgName){
        return context.getPackageManager().getLaunchIntentForPackage(pkgName);
    }

    public static Intent createActionIntent(@NonNull String action){
        Intent intent = new Intent();
        intent.setAction(action);
        return intent;
    }

    /**
     * Exported matters because another app's non-exported activity can't be started from here; an
     * intent that resolves to nothing returns false.
     */
    public static boolean isActivityExported(Context context, Intent intent){
        ResolveInfo info = resolveActivity(context, intent);
        if(info==null) return false;
        return info.activityInfo.exported;
    }

    /**
     * unflattenFromString accepts "package/class" and also "package/.Class", where the leading dot
     * is expanded with the package name.
     */
    public static Intent createComponentIntent(@NonNull String flattenedName){
        Intent intent = new Intent();
        intent.setComponent(ComponentName.unflattenFromString(flattenedName));
        return intent;
    }

    public static ResolveInfo resolveActivity(Context context, Intent intent) {
        if(intent==null) return null;
        // MATCH_DEFAULT_ONLY limits implicit matches to activities whose filters declare
        // CATEGORY_DEFAULT, the same ones startActivity would pick.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /** 设置自启动管理
     */
    public static Intent getAutoStartIntent(Context context, @NonNull OsUtil.ROM rom) {
        Intent intent = null;
        // Within a case, each nested check replaces intent only when the previous candidate isn't
        // exported, so the first exported candidate wins. The last candidate is kept unchecked and
        // judged by the final check.
        switch (rom) {
            case EMUI:
            {
                intent = createActionIntent("huawei.intent.action.HSM_BOOTAPP_MANAGER");
                if(!isActivityExported(context, intent)) {
                    intent = createComponentIntent("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity");
                }
            }break;
            case MIUI:
            {
                intent = createActionIntent("miui.intent.action.OP_AUTO_START");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if(!isActivityExported(context, intent)) {
                    intent = createComponentIntent("com.android.settings/com.miui.securitycenter.power.BackgroundApplicationsManager");
                    if(!isActivityExported(context, intent)) {
                        intent = createComponentIntent("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
                    }
                }
            }break;
            case AmigoOS:
                intent = createComponentIntent("com.gionee.softmanager/.MainActivity");
                break;
            case ColorOS:
            {
                intent = createComponentIntent("com.coloros.safecenter/.startupapp.StartupAppListActivity");
                if(!isActivityExported(context, intent)) {
                    intent = createComponentIntent("com.coloros.safecenter/.permission.startup.StartupAppListActivity");
                    if(!isActivityExported(context, intent)) {
                        intent = createComponentIntent("com.color.safecenter/.permission.startup.StartupAppListActivity");
                        if(!isActivityExported(context, intent)) {
                            intent = createComponentIntent("com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
                        }
                    }
                }
            }break;
            case FuntouchOS:
            {
                intent = createComponentIntent("com.vivo.permissionmanager/.activity.BgStartUpManagerActivity");
                if(!isActivityExported(context, intent)) {
                    intent = createComponentIntent("com.iqoo.secure/.ui.phoneoptimize.BgStartUpManager");
                }
            }break;
            case YuLong:
                intent = createComponentIntent("com.yulong.android.security/com.yulong.android.seccenter.tabbarmain");
                break;
            case Flyme:
            {
                intent = createActionIntent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Carries the app's own package name as an extra. This case has no fallback
                // candidate, so only the final check can reject it.
                intent.putExtra("packageName", context.getPackageName());
            }break;
            case SmartisanOS:
            {
                intent = createComponentIntent("com.smartisanos.security/.invokeHistory.InvokeHistoryActivity");
                intent.putExtra("packageName", context.getPackageName());
            }break;
            case LENOVO:
                intent = createComponentIntent("com.lenovo.security/.purebackground.PureBackgroundActivity");
                break;
            case EUI:
                intent = createComponentIntent("com.letv.android.letvsafe/.AutobootManageActivity");
                break;
            case Samsumg:
            {
                intent = createComponentIntent("com.samsung.android.sm_cn/com.samsung.android.sm.ui.ram.AutoRunActivity");
                if(!isActivityExported(context, intent)) {
                    // Falls back to the launcher activity of another package; when that package
                    // isn't installed the result is null, which the final check turns into a null
                    // return.
                    intent = getLaunchIntent(context, "com.samsung.android.sm");
                }
            }
                break;
            case MiFavor:
                intent = createComponentIntent("com.zte.heartyservice/.autorun.AppAutoRunManager");
                break;
            // ROM values without a case leave intent null, and the check below then returns null.
            default:break;
        }
        // Applies to the last candidate of every branch, so a non-null result is always one that
        // resolveActivity found and reported as exported.
        if(!isActivityExported(context, intent)) return null;
        return intent;
    }
    
	/**
	 * Picks a battery or background-activity settings screen with the same try-then-fall-back
	 * pattern and the same final export check as getAutoStartIntent.
	 */
	public static Intent getPowerManagerIntent(Context context, OsUtil.ROM rom) {
        Intent intent = null;
        switch (rom) {
            case EMUI: {
                intent = createComponentIntent("com.huawei.systemmanager/.optimize.process.ProtectActivity");
            }break;
            case Flyme: {
                intent = createComponentIntent("com.meizu.safe/.powerui.PowerAppPermissionActivity");
            }break;
            case SmartisanOS: {
                intent = createComponentIntent("com.android.settings/.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity");
            }break;
            case Samsumg: {
                intent = createComponentIntent("com.samsung.android.sm_cn/com.samsung.android.sm.ui.battery.BatteryActivity");
            }break;
            case FuntouchOS:
            // The two labels share one candidate because the empty case label falls through.
            case LENOVO: {
                intent = createComponentIntent("com.vivo.abe/com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
            }break;
            case ColorOS: {
                intent = createComponentIntent("com.color.safecenter/com.color.purebackground.PureBackgroundSettingActivity");
                if(!isActivityExported(context, intent)) {
                    intent = createComponentIntent("com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
                    if(!isActivityExported(context, intent)) {
                        intent = createComponentIntent("com.coloros.oppoguardelf/com.coloros.powermanager.fuelgaue.PowerAppsBgSetting");
                        // Extras take no part in activity resolution, so they don't affect the
                        // check below. If that check fails, this intent is discarded with its
                        // extras, and the next candidate carries none.
                        intent.putExtra("title", context.getApplicationContext().getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
                        intent.putExtra("pkgName", context.getPackageName());
                        // The flag is passed as the String "false", not as a boolean extra.
                        intent.putExtra("isDotVisible", "false");
                        if(!isActivityExported(context, intent)) {
                            intent = createComponentIntent("com.coloros.oppoguardelf/.MonitoredPkgActivity");
                        }
                    }
                }
            }break;
            case EUI: {
                intent = createComponentIntent("com.letv.android.letvsafe/.BackgroundAppManageActivity");
            }break;
            case MIUI: {
                intent = createComponentIntent("com.miui.powerkeeper/.ui.HiddenAppsConfigActivity");
                intent.putExtra("package_label", context.getApplicationContext().getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
                intent.putExtra("package_name",  context.getPackageName());
            }break;
            case MiFavor: {
                intent = createComponentIntent("com.zte.heartyservice/.setting.ClearAppSettingsActivity");
            }break;
            default:{
                // Only the default branch has a generic fallback, the platform
                // battery-optimization settings action, used when DeviceCompatibility.isM() is
                // true. Otherwise intent stays null and the method returns null.
                if(DeviceCompatibility.isM()) {
                    intent = createActionIntent(android.provider.Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                }
            }break;
        }
        // A null intent makes isActivityExported false, so unmatched or unresolved cases return
        // null.
        return isActivityExported(context, intent)? intent : null;
    }
}
