/* Stand-in for the HR base platform's image URL helper: a stored image path becomes a full URL. */
package kd.hr.hbp.common.util;

import kd.bos.url.UrlService;

public final class HRImageUrlUtil {

    private HRImageUrlUtil() {
    }

    /** Absolute URLs are kept; a stored path is put under the host's image service. */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return UrlService.getDomainContextUrl() + "/image" + (path.startsWith("/") ? "" : "/") + path;
    }
}
