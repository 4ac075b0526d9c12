/*
 * Answers locale questions from the first locale of the application's resource configuration,
 * falling back to the default locale list when that read throws or yields null. The language
 * checks compare getLanguage against fixed language-code arrays. The country checks compare
 * getLocaleCountry ignoring case, and each Context overload only extracts the country and calls
 * its String counterpart. isEn and isOversea are plain negations of isZh and isCN, so they are
 * true for every other locale.
 */
package com.normezo.watch.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.os.LocaleListCompat;

import java.util.Arrays;
import java.util.Locale;

public class I18nUtil {
	
	/**
	 * Two-letter ISO country codes checked by isEU; the lookup uppercases its input, so entries
	 * must stay uppercase.
	 */
	public static String[] EU_COUNTRIES = { "AT" //Austria
											, "BG" //Bulgaria
											, "BE" //Belgium
											, "CY" //Cyprus
											, "CZ" //Czech Republic
											, "DK" //Denmark
											, "EE" //Estonia
											, "FI" //Finland
											, "FR" //France
											, "DE" //Germany
											, "GR" //Greece
											, "HU" //Hungary
											, "IE" //Ireland
											, "IT" //Italy
											, "LV" //Latvia
											, "LT" //Lithuania
											, "MT" //Malta
											, "NL" //Netherlands
											, "PL" //Poland
											, "PT" //Portugal
											, "RO" //Romania
											, "SK" //Slovakia
											, "SI" //Slovenia
											, "ES" //Spain
											, "SE" //Sweden
											, "GB" //United Kingdom
											, "HR" //Croatia
											, "LU" //Luxembourg
	};

	public static boolean isSupportDDMM(Context context) {
		return isSupportLang(context, DDMM_LANGUAGES);
	}

	public static boolean isSupportEverestHelp(Context context){
		return isSupportLang(context, HELP_LANGUAGES);
	}

	/**
	 * Case-insensitive exact match of the current language against the array, and an empty
	 * language returns false before the loop. For a German locale, getLanguage gives "de", which
	 * matches DDMM_LANGUAGES.
	 */
	public static boolean isSupportLang(Context context
			, String[] languages) {
		String lang = getLanguage(context);
		if(!TextUtils.isEmpty(lang)) {
			for (String language : languages) {
				if (lang.equalsIgnoreCase(language)) return true;
			}
		}
		return false;
	}

	public static String getLanguage(@NonNull Context context) {
        return getLocale(context).getLanguage();
	}

	public static Locale getLocale(@NonNull Context context) {
		Locale locale = null;
		try {
			// From API 24 the configuration holds a locale list whose element 0 is the preferred
			// locale; older releases expose only the single deprecated locale field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				locale = context.getApplicationContext().getResources().getConfiguration().getLocales().get(0);
			} else {
				//noinspection deprecation
				locale = context.getApplicationContext().getResources().getConfiguration().locale;
			}
		} catch (Exception e) {
			Log.w("Util-I18N", "GetLocaleErr", e);
		}
		// Reached when the lookup threw or gave null, so that callers still get a locale to call
		// getLanguage and getCountry on.
		if (locale == null) {
			locale = LocaleListCompat.getDefault().get(0);
		}
		return locale;
	}

	public static String getLocaleCountry(@NonNull Context context) {
		return getLocale(context).getCountry();
	}

	public static String getLocaleStr(@NonNull Context context) {
		// Built as language, underscore, country, for example "en_US". With no country set it ends
		// in "_", as in "en_".
		String locale = getLanguage(context)+'_'+getLocaleCountry(context);
		
		// The comparison with the JVM default only decides whether to log that default; the
		// returned value comes from the app configuration.
		String defLocale = Locale.getDefault().toString();
		if(!locale.equals(defLocale)){
			Log.d("Util-I18N", "Default Locale : "+defLocale);
		}
		
		Log.d("Util-I18N", "Get LocaleStr : "+locale);
		return locale;
	}
	
	public static boolean isCN(@NonNull Context context) {
		return isCN(getLocaleCountry(context));
	}
	
	public static boolean isCN(String country){
		return "CN".equalsIgnoreCase(country);
	}
	
	public static boolean isEU(Context context){
		return isEU(getLocaleCountry(context));
	}
	
	public static boolean isEU(String country){
		// A null country returns false; otherwise, for example, "fr" is uppercased to "FR" and
		// found in EU_COUNTRIES.
		return (null!= country && Arrays.asList(EU_COUNTRIES).indexOf(country.toUpperCase())>=0);
	}

	public static boolean isEn(@NonNull Context context) {
		// Every language that is not Chinese counts as English here, including "de" and "ru".
		return !isZh(context);
	}

	public static boolean isKR(Context context){
		return isKR(getLocaleCountry(context));
	}

	public static boolean isKR(String country){
		return "KR".equalsIgnoreCase(country);
	}
	
	public static boolean isOversea(@NonNull Context context) {
		return !isCN(context);
	}

	public static boolean isOversea(String country) {
		return !isCN(country);
	}
	
	public static boolean isRU(Context context){
		return isRU(getLocaleCountry(context));
	}
	
	public static boolean isRU(String country){
		return "RU".equalsIgnoreCase(country);
	}

	public static boolean isUS(Context context){
		return isUS(getLocaleCountry(context));
	}
	
	public static boolean isUS(String country){
		return  "US".equalsIgnoreCase(country);
	}

	public static boolean isZh(@NonNull Context context){
		String lang = getLanguage(context);
		// Uses contains rather than equals, so any language code with "zh" inside it matches.
		return lang.contains("zh");
	}

	/**
	 * These are declared after the methods that read them, which works because static initializers
	 * run when the class loads, before any static method can be called.
	 */
	public static String[] HELP_LANGUAGES = {"zh", "es", "ru"};
	public static String[] DDMM_LANGUAGES = {"de"};
}
