/*
 * List view of person rosters restricted to selected attendance files and a date range. The range
 * and file selection can come from a JSON "filters" parameter; otherwise the range defaults to the
 * user's current month. The active range is kept serialized in the page cache. setFilter prefers
 * the cached range over the model, so a change rejected by validation never reaches the query. The
 * filter admits only files the user has rights to, then excludes roster rows whose date falls
 * inside a version of that file the user may not see. Date changes, F7 selections and refreshes
 * feed back into reload and setFilter.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.model.RosterFilterModel;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 排班列表相关插件：页签-列表模式
 */
public class RosterImptListPlugin extends HRDataBaseList implements BeforeF7SelectListener, AfterF7SelectListener {

    private static final Log LOG = LogFactory.getLog(RosterImptListPlugin.class);

    /**
     * Starts at 0 and is incremented on every start or end date change and before refresh restores
     * dates; the validate-and-reload branch in propertyChanged runs only while it is still 0.
     */
    private int count = 0;


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listeners are attached only when the searchattfilebase control exists on the form.
        BasedataEdit fileF7Edit = this.getControl("searchattfilebase");

        if (fileF7Edit != null) {
            fileF7Edit.addBeforeF7SelectListener(this);
            fileF7Edit.addAfterF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //处理快捷页签跳转：带入传入的考勤档案和日期范围
        Object filterStr = this.getView().getFormShowParameter().getCustomParam("filters");
        RosterFilterModel filterModel = null;
        if (filterStr instanceof String) {
            filterModel = JSON.parseObject(filterStr.toString(), RosterFilterModel.class);
        }
        if (filterModel != null && WTCCollections.isNotEmpty(filterModel.getSelectFileVIds())) {
            this.getModel().setValue("searchattfilebase", filterModel.getSelectFileVIds().toArray());
        }
        // If either bound is missing, the range becomes the whole current month of the user's
        // date, for example a user date on the 15th yields the 1st through the last day of that
        // month.
        if (filterModel == null || filterModel.getStartDate() == null || filterModel.getEndDate() == null) {
            Date userDate = WTCInteDateUtil.getUserDate(new Date());
            this.getModel().setValue("startdate", WTCDateUtils.getBeginDayOfMonth(userDate));
            this.getModel().setValue("enddate", WTCDateUtils.getEndDayOfMonth(userDate));
        } else {
            this.getModel().setValue("startdate", filterModel.getStartDate());
            this.getModel().setValue("enddate", filterModel.getEndDate());
        }

        //主要是把日期范围放到页面缓存，供刷新时重置使用
        this.getPageDate(true);

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        if (StringUtils.equalsAny(args.getProperty().getName(), "startdate", "enddate")) {
            // Handles only single-row changes; a missing or reversed range returns silently
            // without updating the cache or reloading.
            if ((args.getChangeSet().length == 1) && count == 0) {
                Date startDate = this.getModel().getDataEntity().getDate("startdate");
                Date endDate = this.getModel().getDataEntity().getDate("enddate");
                if (startDate == null
                        || endDate == null
                        || startDate.after(endDate)) {
                    return;
                }
                // Difference is in months; when it exceeds ROSTER_VIEW_MAX_DATE_RANGE an error is
                // shown and the cache keeps the previous range, and the message reports the
                // constant plus one as the allowed month count.
                long diff = HRDateTimeUtils.dateDiff("m", startDate, endDate);
                if (diff > RosterConstants.ROSTER_VIEW_MAX_DATE_RANGE) {
                    this.getView().showErrorNotification(
                            String.format(ResManager.loadKDString("所选择的日期范围应小于或等于%1$s个月。",
                                            "RosterPlugin_2", "wtc-wts-formplugin"),
                                    RosterConstants.ROSTER_VIEW_MAX_DATE_RANGE + 1));
                } else {
                    // Caches the accepted range before reloading so setFilter reads the new dates.
                    this.getPageDate(true);
                    this.reload();
                }
            }
            count++;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if (StringUtils.equalsAny(beforeF7SelectEvent.getProperty().getName(),
                "searchattfilebase")) {
            RosterViewService.getInstance().dealAffFileF7Select(beforeF7SelectEvent, beforeF7SelectEvent.getProperty().getName(),
                    this.getView());
        }
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // Every F7 selection reloads the list so setFilter picks up the new file set.
        this.reload();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // On refresh the last cached range is written back to the date fields, undoing any
        // unaccepted edits; count is bumped first so these programmatic changes skip the reload
        // branch.
        if ("refresh".equals(afterDoOperationEventArgs.getOperateKey())) {
            Tuple<Date, Date> pageDate = getPageDate(false);
            if (pageDate != null) {
                count++;
                this.getModel().setValue("startdate", pageDate.getKey());
                this.getModel().setValue("enddate", pageDate.getValue());
            }
        }
    }

    @Override
    public void setFilter(SetFilterEvent args) {
        super.setFilter(args);

        DynamicObjectCollection attFileF7Dys = this.getModel().getDataEntity().getDynamicObjectCollection("searchattfilebase");
        // With no file selected, the always-false filter 1 <> 1 returns an empty list.
        if (WTCCollections.isEmpty(attFileF7Dys)) {
            args.getQFilters().add(new QFilter("1", "<>", 1));
            return;
        }
        // Selected entries are file versions; their boid values identify the files across
        // versions.
        List<Long> attFileBoIds = attFileF7Dys.stream().map(
                dy -> dy.getLong("fbasedataid.boid")).collect(Collectors.toList());

        Date startDate = this.getModel().getDataEntity().getDate("startdate");
        Date endDate = this.getModel().getDataEntity().getDate("enddate");

        //查询结果优先从页面缓存取值
        Tuple<Date, Date> pageDate = getPageDate(false);
        if (pageDate != null) {
            startDate = pageDate.getKey();
            endDate = pageDate.getValue();
        }
        if (startDate != null) {
            args.getQFilters().add(new QFilter("rosterdate", ">=", startDate));
        }
        if (endDate != null) {
            args.getQFilters().add(new QFilter("rosterdate", "<=", endDate));
        }

        // Versions within the range that the user may access under the form's check-right app;
        // only their file keys are admitted below.
        Map<Long, List<DynamicObject>> attFileVersionsHasRightMap = RosterDataService.getInstance()
                .getAttFileVersionsMap(attFileBoIds, startDate, endDate, true, this.getView().getFormShowParameter().getCheckRightAppId());


        args.getQFilters().add(new QFilter("attfilebase", "in", new ArrayList<>(attFileVersionsHasRightMap.keySet())));

        // All versions in the range regardless of permission, used to find the versions the user
        // cannot see.
        Map<Long, List<DynamicObject>> attFileVersionsMap = RosterDataService.getInstance()
                .getAttFileVersionsMap(attFileBoIds, startDate, endDate, false, null);
        Map<Long, List<DynamicObject>> attFileNoHasRightMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        // For each permitted file, the versions missing from the permitted set are collected;
        // files with no such versions are left out of the map.
        for (Map.Entry<Long, List<DynamicObject>> versionEntry : attFileVersionsHasRightMap.entrySet()) {
            if (versionEntry.getValue() == null) {
                continue;
            }
            Set<Long> hasRightVIds = versionEntry.getValue().stream().map(
                    dy -> dy.getLong("id")).collect(Collectors.toSet());
            List<DynamicObject> fileVersionDys = attFileVersionsMap.get(versionEntry.getKey());
            List<DynamicObject> noHasRightDys = fileVersionDys.stream().filter(dy -> !hasRightVIds.contains(dy.getLong("id"))).collect(Collectors.toList());
            if (!noHasRightDys.isEmpty()) {
                attFileNoHasRightMap.put(versionEntry.getKey(), noHasRightDys);
            }
        }
        if (!attFileNoHasRightMap.isEmpty()) {
            //表内无权限员工可能同时有有权限员工的版本，所以需要从EXCLUDE中去掉表内一部分数据
            DynamicObject[] rosterDys = WTCRosterService.getPersonRosterDyByAttFileBaseBoId(attFileNoHasRightMap.keySet(),
                    startDate, endDate, null, null);
            // Rosters for files with hidden versions are loaded, because one file can mix visible
            // and hidden versions.
            List<Long> noHasRightRosterIds = Lists.newArrayListWithCapacity(rosterDys.length);
            //处理表内排班无权限的数据
            for (DynamicObject rosterDy : rosterDys) {
                long id = rosterDy.getLong("id");
                long fileBoId = rosterDy.getLong("attfilebase.id");
                Date rosterDate = rosterDy.getDate("rosterdate");
                List<DynamicObject> attFileDys = attFileNoHasRightMap.get(fileBoId);
                if (attFileDys == null) {
                    //表内员工有权限
                    continue;
                }
                // A roster id is excluded when its date lies between bsed and bsled of any hidden
                // version, or when any of these dates is null; for a version from the 1st to the
                // 15th, a roster on the 10th is excluded and one on the 20th is kept.
                for (DynamicObject fileBoDy : attFileNoHasRightMap.get(fileBoId)) {
                    Date fileStartDate = fileBoDy.getDate("bsed");
                    Date fileEndDate = fileBoDy.getDate("bsled");
                    if (rosterDate == null
                            || fileStartDate == null || fileEndDate == null
                            || WTCDateUtils.betweenDay(rosterDate, fileStartDate, fileEndDate)) {
                        noHasRightRosterIds.add(id);
                    }
                }

            }
            // The id may appear more than once if several hidden versions match; this does not
            // change the not-in result.
            args.getQFilters().add(new QFilter("id", "not in", noHasRightRosterIds));
        }
    }

    /**
     * 获取页面缓存的日期范围
     *
     * @param isCache 是否将当前日期范围写入页面缓存
     * @return 写入前页面缓存中的日期范围，没有时返回null
     */
    private Tuple<Date, Date> getPageDate(boolean isCache) {
        // Returns null when nothing has been cached yet, which makes setFilter and refresh fall
        // back to the model dates.
        String daterangeStr = this.getPageCache().get("daterange");
        if (isCache) {
            Date startDate = this.getModel().getDataEntity().getDate("startdate");
            Date endDate = this.getModel().getDataEntity().getDate("enddate");
            // Stores the current model dates even when null, as a Base64-serialized Tuple.
            this.getPageCache().put("daterange", SerializationUtils.serializeToBase64(Tuple.of(startDate, endDate)));
        }
        if (HRStringUtils.isNotEmpty(daterangeStr)) {
            return (Tuple<Date, Date>) SerializationUtils.deSerializeFromBase64(daterangeStr);
        }
        return null;
    }
}
