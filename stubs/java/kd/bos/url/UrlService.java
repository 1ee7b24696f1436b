/* Stand-in for the platform's URL service: the site's context URL (host parameter "domain_context_url"). */
package kd.bos.url;

import kd.bos.host.Store;

public class UrlService {
    public static String getDomainContextUrl() {
        return String.valueOf(Store.param("domain_context_url", "http://localhost/ierp"));
    }
}
