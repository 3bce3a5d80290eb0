/* Stands in for the platform's kd.bos.url.UrlService: the address of the web application, the system property kd.domain.url, as it is set. */
package kd.bos.url;

public final class UrlService {
    private UrlService() {
    }

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.url", "http://localhost:8080/ierp");
    }
}
