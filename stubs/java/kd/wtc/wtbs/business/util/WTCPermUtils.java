/* Stand-in for the suite's permission helpers: the user's permitted admin orgs (bos_user.permadminorgs) as a filter. */
package kd.wtc.wtbs.business.util;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WTCPermUtils {

    /**
     * A filter on property keeping the admin orgs the user holds the permission item for (the
     * data file's rights are per user, not per app, entity or item); all orgs give a filter that
     * every row passes.
     */
    public static QFilter getPermAdminOrgIdsQFilter(String appId, String entityNumber, String orgField, String permItemId,
                                                    String property) {
        DynamicObject user = PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId()) ? null : Store.currentUser();
        List<Long> adminOrgIds = user == null ? null : PermissionServiceHelper.toIdList(user.get("permadminorgs"));
        return adminOrgIds == null ? new QFilter(property, "is not null", null) : new QFilter(property, "in", adminOrgIds);
    }
}
