/*
 * Plain bean holding a locale code and its display label, set and read through accessors with no
 * checks or conversion; both stay null until set.
 */
package com.obletia.icongo.android.model.bll;

/**
 * A language the server offers (10200 entry): the locale code saved under "language" and the
 * label shown in the list.
 */
public class Language {
	private String locale;
	private String language;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
