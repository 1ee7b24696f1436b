/*
 * Stand-in for the platform's permission service: the one reading of a user's rights, from the
 * host store's bos_user rows. A super user ("superuser") holds every right; "permorgs" and
 * "permadminorgs" list the orgs and admin orgs the user may use (missing: all, empty: none);
 * "perms" lists the permission items the user holds (missing: all).
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = user(userId);
        return user != null && user.getBoolean("superuser");
    }

    /** The orgs the user may use. */
    public static HasPermOrgResult getPermOrgs(long userId) {
        return permIds(userId, "permorgs");
    }

    /** The admin orgs the user may use. */
    public static HasPermOrgResult getPermAdminOrgs(long userId) {
        return permIds(userId, "permadminorgs");
    }

    /** Whether the user holds the permission item. */
    public static boolean hasPermItem(long userId, String permItem) {
        Collection<?> perms = limit(userId, "perms");
        return perms == null || perms.stream().anyMatch(item -> permItem.equalsIgnoreCase(String.valueOf(item).trim()));
    }

    private static HasPermOrgResult permIds(long userId, String field) {
        Collection<?> limit = limit(userId, field);
        if (limit == null) {
            return new HasPermOrgResult(true, null);
        }
        List<Long> ids = new ArrayList<>();
        limit.forEach(item -> ids.add(Long.valueOf(String.valueOf(item))));
        return new HasPermOrgResult(false, ids);
    }

    /** The user's list in a rights field; null when it does not limit them (no row, a super user, no such field). */
    private static Collection<?> limit(long userId, String field) {
        DynamicObject user = user(userId);
        return user == null || user.getBoolean("superuser") || !user.containsProperty(field) ? null : (Collection<?>) user.get(field);
    }

    /** The bos_user row; the request's user falls back to the store's current user (the first row). */
    private static DynamicObject user(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user == null && userId == RequestContext.get().getCurrUserId() ? Store.currentUser() : user;
    }
}
