/* Stand-in for the platform's request context: the current user (bos_user rows of the data file) and org. */
package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    /** The set user id, else the first bos_user row of the data file. */
    public long getCurrUserId() {
        return userId != 0L ? userId : Store.defaultUserId();
    }

    public void setCurrUserId(long userId) {
        this.userId = userId;
    }

    /** The set org id, else the current user's "orgid". */
    public long getOrgId() {
        if (orgId != 0L) {
            return orgId;
        }
        DynamicObject user = Store.currentUser();
        return user == null || user.get("orgid") == null ? 0L : user.getLong("orgid");
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
