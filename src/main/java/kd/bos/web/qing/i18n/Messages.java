/*
 * Resolves localized strings through the language manager of a QingContext. Each ProjectName
 * constant supplies the resource path used as the message bundle. If no current context exists, a
 * QingIntegratedContext is installed as current before the lookup. When no context can be
 * obtained, the caller's default text is returned.
 */
package kd.bos.web.qing.i18n;

import com.kingdee.bos.qing.common.context.QingContext;

import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

/**
 * i18n公共类
 */
public class Messages {
    public static enum ProjectName {
        QING_WEBACTIONS("resources/qing-webactions"),
        QING_MODELER_WEBACTIONS("resources/qing-modeler-webactions"),
        QING_SHARED_WEBACTIONS("resources/qing-webactions-shared");
        public final String value;

        private ProjectName(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static String getMLS(String key, String defaultInfo,ProjectName projectName) {
        QingContext qingContext = QingContext.getCurrent();
        // The installed context stays current after this call, so later lookups reuse it.
        if(qingContext==null){
            createContext();
            qingContext = QingContext.getCurrent();
        }
        if(qingContext != null){
            return getMLS(qingContext, key, defaultInfo, projectName);
        }
        // This applies only if a context is still missing after creation was attempted.
        return defaultInfo;
    }

    public static String getMLS(QingContext qingContext, String key, String defaultInfo, ProjectName projectName) {
        // For example, QING_WEBACTIONS passes "resources/qing-webactions" as the bundle, and
        // defaultInfo is given to the language manager.
        return qingContext.getIi18nContext().getLanManager().getLangMessage(key, projectName.getValue(), defaultInfo);
    }

    private static void createContext() {
        QingContext.setCurrent(new QingIntegratedContext());
    }
}
