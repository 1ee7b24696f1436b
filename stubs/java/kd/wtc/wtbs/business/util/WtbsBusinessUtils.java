/* Stand-in for the suite's business helpers: whether the current user is a super user. */
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WtbsBusinessUtils {

    public static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }
}
