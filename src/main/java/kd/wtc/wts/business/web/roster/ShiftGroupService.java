/*
 * Shift groups and the admin orgs they are authorized to (wts_shiftauthorg): which admin orgs the
 * current user may roster, and which shifts each of those orgs may use. RosterPlugin,
 * RosterManageSearchPlugin, RosterSearchService and RosterViewService call it; a link keeps the
 * group's boid, and only enabled groups give shifts.
 */
package kd.wtc.wts.business.web.roster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class ShiftGroupService {

    private static final ShiftGroupService INSTANCE = WTCAppContextHelper.getBean(ShiftGroupService.class);

    public static ShiftGroupService getInstance() {
        return INSTANCE;
    }

    /**
     * The admin orgs the current user may roster. The paramMap (checkRightAppId) does not narrow
     * the rights here: the rights in the data file are per user, not per app.
     */
    public AuthorizedOrgResult getAuthorizedAdminOrgResult(Map<String, String> paramMap) {
        HasPermOrgResult adminOrgs = PermissionServiceHelper.getPermAdminOrgs(RequestContext.get().getCurrUserId());
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(adminOrgs.hasAllOrgPerm());
        result.setHasPermOrgs(adminOrgs.getHasPermOrgs());
        return result;
    }

    /** A filter on fieldName that keeps the admin orgs the current user may roster. */
    public QFilter getAuthorizedAdminOrgQFilter(String fieldName, Map<String, String> paramMap) {
        AuthorizedOrgResult result = getAuthorizedAdminOrgResult(paramMap);
        return result.isHasAllOrgPerm() ? new QFilter(fieldName, "!=", 0L)
                : new QFilter(fieldName, "in", result.getHasPermOrgs());
    }

    /**
     * Admin org id -> shift ids of the enabled shift groups linked to it (wts_shiftauthorg keeps
     * the group's boid), for the admin orgs the user may roster.
     */
    public Map<Long, Set<Long>> getAuthShiftOfAdminOrg(Map<String, String> paramMap) {
        return getAuthShiftOfAdminOrg(null, paramMap);
    }

    /** As above, limited to the given admin orgs (null: no limit). */
    public Map<Long, Set<Long>> getAuthShiftOfAdminOrg(Collection<Long> adminOrgIds, Map<String, String> paramMap) {
        List<QFilter> filters = new ArrayList<>(2);
        filters.add(getAuthorizedAdminOrgQFilter("adminorg.id", paramMap));
        if (adminOrgIds != null) {
            filters.add(new QFilter("adminorg.id", "in", new ArrayList<>(adminOrgIds)));
        }
        DynamicObject[] authDys = new HRBaseServiceHelper("wts_shiftauthorg")
                .query("adminorg,shiftgroup", filters.toArray(new QFilter[0]));
        Map<Long, Set<Long>> orgGroupMap = new HashMap<>(16);
        Set<Long> groupIds = new HashSet<>(16);
        for (DynamicObject authDy : authDys) {
            long groupId = WTCDynamicObjectUtils.getBaseDataId(authDy, "shiftgroup");
            orgGroupMap.computeIfAbsent(WTCDynamicObjectUtils.getBaseDataId(authDy, "adminorg"), k -> new HashSet<>(4)).add(groupId);
            groupIds.add(groupId);
        }
        Map<Long, Set<Long>> groupShiftMap = new HashMap<>(16);
        if (!groupIds.isEmpty()) {
            DynamicObject[] groupDys = new HRBaseServiceHelper("wts_shiftgroup").query("boid,enable,entryentity",
                    new QFilter[]{new QFilter("boid", "in", groupIds), new QFilter("enable", "=", "1")});
            for (DynamicObject groupDy : groupDys) {
                Set<Long> shiftIds = groupShiftMap.computeIfAbsent(groupDy.getLong("boid"), k -> new HashSet<>(8));
                for (DynamicObject entry : groupDy.getDynamicObjectCollection("entryentity")) {
                    long shiftId = WTCDynamicObjectUtils.getBaseDataId(entry, "shift");
                    if (shiftId != 0L) {
                        shiftIds.add(shiftId);
                    }
                }
            }
        }
        Map<Long, Set<Long>> result = new HashMap<>(orgGroupMap.size());
        orgGroupMap.forEach((orgId, grpIds) -> {
            Set<Long> shiftIds = new HashSet<>(16);
            grpIds.forEach(grpId -> shiftIds.addAll(groupShiftMap.getOrDefault(grpId, new HashSet<>(0))));
            result.put(orgId, shiftIds);
        });
        return result;
    }
}
