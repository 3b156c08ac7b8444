/*
 * Both public entry points lead to applySavedLanguage. It maps the saved code to one of three
 * locales through getSavedLocale and rewrites the resources' configuration only when that locale
 * differs from the current one. getSavedLocale also stores the default on first use, so later
 * calls find a saved value.
 */
package com.obletia.icongo.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.obletia.share.oem.activity.R;

import java.util.Locale;

/**
 * Keeps the resources on the language saved under "language" (SettingLanguageActivity stores
 * it). The mapping is the one of SettingLanguageActivity.switchLanguage: "en…" is English, "it…"
 * Italian, anything else simplified Chinese; with nothing saved yet, R.string.app_locate is used
 * and written back.
 */
public class LanguageUtil {

	/**
	 * Called when a screen is created: if the configuration (for instance after a change of the
	 * system language) is not on the saved language, the saved one is applied again.
	 */
	public static void ifChangeSystemLanguage(Context context) {
		applySavedLanguage(context);
	}

	/**
	 * Called when a screen resumes, with the same rule.
	 */
	public static void checkCurrentLanguage(Context context) {
		applySavedLanguage(context);
	}

	private static void applySavedLanguage(Context context) {
		Locale language = getSavedLocale(context);
		Locale current = context.getResources().getConfiguration().locale;
		if (current == null || !language.equals(current)) {
			applyLocale(context, language);
		}
	}

	private static Locale getSavedLocale(Context context) {
		String res_language = context.getString(R.string.app_locate);
		// "null" is passed as the default and is then treated like a missing value.
		String str_language = (String) SPUtils.get(context, "language", "null");
		if (str_language != null && str_language.equals("null") == false) {
			res_language = str_language;
		} else {
			SPUtils.put(context, "language", res_language);
		}

		// These are prefix checks, so "en_US" and "en" both give Locale.ENGLISH, while e.g. "fr"
		// falls through to simplified Chinese.
		if (res_language.startsWith("en")) {
			return Locale.ENGLISH;
		} else if (res_language.startsWith("it")) {
			return Locale.ITALIAN;
		}
		return Locale.SIMPLIFIED_CHINESE;
	}

	private static void applyLocale(Context context, Locale language) {
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// After updateConfiguration, later string lookups through these resources use the new
		// language.
		config.locale = language;
		resources.updateConfiguration(config, dm);
	}
}
