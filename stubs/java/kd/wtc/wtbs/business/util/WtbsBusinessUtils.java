/* Stand-in for the suite's business helpers: whether the current user is a super user. */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class WtbsBusinessUtils {

    public static boolean isSuperUser() {
        DynamicObject user = Store.currentUser();
        return user != null && user.getBoolean("superuser");
    }
}
