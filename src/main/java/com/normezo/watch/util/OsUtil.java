/*
 * Guesses which vendor Android build the device runs by reading system properties. getOs first
 * tries each ROM in a fixed order and picks the first whose own marker properties have a non-empty
 * value. If none match, it reads one general build property and looks for lowercase brand keywords
 * inside its value. ROM holds both lists for each constant, and hasProperty, hasAnyProperty and
 * containsAnyKeyword are the checks getOs builds on; when nothing matches the answer is OTHER.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class OsUtil {

    public static boolean hasProperty(Context context, String key) {
        // A property counts as present only when DeviceCompatibility returns a non-empty value, so
        // an empty string and null both give false.
        return !TextUtils.isEmpty(DeviceCompatibility.getSystemProperty(context, key));
    }

    public static boolean hasAnyProperty(Context context, @NonNull List<String> keys) {
        boolean has = false;
        Iterator<String> iter = keys.iterator();
        // Stops at the first key that is present; an empty key list returns false.
        while (!has && iter.hasNext()) {
            has = hasProperty(context, iter.next());
        }
        return has;
    }

    public static boolean containsAnyKeyword(String value, @NonNull List<String> keywords) {
        boolean contains = false;
        Iterator<String> iter = keywords.iterator();
        while (!contains && iter.hasNext()) {
            // Both sides are lowercased, so the match ignores case and a substring hit is enough:
            // a value like "Flyme 6.1.0A" matches the keyword "flyme". A null value throws a
            // NullPointerException once a keyword is checked, while an empty keyword list returns
            // false without touching value.
            contains = value.toLowerCase()
                    .contains(iter.next().toLowerCase());
        }
        return contains;
    }

    public static ROM getOs(Context context) {
        ROM rom = ROM.OTHER;

        // The order of this chain settles ties: a device exposing both MIUI and EMUI markers is
        // reported as MIUI. MiFavor, Nubia and Samsumg never match here, because their property
        // lists are empty.
        if (hasAnyProperty(context, ROM.getSystemProperties(ROM.MIUI))) {
            rom = ROM.MIUI;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.EMUI))) {
            rom = ROM.EMUI;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.Flyme))) {
            rom = ROM.Flyme;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.ColorOS))) {
            rom = ROM.ColorOS;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.FuntouchOS))) {
            rom = ROM.FuntouchOS;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.EUI))) {
            rom = ROM.EUI;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.AmigoOS))) {
            rom = ROM.AmigoOS;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.Sony))) {
            rom = ROM.Sony;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.YuLong))) {
            rom = ROM.YuLong;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.Sense))) {
            rom = ROM.Sense;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.LG))) {
            rom = ROM.LG;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.LENOVO))) {
            rom = ROM.LENOVO;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.YUNOS))) {
            rom = ROM.YUNOS;
        } else if (hasAnyProperty(context, ROM.getSystemProperties(ROM.SmartisanOS))) {
            rom = ROM.SmartisanOS;
        } else {
            // The fallback reads only the first of these four properties that is present. If
            // ro.build.display.id has a value with no matching keyword, the others are never read
            // and the result stays OTHER.
            if (hasProperty(context, "ro.build.display.id")) {
                String value = DeviceCompatibility.getSystemProperty(context, "ro.build.display.id");
                if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Flyme))) {
                    rom = ROM.Flyme;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.AmigoOS))) {
                    rom = ROM.AmigoOS;
                }
            } else if (hasProperty(context, "ro.build.version.base_os")) {
                String value = DeviceCompatibility.getSystemProperty(context, "ro.build.version.base_os");
                if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.ColorOS))) {
                    rom = ROM.ColorOS;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Samsumg))) {
                    rom = ROM.Samsumg;
                }
            } else if (hasProperty(context, "ro.com.google.clientidbase")) {
                String value = DeviceCompatibility.getSystemProperty(context, "ro.com.google.clientidbase");
                // Keywords are tried in the order written, so a clientidbase value containing both
                // "xiaomi" and "oppo" gives MIUI.
                if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.MIUI))) {
                    rom = ROM.MIUI;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.ColorOS))) {
                    rom = ROM.ColorOS;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.FuntouchOS))) {
                    rom = ROM.FuntouchOS;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Samsumg))) {
                    rom = ROM.Samsumg;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Sony))) {
                    rom = ROM.Sony;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.YuLong))) {
                    rom = ROM.YuLong;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Sense))) {
                    rom = ROM.Sense;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.LENOVO))) {
                    rom = ROM.LENOVO;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.AmigoOS))) {
                    rom = ROM.AmigoOS;
                }
            } else if (hasProperty(context, "ro.build.user")) {
                String value = DeviceCompatibility.getSystemProperty(context, "ro.build.user");
                // Only ro.build.user can yield MiFavor or Nubia.
                if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.MiFavor))) {
                    rom = ROM.MiFavor;
                } else if (containsAnyKeyword(value, ROM.getBrandKeywords(ROM.Nubia))) {
                    rom = ROM.Nubia;
                }
            }
        }

        return rom;
    }

    /**
     * Each constant pairs marker property names, used by the first chain in getOs, with lowercase
     * brand keywords, used by the fallback.
     */
    public enum ROM {
        MIUI(Arrays.asList("ro.miui.ui.version.name", "ro.miui.ui.version.code"), "xiaomi"),
        EMUI(Arrays.asList("ro.build.version.emui", "ro.build.hw_emui_api_level", "ro.confg.hw_systemversion")),
        Flyme(Arrays.asList("ro.flyme.published", "ro.meizu.setupwizard.flyme"), "flyme"),
        ColorOS(Arrays.asList("ro.oppo.theme.version", "ro.oppo.version", "ro.rom.different.version"), "oppo"),
        FuntouchOS(Arrays.asList("ro.vivo.os.name", "ro.vivo.os.version", "ro.vivo.os.build.display.id"), "vivo"),
        EUI(Arrays.asList("ro.letv.release.version", "ro.product.letv_name", "ro.product.letv_model")),
        AmigoOS(Arrays.asList("ro.gn.gnromvernumber", "ro.gn.amigo.systemui.support"), "amigo", "gionee"),
        Sony(Arrays.asList("ro.sony.irremote.protocol_type", "ro.sony.fota.encrypteddata"), "sony"),
        YuLong(Arrays.asList("ro.yulong.version.release", "ro.yulong.version.tag"), "coolpad"),
        Sense(Arrays.asList("htc.build.stage", "ro.htc.bluetooth.sap"), "htc"),
        LG(Arrays.asList("ro.lge.swversion", "ro.lge.swversion_short", "ro.lge.factoryversion")),
        LENOVO(Arrays.asList("ro.lenovo.device", "ro.lenovo.platform", "ro.lenovo.adb"), "lenovo"),
        YUNOS(Collections.singletonList("ro.yunos.version"), "yunos"),
        SmartisanOS(Collections.singletonList("ro.smartisan.version"), "smartisan"),
        /**
         * Empty property lists make these constants reachable only through the keyword fallback.
         */
        MiFavor(Collections.<String>emptyList(), "zte"),
        Nubia(Collections.<String>emptyList(), "nubia"),
        Samsumg(Collections.<String>emptyList(), "samsung"),
        /**
         * Uses the no-argument constructor, so both lists stay empty and it never matches
         * anything; getOs returns it by default.
         */
        OTHER
        ;

        /**
         * These defaults remain for constants built without that argument. EMUI, EUI and LG, for
         * example, keep an empty keyword list, so containsAnyKeyword is always false for them.
         */
        public List<String> systemProperties = new ArrayList<>();

        public List<String> brandKeywords = new ArrayList<>();

        ROM() { }

        ROM(List<String> systemProperties) {
            this.systemProperties = systemProperties;
        }

        ROM(List<String> systemProperties, String...keywords) {
            this.systemProperties = systemProperties;
            // Arrays.asList gives a fixed-size list, so adding keywords to it at run time throws
            // UnsupportedOperationException.
            this.brandKeywords = Arrays.asList(keywords);
        }

        /**
         * Returns the constant's shared list itself rather than a copy, typed as a raw List.
         */
        public static List getSystemProperties(ROM rom) {
            return rom.systemProperties;
        }

        public static List getBrandKeywords(ROM rom) {
            return rom.brandKeywords;
        }
    }
}
