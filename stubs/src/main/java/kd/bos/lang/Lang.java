// Stand-in for the host platform's languages.
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
	zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US), ja_JP(Locale.JAPAN);

	private final Locale locale;

	Lang(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}
}
