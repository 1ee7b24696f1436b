/*
 * Stand-in for the platform's permission service: the user's super-user flag, read from the host
 * store's bos_user rows, and the reading of their id-list rights fields (permorgs, permadminorgs).
 */
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class PermissionServiceHelper {

    public static boolean isSuperUser(long userId) {
        DynamicObject user = user(userId);
        return user != null && user.getBoolean("superuser");
    }

    /** The bos_user row; the request's user falls back to the store's current user (the first row). */
    private static DynamicObject user(long userId) {
        DynamicObject user = Store.find("bos_user", userId);
        return user == null && userId == RequestContext.get().getCurrUserId() ? Store.currentUser() : user;
    }

    /** Ids written in a user field as a list, "[1, 2]" or "1,2"; a missing or empty value gives null (no limit). */
    public static List<Long> toIdList(Object value) {
        if (value == null) {
            return null;
        }
        List<Long> ids = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                ids.add(item instanceof DynamicObject ? ((DynamicObject) item).getLong("fbasedataid_id") : Long.valueOf(String.valueOf(item).trim()));
            }
            return ids.isEmpty() ? null : ids;
        }
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        for (String part : text.replace("[", "").replace("]", "").split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Long.valueOf(part.trim()));
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}
