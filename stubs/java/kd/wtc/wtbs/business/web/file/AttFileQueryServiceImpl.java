/*
 * Stand-in for the suite's attendance-file query service over wtp_attfilebase (one row per file
 * version, grouped by boid). A query keeps the versions that pass the parameter's filter, boids,
 * affiliate admin org, current flag, attendance status, history status and date range (and, with
 * rights, the user's permitted orgs and admin orgs), then gives one version per file (the current
 * one, else the latest), in the parameter's order.
 */
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {

    private static final String ENTITY = "wtp_attfilebase";

    public static AttFileQueryServiceImpl getInstance() {
        return WTCAppContextHelper.getBean(AttFileQueryServiceImpl.class);
    }

    /** A page (0-based index; the page keeps that index) of the files the user may see. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageIndex, int pageSize) {
        return page(query(param, true), pageIndex, pageSize);
    }

    /** A page (0-based index) of the files; the user's rights apply only when the parameter asks (authCheck or orgAuthCheck). */
    public Page<DynamicObject> queryAttFile(AttFileF7QueryParam param, int pageIndex, int pageSize) {
        return page(query(param, Boolean.TRUE.equals(param.getAuthCheck()) || param.isOrgAuthCheck()), pageIndex, pageSize);
    }

    /** All matching files; the user's rights apply only when the parameter asks (authCheck). */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return query(param, Boolean.TRUE.equals(param.getAuthCheck()));
    }

    /** All matching files the user may see. */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileQueryParam param) {
        return query(param, true);
    }

    private List<DynamicObject> query(AttFileQueryParam param, boolean withPerm) {
        List<QFilter> filters = new ArrayList<>(6);
        filters.add(param.getqFilter());
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param instanceof AttFileF7QueryParam && ((AttFileF7QueryParam) param).getAffiliateAdminOrgId() != null
                && ((AttFileF7QueryParam) param).getAffiliateAdminOrgId() != 0L) {
            filters.add(new QFilter("affiliateadminorg", "=", ((AttFileF7QueryParam) param).getAffiliateAdminOrgId()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(true));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus()));
        }
        long userId = RequestContext.get().getCurrUserId();
        List<Long> permOrgs = withPerm ? limited(PermissionServiceHelper.getPermOrgs(userId)) : null;
        List<Long> permAdminOrgs = withPerm ? limited(PermissionServiceHelper.getPermAdminOrgs(userId)) : null;
        // One version per file: the current one, else the one that starts last.
        Map<Long, DynamicObject> byBoId = new LinkedHashMap<>();
        for (DynamicObject dy : Store.query(ENTITY, filters.toArray(new QFilter[0]), null)) {
            String dataStatus = dy.getString("datastatus");
            if (param.getHisStatus() != null && dataStatus != null && !dataStatus.isEmpty() && !param.getHisStatus().contains(dataStatus)
                    || !WTCHisServiceHelper.overlaps(dy, param.getStartDate(), param.getEndDate())
                    || permOrgs != null && !permOrgs.contains(dy.getLong("org.id"))
                    || permAdminOrgs != null && !permAdminOrgs.contains(dy.getLong("affiliateadminorg.id"))) {
                continue;
            }
            long boId = boId(dy);
            DynamicObject prev = byBoId.get(boId);
            if (prev == null || !prev.getBoolean("iscurrentversion") && (dy.getBoolean("iscurrentversion") || later(dy, prev))) {
                byBoId.put(boId, dy);
            }
        }
        if (byBoId.isEmpty()) {
            return new ArrayList<>(0);
        }
        List<Long> ids = new ArrayList<>(byBoId.size());
        byBoId.values().forEach(dy -> ids.add(dy.getLong("id")));
        String orderBy = param.getOrderBy() == null || param.getOrderBy().trim().isEmpty() ? null : param.getOrderBy();
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(Store.query(ENTITY, new QFilter[]{new QFilter("id", "in", ids)}, orderBy)));
        // A version row without a boid is its own business object.
        rows.stream().filter(dy -> dy.getLong("boid") == 0L).forEach(dy -> dy.set("boid", dy.getLong("id")));
        return rows;
    }

    /** The permitted ids, or null when the user may use all. */
    private static List<Long> limited(HasPermOrgResult result) {
        return result.hasAllOrgPerm() ? null : result.getHasPermOrgs();
    }

    private static long boId(DynamicObject dy) {
        return dy.getLong("boid") != 0L ? dy.getLong("boid") : dy.getLong("id");
    }

    private static boolean later(DynamicObject a, DynamicObject b) {
        return a.getDate("bsed") != null && (b.getDate("bsed") == null || a.getDate("bsed").after(b.getDate("bsed")));
    }

    private static Page<DynamicObject> page(List<DynamicObject> rows, int pageIndex, int pageSize) {
        int from = Math.min(rows.size(), Math.max(0, pageIndex) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        return new Page<>(pageIndex, pageSize, rows.size(), new ArrayList<>(rows.subList(from, to)));
    }
}
