/* Stand-in for the suite's permission helpers: the user's permitted admin orgs as a filter. */
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WTCPermUtils {

    /**
     * A filter on property keeping the admin orgs the user holds the permission item for (the
     * data file's rights are per user, not per app, entity or item); all orgs give a filter that
     * every row passes.
     */
    public static QFilter getPermAdminOrgIdsQFilter(String appId, String entityNumber, String orgField, String permItemId,
                                                    String property) {
        HasPermOrgResult adminOrgs = PermissionServiceHelper.getPermAdminOrgs(RequestContext.get().getCurrUserId());
        return adminOrgs.hasAllOrgPerm() ? new QFilter(property, "is not null", null) : new QFilter(property, "in", adminOrgs.getHasPermOrgs());
    }
}
