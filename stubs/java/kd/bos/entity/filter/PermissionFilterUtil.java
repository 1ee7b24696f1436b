/* Stand-in for the platform's permission filter helper: picks the default main org among permitted orgs. */
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.context.RequestContext;

public class PermissionFilterUtil {

    /** The context org when it is permitted, otherwise the first permitted org; none gives 0. */
    public static long getDefaultMainOrgId(List<Long> permOrgIds) {
        if (permOrgIds == null || permOrgIds.isEmpty()) {
            return 0L;
        }
        long contextOrgId = RequestContext.get().getOrgId();
        return permOrgIds.contains(contextOrgId) ? contextOrgId : permOrgIds.get(0);
    }
}
