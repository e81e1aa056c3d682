// Stand-in for the host platform's URL service: the setting domain.contextUrl.
package kd.bos.url;

public class UrlService {
	public static String getDomainContextUrl() {
		return System.getProperty("domain.contextUrl");
	}
}
