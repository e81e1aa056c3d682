// Stand-in for the analysis framework's context: thread-local, with an i18n lookup that has no translations.
package com.kingdee.bos.qing.common.context;

public class QingContext {
	private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<QingContext>();

	public static QingContext getCurrent() {
		return CURRENT.get();
	}

	public static void setCurrent(QingContext context) {
		CURRENT.set(context);
	}

	public I18nContext getIi18nContext() {
		return new I18nContext();
	}

	public static class I18nContext {
		public LanManager getLanManager() {
			return new LanManager();
		}
	}

	public static class LanManager {
		// No translations are shipped, so every key answers its default text.
		public String getLangMessage(String key, String project, String defaultInfo) {
			return defaultInfo;
		}
	}
}
