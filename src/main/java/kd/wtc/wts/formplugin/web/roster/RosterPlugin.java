/*
 * Drives the roster board form. It keeps the date range, tab, paging, filters and unsaved shift
 * edits as strings in the page cache. Every query path (search, refresh, page change, date change,
 * column filters, F7 selection) goes through searchRoster, whose result map is pushed to the
 * front-end control as custom data. Front-end events arrive through customEvent, toolbar buttons
 * through afterDoOperation, and child forms report back through closedCallBack, which mostly ends
 * in refresh. Grid edits are merged into cached person or admin-org maps by tempOperate and are
 * only persisted by saveRoster. afterCreateNewData must seed the cache before any search, because
 * the paging keys are parsed as integers.
 */
package kd.wtc.wts.formplugin.web.roster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.workschedule.DateTypeEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterControlService;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.RosterShowEnum;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterButtonPermEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.AttFileFilterModel;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterFilterModel;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.RosterSumModel;
import kd.wtc.wts.common.model.roster.PageChangeDto;
import kd.wtc.wts.common.model.roster.RosterPermVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.viewmodel.ChangeShiftVO;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.formplugin.web.roster.manage.BatchRosterViewService;
import kd.wtc.wts.formplugin.web.roster.service.RosterSearchService;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * description: 人员排班界面插件
 */
public class RosterPlugin extends HRDataBaseEdit implements RosterConstants, BeforeF7SelectListener, AfterF7SelectListener {

    /**
     * Shared logger used to trace query parameters and to record date parse failures before they
     * are rethrown.
     */
    private static final Log LOG = LogFactory.getLog(RosterPlugin.class);
    /**
     * Set only by afterCreateNewData. beforeBindData calls refresh only while it is false, that
     * is, when afterCreateNewData has not run on this plugin instance. A new page leaves its first
     * load to initPage instead.
     */
    private boolean isInit = false;

    /**
     * Hooks this plugin into the attendance-file picker so both F7 events reach beforeF7Select and
     * afterF7Select. When the control is absent from the form, nothing is registered and no person
     * permission filter is set.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit targetAttFilesEdit = this.getControl("searchattfilebase");
        if (targetAttFilesEdit != null) {
            targetAttFilesEdit.addBeforeF7SelectListener(this);
            targetAttFilesEdit.addAfterF7SelectListener(this);
            //设置人员权限过滤条件
            RosterViewService.getInstance().setAttFileAuth(this.getView(), "searchattfilebase");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the picker named searchattfilebase is handled; other base data fields open their F7
        // untouched.
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("searchattfilebase".equals(name)) {
            //过滤选人F7过滤条件
            this.dealAffFileF7Select(beforeF7SelectEvent);
            // After the date-range handling, the person filter stored under cache_person_qfilter
            // is added too, so the picker is narrowed by the same filter as the board. When the
            // list parameter has no filter list, this extra filter is not added.
            String attFileQFilterStr = getPageCache().get("cache_person_qfilter");
            if (HRStringUtils.isNotEmpty(attFileQFilterStr)) {
                QFilter attFileQFilter = QFilter.fromSerializedString(attFileQFilterStr);
                ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                if (formShowParameter.getListFilterParameter().getQFilters() != null) {
                    formShowParameter.getListFilterParameter().getQFilters().add(attFileQFilter);
                }
            }
        }
    }

    /**
     * 监听F7选择,按选中的考勤档案重新查询
     *
     * @param afterF7SelectEvent
     */
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        // Rebuilds the whole selection from the model rather than from the event, so removing a
        // person in the picker also narrows the cached list.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("searchattfilebase");
        // Each selected row holds the file in fbasedataid, and its boid is what
        // getAttFileQueryParam later turns into a "boid in" filter. For example, two files with
        // boids 101 and 205 are cached as "101,205".
        List<Long> attFileBaseList = collection.stream()
                .map(attFileDy -> {
                    return attFileDy.getDynamicObject("fbasedataid").getLong("boid");
                }).collect(Collectors.toList());
        this.getPageCache().put("selectedattfilebase", StringUtils.join(attFileBaseList, ","));
        // Running search goes through afterDoOperation, which resets paging to page 1 and pushes
        // fresh data to the grid.
        this.getView().invokeOperation("search");
    }

    /**
     * 过滤F7查询数据
     *
     * @param beforeF7SelectEvent
     */
    private void dealAffFileF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Both dates come from the page cache in yyyy-MM-dd form, as written by afterCreateNewData
        // or dateChange.
        Date startDate = WTCDateUtils.str2Date(this.getPageCache().get("datepickerstart"), "yyyy-MM-dd");
        Date endDate = WTCDateUtils.str2Date(this.getPageCache().get("datepickerend"), "yyyy-MM-dd");
        //未选择日期范围时,不允许选择F7
        if (startDate == null || endDate == null) {
            this.getView().showTipNotification(RosterKDString.TIP_SELECT_DATETIMERANGE.loadKDString());
            beforeF7SelectEvent.setCancel(true);
        } else {
            // With a complete range, the range and view are passed to RosterViewService, which
            // adjusts the list show parameter before the picker opens.
            RosterViewService.getInstance().dealAffFileF7Select((ListShowParameter)
                    beforeF7SelectEvent.getFormShowParameter(), startDate, endDate, this.getView());
        }
    }


    @Override
    public void afterCreateNewData(EventObject eventObject) {
        // Callers may open the board with a preset range as custom parameters. Both values must be
        // present, otherwise the current month is used.
        String startDateParam = this.getView().getFormShowParameter().getCustomParam("datepickerstart");
        String endDateParam = this.getView().getFormShowParameter().getCustomParam("datepickerend");

        Date startDate, endDate;
        if (startDateParam != null && endDateParam != null) {
            startDate = WTCDateUtils.str2Date(startDateParam, "yyyy-MM-dd");
            endDate = WTCDateUtils.str2Date(endDateParam, "yyyy-MM-dd");
        } else {
            // The default range is the current calendar month in the user's time zone.
            // Calendar.MONTH is zero-based, hence the +1: in March get returns 2 and 3 is passed
            // on. Both ends are then cut to midnight.
            Calendar instance = Calendar.getInstance();
            instance.setTimeZone(WTCInteDateUtil.getUserTimeZone().getTimeZone());
            Date firstDayOfMonth = WTCDateUtils.getFirstDayOfMonth(instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH) + 1);
            Date lastDayOfMonth = WTCDateUtils.getLastDayOfMonth(instance.get(Calendar.YEAR),
                    instance.get(Calendar.MONTH) + 1);
            startDate = WTCDateUtils.getZeroDate(firstDayOfMonth);
            endDate = WTCDateUtils.getZeroDate(lastDayOfMonth);
        }
        // These two keys are the single source of the date range for every later query;
        // getDateFromPageCache parses them back.
        this.getPageCache().put("datepickerstart", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
        this.getPageCache().put("datepickerend", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));

        // Person paging starts at page 1 with 20 rows. getPageDys parses these keys with
        // Integer.parseInt, so they must exist before the first search.
        int currentPage = 1;
        int pageSize = 20;
        this.getPageCache().put("personRosterCurrentPage", String.valueOf(currentPage));
        this.getPageCache().put("personRosterPageSize", String.valueOf(pageSize));
        // The tab is stored both in the form parameter, which getCurrentTab reads, and in the page
        // cache, which searchRoster reads.
        String currentTab = this.getView().getFormShowParameter().getCustomParam("currentTab");
        if (HRStringUtils.isEmpty(currentTab)) {
            currentTab = "tabperson";
            this.getView().getFormShowParameter().setCustomParam("currentTab", currentTab);
        }
        this.getPageCache().put("currentTab", currentTab);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Opening the board for one attendance person turns that id into a one-element JSON list
        // under default_filter_persons. cacheFormShowParameter then stores the changed parameter
        // with the view.
        Long attFileId = formShowParameter.getCustomParam("attperson");
        if (attFileId != null) {
            formShowParameter.setCustomParam("default_filter_persons", SerializationUtils.toJsonString(Collections.singletonList(attFileId)));
            this.getView().cacheFormShowParameter();
        }


        // Each entry goes through toString and Long.parseLong, so it must be numeric text. The set
        // drops duplicates before handlePersonFilter applies it.
        String personIdsStr = this.getView().getFormShowParameter().getCustomParam("default_filter_persons");
        if (HRStringUtils.isNotEmpty(personIdsStr)) {
            List<Object> defaultSelectedPersonIds = SerializationUtils.fromJsonStringToList(personIdsStr, String.class);
            RosterViewService.getInstance().handlePersonFilter(this.getView(), defaultSelectedPersonIds.stream().map(Object::toString).map(Long::parseLong).collect(Collectors.toSet()));
        }
        // The roster panel stays hidden until initPage shows it along with the first data load.
        this.getView().setVisible(Boolean.FALSE, "flexpanelap3");
        isInit = true;
    }

    /**
     * Guarded by the initdata flag in the page cache, so the full first payload is built only once
     * per page. That payload adds shift group info, show type, date picker and default show
     * configuration, and is sent under the initdata key.
     */
    private void initPage() {
        String initDataFlag = getPageCache().get("initdata");
        if ("1".equals(initDataFlag)) {
            return;
        }
        this.getView().setVisible(Boolean.TRUE, "flexpanelap3");
        Tuple<Date, Date> dateTuple = getDateFromPageCache();
        Map<String, Object> rosterData = searchRoster();
        RosterViewService.getInstance().handleShiftGrpInfo(rosterData, getView());
        rosterData.put("showType", RosterShowEnum.SHOW_ALL);
        rosterData.put("rosterview", getPageCache().get("currentTab"));
        // The date picker model is added only when both cached dates parse. Otherwise searchRoster
        // has already filled the map with empty data and shown an error.
        if (dateTuple != null && dateTuple.item1 != null && dateTuple.item2 != null) {
            DatePickerModel datePickerModel = RosterControlService.getInstance().setDatePickerModel(dateTuple.item1, dateTuple.item2);
            rosterData.put("datePicker", datePickerModel);
        }
        rosterData.put("showConfig", RosterViewService.getInstance().getDefaultShowConfigMap(true, true));
        RosterViewService.getInstance().setCustomData(getView(), "initdata", rosterData);
        // The flag is set only after the data is sent, so a failure during the search leaves it
        // unset and a later initdata call tries again.
        getPageCache().put("initdata", "1");

    }

    /**
     * Builds the grid payload in order: permissions, date columns, then rows for the active tab.
     * Every early exit still returns the map with an error notification shown, so callers can push
     * it unchanged.
     */
    protected Map<String, Object> searchRoster() {

        //1.返回前端的结果
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(16);
        //本次返回前端的时间戳
        resultMap.put("createdate", new Date());

        //2.获取界面缓存信息
        IPageCache pageCache = this.getView().getPageCache();

        // 读取权限到前端
        RosterService.getInstance().getSpecPerm(this.getView().getFormShowParameter(), resultMap);
        // 确定日期范围
        Tuple<Date, Date> dateTuple = getDateFromPageCache();

        // Without both dates, no rows are queried; the grid gets empty paging and an error
        // message.
        if (dateTuple == null || dateTuple.item1 == null || dateTuple.item2 == null) {
            this.handlePersonEmptyData(resultMap);
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "请先输入查询日期范围。",
                    "RosterPlugin_1", "wtc-wts-formplugin", new Object[0]));
            // 未设定日期范围，返回
            return resultMap;
        }
        Date startDate = dateTuple.item1;
        Date endDate = dateTuple.item2;

        // 按月数控制日期范围
        long diff = HRDateTimeUtils.dateDiff("m", startDate, endDate);

        // The range is measured in months by dateDiff and compared with
        // ROSTER_VIEW_MAX_DATE_RANGE. The message reports that limit plus one as the allowed
        // number of months.
        if (diff > ROSTER_VIEW_MAX_DATE_RANGE) {
            this.handlePersonEmptyData(resultMap);
            this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                    "所选择的日期范围应小于或等于%1$s个月。",
                    "RosterPlugin_2", "wtc-wts-formplugin", new Object[0]),
                    ROSTER_VIEW_MAX_DATE_RANGE + 1));
            return resultMap;
        }
        // 添加查询日期及星期列表
        List<String> dateAndWeekStrList = RosterService.getInstance().getDateAndWeekStrList(startDate, endDate);
        // One entry per day in the range, with its weekday, used as the grid's date columns.
        resultMap.put("dateList", dateAndWeekStrList);

        // 3. 根据不同维度进行查询
        String currentTab = pageCache.get("currentTab");
        // On the person tab, unsaved person edits in catch_person_roster_save are discarded on
        // every search. This is why pageChange and dateChange ask for confirmation when that cache
        // is not empty.
        if ("tabperson".equalsIgnoreCase(currentTab)) {
            getPageCache().remove("catch_person_roster_save");
            Page<DynamicObject> page = getPageDys(pageCache);
            // When no file passes the filters, the grid is emptied instead of calling
            // searchPersonRoster with an empty page.
            if (page.getTotalRecord() == 0) {
                this.handlePersonEmptyData(resultMap);
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "当前筛选条件下暂无考勤人员排班数据。",
                        "RosterPlugin_0", "wtc-wts-formplugin", new Object[0]));
                return resultMap;
            }
            RosterSearchService.getInstance().searchPersonRoster(this.getView(), page, startDate, endDate, resultMap);
        } else if ("taborg".equalsIgnoreCase(currentTab)) {
            // On the org tab, no groupId means admin orgs are listed. A groupId means a drill-down
            // into the people of that one org.
            String orgId = pageCache.get("groupId");
            Map<String, String> paramMap = Maps.newHashMap();
            paramMap.put("checkRightAppId", getView().getFormShowParameter().getCheckRightAppId());
            // The permitted admin orgs are resolved with the form's check-right app id and used by
            // both branches.
            AuthorizedOrgResult authorizedAdminOrgResult = ShiftGroupService.getInstance().getAuthorizedAdminOrgResult(paramMap);
            if (HRStringUtils.isEmpty(orgId)) {
                // Listing orgs drops unsaved org edits, just as the person branch drops unsaved
                // person edits.
                getPageCache().remove("catch_adminorg_roster_save");
                String adminOrgQFilterStr = getPageCache().get("cache_adminorg_qfilter");
                QFilter adminOrgQFilter = null;
                if (HRStringUtils.isNotEmpty(adminOrgQFilterStr)) {
                    adminOrgQFilter = QFilter.fromSerializedString(adminOrgQFilterStr);
                }

                // orgOrderBy is copied into the payload only when set; searchAdminOrgRoster
                // receives it through the map.
                String orgOrderBy = getPageCache().get("orgOrderBy");
                if (HRStringUtils.isNotEmpty(orgOrderBy)) {
                    resultMap.put("orgOrderBy", orgOrderBy);
                }
                RosterSearchService.getInstance().searchAdminOrgRoster(this.getView(), authorizedAdminOrgResult, startDate, endDate, adminOrgQFilter, resultMap);
            } else {
                resultMap.put("groupId", orgId);
                Long orgIdVal = Long.valueOf(orgId);
                // Without all-org permission, a groupId outside the permitted orgs produces only
                // an error. The map then carries no rows and no rosterview key.
                if (!authorizedAdminOrgResult.isHasAllOrgPerm() && !authorizedAdminOrgResult.getHasPermOrgs().contains(orgIdVal)) {
                    this.getView().showErrorNotification(ResManager.loadKDString(
                            "当前筛选条件下暂无考勤人员排班数据。",
                            "RosterPlugin_0", "wtc-wts-formplugin", new Object[0]));
                    return resultMap;
                }

                // Drill-down paging is read from the org keys that pageChange writes;
                // Integer.parseInt throws if they are missing.
                int currentPage = Integer.parseInt(pageCache.get("orgPersonRosterCurrentPage"));
                int pageSize = Integer.parseInt(pageCache.get("orgPersonRosterPageSize"));
                // The page index passed on is zero-based: page 2 with size 20 is requested as
                // index 1. The one-based number is then set back on the result.
                Page<DynamicObject> page = getPermAttFileArr(orgIdVal, currentPage - 1, pageSize);
                page.setCurrentPage(currentPage);
                // An org with no visible people sets existRoster to false instead of sending empty
                // paging.
                if (CollectionUtils.isEmpty(page.getListRecords())) {
                    this.getView().showErrorNotification(ResManager.loadKDString("该行政组织下无考勤人员。",
                            "RosterPlugin_4", "wtc-wts-formplugin", new Object[0]));
                    resultMap.put("existRoster", Boolean.FALSE);
                    return resultMap;
                }
                RosterSearchService.getInstance().searchPersonRoster(this.getView(), page, startDate, endDate, resultMap);
            }
        }

        //4.设置返回前端的视图及类型
        resultMap.put("rosterview", currentTab);
        // rosterview tells the front end which grid layout the rows belong to.
        resultMap.put("type", 1);

        return resultMap;
    }


    /**
     * 获取考勤档案分页列表
     *
     * @param pageCache
     * @return
     */
    private Page<DynamicObject> getPageDys(IPageCache pageCache) {
        // Page and size are parsed from the cache as one-based values, and the query receives page
        // minus one. For example, page 3 with size 20 requests index 2, and setCurrentPage
        // restores 3. A null org id means no org restriction.
        int currentPage = Integer.parseInt(pageCache.get("personRosterCurrentPage"));
        int pageSize = Integer.parseInt(pageCache.get("personRosterPageSize"));
        LOG.info("RosterPlugin.getPermAttFileArr start");
        Page<DynamicObject> page = getPermAttFileArr(null, currentPage - 1, pageSize);
        page.setCurrentPage(currentPage);
        return page;
    }

    /**
     * 人员维度查无数据情况处理
     *
     * @param resultMap
     */
    private void handlePersonEmptyData(Map<String, Object> resultMap) {
        // An empty person result shows page 1 with zero records and the first default page size,
        // so the pager shows an empty first page.
        PaginationData paginationData = new PaginationData(1,
                PaginationData.DEFAULT_PART_PAGE_LIST.get(0), 0, PaginationData.DEFAULT_PART_PAGE_LIST);
        resultMap.put("paginationData", paginationData);
        resultMap.put("rosterShiftModelList", new ArrayList<>());
        RosterSumModel emptySumModel = new RosterSumModel();
        emptySumModel.setRosterSummaryList(new ArrayList<>(0));
        resultMap.put("rosterSum", emptySumModel);
        // Writing the paging back means the next search starts from page 1 with the default size,
        // not from the page that returned nothing.
        getPageCache().put("personRosterCurrentPage", String.valueOf(paginationData.getCurPage()));
        getPageCache().put("personRosterPageSize", String.valueOf(paginationData.getCurPartPage()));
    }

    /**
     * 从缓存中获取查询日期范围
     *
     * @return
     */
    private Tuple<Date, Date> getDateFromPageCache() {
        // Returns null when either date is null after parsing. A malformed string is logged and
        // rethrown as a KDException, so callers only check for null.
        Date startDate;
        Date endDate;
        try {
            startDate = HRDateTimeUtils.parseDate(getPageCache().get("datepickerstart"), "yyyy-MM-dd");
            endDate = HRDateTimeUtils.parseDate(getPageCache().get("datepickerend"), "yyyy-MM-dd");


            if (endDate == null || startDate == null) {
                // 未设定查询日期范围,返回null
                return null;
            }
        } catch (ParseException parseException) {
            LOG.error(parseException);
            throw new KDException(parseException, ErrorCode.of(
                    "500", "RosterPlugin", "wtc-wts-formplugin", "Date ParseException"));
        }
        return new Tuple<>(startDate, endDate);
    }

    /**
     * Reads the tab from the form parameter, not the page cache, and falls back to tabperson.
     * pageChange, beforeBindData and the search operations rely on this value.
     */
    private String getCurrentTab() {
        String currentTab = this.getView().getFormShowParameter().getCustomParam("currentTab");
        return HRStringUtils.isNotEmpty(currentTab) ? currentTab : "tabperson";
    }

    /**
     * Front-end control events are dispatched by name with a JSON string payload; unknown names
     * are ignored.
     */
    @Override
    public void customEvent(CustomEventArgs args) {
        String key = args.getEventName();
        String eventArgs = args.getEventArgs();
        switch (key) {
            case "save":
                this.saveRoster();
                break;
            case "dateChange":
                this.dateChange(eventArgs);
                break;
            case "pageChange":
                this.pageChange(eventArgs);
                break;
            case "changeShift":
                this.changeShift(eventArgs);
                break;
            case "getGridDataByFilter":
                this.getGridDataByFilter(eventArgs);
                break;
            case "viewShiftDetail":
                //查看班次详情
                RosterViewService.getInstance().viewShiftDetail(eventArgs, this.getView());
                break;
            default:
        }
    }

    /**
     * The column filter is merged into the cache first, so searchRoster sees it through
     * getAttFileQueryParam. The result is pushed as updatedata.
     */
    private void getGridDataByFilter(String eventArgs) {
        this.setGridDataFilter2Cache(eventArgs);
        Map<String, Object> resultMap = this.searchRoster();
        RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", resultMap);
    }

    /**
     * 根据filter 组合成完整的filterStr放于pageCache
     *
     * @param eventArgs filter的json字符串
     */
    private void setGridDataFilter2Cache(String eventArgs) {
        // The cache holds one filter per column, keyed by the first entry of fieldName. A payload
        // without a field name leaves the cache unchanged.
        AttFileFilterModel attFileFilterModel = JSON.parseObject(eventArgs, AttFileFilterModel.class);
        if (attFileFilterModel == null || attFileFilterModel.getFieldName() == null || attFileFilterModel.getFieldName().isEmpty()) {
            return;
        }
        String filterListStr = this.getPageCache().get("getGridDataByFilter");
        List<AttFileFilterModel> attFileFilterModels = StringUtils.isNotBlank(filterListStr) ? JSON.parseArray(filterListStr, AttFileFilterModel.class) : new ArrayList<>(1);
        // Merge rules: an unknown column with values is added, and a known column with values
        // replaces its entry. A known column with empty values is removed, and an unknown column
        // with empty values is ignored. Example: a cached dept filter followed by dept with no
        // values leaves an empty list.
        Map<String, AttFileFilterModel> map = new HashMap<>(16);
        attFileFilterModels.forEach(model -> map.put(model.getFieldName().get(0), model));
        String newFilterName = attFileFilterModel.getFieldName().get(0);
        AttFileFilterModel newFilterModel = map.get(newFilterName);
        if (newFilterModel == null) {
            //新增size>0||更新
            if (!CollectionUtils.isEmpty(attFileFilterModel.getValue())) {
                map.put(newFilterName, attFileFilterModel);
            }
        } else {
            if (!CollectionUtils.isEmpty(attFileFilterModel.getValue())) {
                map.put(newFilterName, attFileFilterModel);
            } else {
                map.remove(newFilterName);
            }
        }
        // The merged list is stored back as JSON, in HashMap order rather than the order in which
        // columns were filtered.
        attFileFilterModels = new ArrayList<>(map.values());
        filterListStr = JSON.toJSONString(attFileFilterModels);
        this.getPageCache().put("getGridDataByFilter", filterListStr);
    }

    /**
     * Turns the cached column filters into one QFilter on wtp_attfilebase. Returns null when
     * nothing was ever cached or the cached list is empty.
     */
    private QFilter convertGridDataQFilter() {
        String filterListStr = this.getPageCache().get("getGridDataByFilter");
        if (filterListStr == null) {
            return null;
        }
        LOG.info("convertGridDataQFilter.str:{}", filterListStr);
        List<Map<String, List<Object>>> maps = SerializationUtils.fromJsonString(filterListStr, List.class);
        if (CollectionUtils.isEmpty(maps)) {
            return null;
        }
        MainEntityType attFileEntityType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
        FilterObject filterObject = new FilterObject(attFileEntityType);
        // Front-end names use underscores in place of property path dots, so adminorg_name becomes
        // adminorg.name. The name is rewritten inside the list itself, so setSchemeSetting below
        // also sees the dotted form. Names that FilterField.create cannot resolve are not
        // registered as fields.
        for (Map<String, List<Object>> map : maps) {
            List<Object> fieldNameList = map.get("FieldName");
            if (WTCCollections.isNotEmpty(fieldNameList)) {
                String fieldName = fieldNameList.get(0).toString();
                fieldNameList.set(0, fieldName.replace('_', '.'));
                FilterField filterField = FilterField.create(attFileEntityType, fieldNameList.get(0).toString());
                if (filterField != null) {
                    filterObject.addField(filterField);
                }
            }
        }
        // FilterBuilder combines the registered fields with the scheme values from the same maps
        // into one QFilter.
        FilterBuilder filterBuilder = new FilterBuilder(attFileEntityType, filterObject);
        filterBuilder.setSchemeSetting(maps, true);
        filterBuilder.buildFilter();
        return filterBuilder.getQFilter();
    }

    /**
     * All op types gathered by tempOperate are checked together; any non-empty message blocks the
     * whole save.
     */
    private void saveRoster() {
        //操作权限校验
        String result = RosterService.getInstance().hasOpPerms(this.getView().getFormShowParameter(), this.getPageCache().get("opTypeStr"));
        if (HRStringUtils.isNotEmpty(result)) {
            this.getView().showErrorNotification(result);
            return;
        }
        // The loading mask is hidden in finally, so it disappears even when saveRosterData throws.
        // A successful save runs the refresh operation, which afterDoOperation turns into a reload
        // that also disables restore.
        this.getView().showLoading(new LocaleString(RosterKDString.TIP_WAITTING.loadKDString()));
        try {
            boolean isSuccess = RosterViewService.getInstance().saveRosterData(this);
            if (isSuccess) {
                // 保存成功后刷新面板
                this.getView().invokeOperation("refresh");
            }
        } finally {
            this.getView().hideLoading();
        }

    }


    /**
     * 切换班次中转方法
     *
     * @param eventArgs
     */
    private void changeShift(String eventArgs) {
        // The first cell's opType decides both the permission check and the branch for the whole
        // batch of cells.
        List<ChangeShiftVO> changeShiftArr = JSON.parseArray(eventArgs, ChangeShiftVO.class);
        if (CollectionUtils.isEmpty(changeShiftArr)) {
            return;
        }
        // The raw payload is logged only for single-cell edits, which keeps batch payloads out of
        // the log.
        if (LOG.isInfoEnabled() && changeShiftArr.size() == 1) {
            LOG.info("RosterPlugin.changeShift changeShiftArr:{}", eventArgs);
        }
        ChangeShiftVO vo = changeShiftArr.get(0);
        String opType = vo.getOpType();//获取操作类型
        RosterPermVo rosterPermVo = RosterService.getInstance().hasSpecPerm(this.getView().getFormShowParameter(), opType);
        if (!rosterPermVo.isHasPerm()) {
            this.getView().showErrorNotification(rosterPermVo.getMsg());
            return;
        }

        //批量点击操作模块
        if ("8".equals(opType)) {
            //打开日期类型选择列表
            getPageCache().putBigObject(RosterButtonPermEnum.CHANGEDATETYPE.getButtonName(), eventArgs);
            // Type 8 parks the selected cells under the CHANGEDATETYPE button name and opens the
            // date type list; the choice arrives later in closedCallBack. cancelUpdate is pushed
            // right away, before any type is picked.
            openDateTypeF7();
            RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
        } else if (StringUtils.equalsAny(opType, "5", "6")) {
            // Types 5 and 6 are handled by BatchRosterViewService at once instead of being cached.
            // Success reloads the grid, failure pushes cancelUpdate.
            boolean isSuccess = BatchRosterViewService.getInstance().batchOperate(opType, vo.getType(), changeShiftArr, this.getView());
            if (isSuccess) {
                this.refresh();
            } else {
                RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
            }
        } else {
            // Every other type is only cached as an unsaved edit until saveRoster runs.
            tempOperate(changeShiftArr, vo, opType);
        }
    }


    /**
     * Lists date types whose status is C and which are enabled, excluding the holiday date
     * property and the special rest type. The close callback carries the CHANGEDATETYPE button
     * name as its action id.
     */
    private void openDateTypeF7() {
        ListShowParameter showParameter = ShowFormHelper.createShowListForm("wtbd_datetype", false);
        showParameter.setCloseCallBack(new CloseCallBack(this, RosterButtonPermEnum.CHANGEDATETYPE.getButtonName()));
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        QFilter statusEqual = new QFilter("status", "=", "C");
        statusEqual.and(new QFilter("enable", "=", "1"));
        statusEqual.and(new QFilter("dateproperty", "!=", Long.valueOf(DateAttribute.HOLIDAY.getId())));
        // 特殊等效日也不允许调整
        statusEqual.and(new QFilter("id", "!=", DateTypeEnum.REST_SPECIAL.getId()));
        listFilterParameter.setFilter(statusEqual);
        showParameter.setListFilterParameter(listFilterParameter);
        this.getView().showForm(showParameter);
    }

    /**
     * Appends the op type to opTypeStr, comma separated with repeats kept ("1" then "3" gives
     * "1,3"), so saveRoster can check every type used since the last save.
     */
    private void tempOperate(List<ChangeShiftVO> changeShiftArr, ChangeShiftVO vo, String opType) {
        String opTypeStr = this.getPageCache().get("opTypeStr");
        opTypeStr = HRStringUtils.isEmpty(opTypeStr) ? opType : opTypeStr + "," + opType;
        this.getPageCache().put("opTypeStr", opTypeStr);
        //2.操作权限前端处理,并返回前端进行比较
        Map<String, Object> resultMap = new HashMap<>(16);
        // The opPower reply tells the front end that the change was accepted.
        resultMap.put("power", true);
        resultMap.put("opType", opType);
        resultMap.put("timestamp", System.currentTimeMillis());

        //4.组装属性，返回前端
        IPageCache pageCache = this.getPageCache();
        // Both unsaved maps are loaded from their JSON caches, or started empty, then updated and
        // written back. Edits therefore accumulate across events until a save or a search discards
        // them.
        Map<Long, RosterShiftModel> fileBoRosterMap;
        Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap;
        String catchPersonData = pageCache.get("catch_person_roster_save");
        if (HRStringUtils.isEmpty(catchPersonData)) {
            fileBoRosterMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            fileBoRosterMap = JSON.parseObject(catchPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {
            });
        }
        // For types 1, 3 and 4 on the person tab, handleAdjChangeShiftArr processes the cells
        // against the cached person map. Each cell's resulting date type is sent back as
        // opDateType, in cell order.
        if (StringUtils.equalsAny(opType, "1", "3", "4")
                && "tabperson".equals(vo.getType())) {
            BatchRosterViewService.getInstance().handleAdjChangeShiftArr(changeShiftArr, fileBoRosterMap);
            //返回前端调整后的日期类型
            resultMap.put("opDateType", changeShiftArr.stream().map(csvo -> csvo.getRosterInfoModel().getDateType()).collect(Collectors.toList()));

        }
        RosterViewService.getInstance().setCustomData(this.getView(), "opPower", resultMap);
        String catchAdminOrgData = pageCache.get("catch_adminorg_roster_save");
        if (HRStringUtils.isEmpty(catchAdminOrgData)) {
            adminOrgRosterModelMap = Maps.newHashMapWithExpectedSize(16);
        } else {
            adminOrgRosterModelMap = JSON.parseObject(catchAdminOrgData, new TypeReference<Map<Long, RosterAdminOrgModel>>() {
            });
        }
        // Cells without roster info are skipped. The rest are filed under the person or admin org
        // map according to their type; any other type is ignored.
        for (ChangeShiftVO changeShiftVo : changeShiftArr) {
            RosterInfoModel rosterInfoModel = changeShiftVo.rosterInfoModel;
            if (rosterInfoModel == null) {
                continue;
            }
            String dateKey = WTCDateUtils.date2Str(rosterInfoModel.getRosterDate(), "yyyy-MM-dd");
            //人员维度
            if ("tabperson".equals(changeShiftVo.type)) {
                this.cachePersonRosterData(fileBoRosterMap, changeShiftVo, rosterInfoModel, dateKey);
            } else if ("taborg".equals(changeShiftVo.type)) {
                //行政组织维度
                this.cacheAdminOrgRosterData(adminOrgRosterModelMap, changeShiftVo, rosterInfoModel, dateKey);
            }
        }
        // An empty map is not written, so an existing cache entry is kept rather than cleared.
        if (!CollectionUtils.isEmpty(fileBoRosterMap)) {
            pageCache.put("catch_person_roster_save", JSON.toJSONString(fileBoRosterMap));
        }
        if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
            pageCache.put("catch_adminorg_roster_save", JSON.toJSONString(adminOrgRosterModelMap));
        }
        // restore becomes clickable once either cache holds unsaved edits; search, restore and
        // refresh disable it again.
        if (HRStringUtils.isNotEmpty(pageCache.get("catch_person_roster_save")) || HRStringUtils.isNotEmpty(pageCache.get("catch_adminorg_roster_save"))) {
            this.getView().setEnable(Boolean.TRUE, "restore");
        }
    }

    /**
     * 缓存人员维度排班实体
     *
     * @param fileBoRosterMap
     * @param changeShiftVo
     * @param rosterInfoModel
     * @param dateKey
     */
    private void cachePersonRosterData(Map<Long, RosterShiftModel> fileBoRosterMap,
                                       ChangeShiftVO changeShiftVo, RosterInfoModel rosterInfoModel, String dateKey) {
        // The attendance file id is the map key, and Long.parseLong throws on a missing or
        // non-numeric id. A file seen for the first time gets a new shift model holding only its
        // id and person id. Later edits for the same file reuse that model.
        String attFileId = changeShiftVo.attFileId;
        String attPersonId = changeShiftVo.attPersonId;
        long attFileLongId = Long.parseLong(attFileId);
        RosterShiftModel rosterShiftModel = fileBoRosterMap.get(attFileLongId);
        if (rosterShiftModel != null) {
            setRosterInfoModel(rosterInfoModel, rosterShiftModel, dateKey);
        } else {
            //缓存不存在，新增
            RosterPersonModel rosterPersonModel = new RosterPersonModel();
            rosterPersonModel.setId(attFileId);
            rosterPersonModel.setAttPersonId(attPersonId);
            rosterShiftModel = new RosterShiftModel(rosterPersonModel);
            setRosterInfoModel(rosterInfoModel, rosterShiftModel, dateKey);
            fileBoRosterMap.put(attFileLongId, rosterShiftModel);
        }
    }

    /**
     * 缓存组织维度排班实体
     *
     * @param adminOrgRosterModelMap
     * @param changeShiftVo
     * @param rosterInfoModel
     * @param dateKey
     */
    private void cacheAdminOrgRosterData(Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap,
                                         ChangeShiftVO changeShiftVo, RosterInfoModel rosterInfoModel, String dateKey) {
        // Same merge as for persons, with one date-keyed list per admin org. A date already
        // present is replaced and the list is rebuilt from the map; a new date is appended. A new
        // org starts with a list holding just this cell.
        String adminOrgId = changeShiftVo.adminOrgId;
        long adminOrgLongId = Long.parseLong(adminOrgId);
        RosterAdminOrgModel rosterAdminOrgModel = adminOrgRosterModelMap.get(adminOrgLongId);
        if (rosterAdminOrgModel != null) {
            List<RosterInfoModel> adminOrgRosterList = rosterAdminOrgModel.getAdminOrgRosterList();
            Map<String, RosterInfoModel> adminOrgRosterInfoMap = adminOrgRosterList.stream()
                    .collect(Collectors.toMap(info -> WTCDateUtils.date2Str(info.getRosterDate(), "yyyy-MM-dd"),
                            Function.identity(), (o1, o2) -> o2));
            if (adminOrgRosterInfoMap.containsKey(dateKey)) {
                adminOrgRosterInfoMap.put(dateKey, rosterInfoModel);
                rosterAdminOrgModel.setAdminOrgRosterList(new ArrayList<>(adminOrgRosterInfoMap.values()));
            } else {
                adminOrgRosterList.add(rosterInfoModel);
            }
        } else {
            rosterAdminOrgModel = new RosterAdminOrgModel(adminOrgId, Lists.newArrayListWithExpectedSize(16));
            rosterAdminOrgModel.getAdminOrgRosterList().add(rosterInfoModel);
            adminOrgRosterModelMap.put(adminOrgLongId, rosterAdminOrgModel);
        }
    }

    /**
     * 把排班信息关联到排班实体中
     *
     * @param rosterInfoModel
     * @param rosterShiftModel
     * @param dateKey
     */
    private void setRosterInfoModel(RosterInfoModel rosterInfoModel, RosterShiftModel rosterShiftModel, String dateKey) {
        // Only actual and plan roster types are merged; a cell with any other type is not stored
        // in the person model.
        String rosterType = rosterInfoModel.getRosterType();
        if (RosterTypeEnum.ACTUAL.getValue().equals(rosterType)) {
            this.handlePersonOneRosterInfo(rosterInfoModel, rosterShiftModel, dateKey, RosterTypeEnum.ACTUAL);
        } else if (RosterTypeEnum.PLAN.getValue().equals(rosterType)) {
            this.handlePersonOneRosterInfo(rosterInfoModel, rosterShiftModel, dateKey, RosterTypeEnum.PLAN);
        }
    }

    /**
     * 处理人员的单一排班班次
     *
     * @param rosterInfoModel
     * @param rosterShiftModel
     * @param dateKey
     * @param rosterTypeEnum
     */
    private void handlePersonOneRosterInfo(RosterInfoModel rosterInfoModel, RosterShiftModel rosterShiftModel, String dateKey, RosterTypeEnum rosterTypeEnum) {
        // Plan cells go to the plan list and all others to the real list. A day is identified by
        // its yyyy-MM-dd date. If the list already has that day, the cell replaces it and the list
        // is rebuilt from the map; otherwise the cell is appended. Duplicate days collapse to the
        // later one when the map is built.
        List<RosterInfoModel> rosterInfoModels;
        if (RosterTypeEnum.PLAN == rosterTypeEnum) {
            rosterInfoModels = rosterShiftModel.getPlanRosterList();
        } else {
            rosterInfoModels = rosterShiftModel.getRealRosterList();
        }

        Map<String, RosterInfoModel> dateRosterMap = rosterInfoModels.stream()
                .collect(Collectors.toMap(info -> WTCDateUtils.date2Str(info.getRosterDate(), "yyyy-MM-dd"),
                        Function.identity(), (o1, o2) -> o2));
        if (dateRosterMap.containsKey(dateKey)) {
            dateRosterMap.put(dateKey, rosterInfoModel);
            if (RosterTypeEnum.PLAN == rosterTypeEnum) {
                rosterShiftModel.setPlanRosterList(new ArrayList<>(dateRosterMap.values()));
            } else {
                rosterShiftModel.setRealRosterList(new ArrayList<>(dateRosterMap.values()));
            }
        } else {
            rosterInfoModels.add(rosterInfoModel);
        }
    }


    /**
     * 翻页事件
     *
     * @param eventArgs
     */
    private void pageChange(String eventArgs) {

        // On the person tab with unsaved person edits, nothing changes until the user confirms.
        // The original payload travels with the confirm so that confirmCallBack can replay it.
        PageChangeDto pageChangeDto = JSON.parseObject(eventArgs, PageChangeDto.class);
        if (LOG.isDebugEnabled()) {
            LOG.debug("RosterPlugin.pageChange: pageChangeDto:{}", JSON.toJSONString(pageChangeDto));
        }
        IPageCache pageCache = this.getPageCache();
        String currentTab = getCurrentTab();
        if ("tabperson".equalsIgnoreCase(currentTab)) {
            String catchPersonData = pageCache.get("catch_person_roster_save");
            Map<Long, RosterShiftModel> fileBoRosterMap = JSON.parseObject(catchPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {
            });
            // With no unsaved edits, the new person page and size are stored and the org
            // drill-down keys are cleared.
            if (fileBoRosterMap == null || fileBoRosterMap.isEmpty()) {
                pageCache.put("personRosterCurrentPage", String.valueOf(pageChangeDto.getCurPage()));
                pageCache.put("personRosterPageSize", String.valueOf(pageChangeDto.getCurPartPage()));
                pageCache.remove("orgPersonRosterCurrentPage");
                pageCache.remove("orgPersonRosterPageSize");
                pageCache.remove("groupId");
            } else {
                String msg = ResManager.loadKDString("未保存的排班数据将被清空，是否继续?",
                        "RosterPlugin_11", "wtc-wts-formplugin", new Object[0]);
                MessageBoxOptions yesNo = MessageBoxOptions.YesNo;
                ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("pageChange", this);
                this.getView().showConfirm(msg, null, yesNo, ConfirmTypes.Default, confirmCallBackListener, null, eventArgs);
                return;
            }
        } else {
            // On other tabs, person paging is cleared and org paging is stored, with a page size
            // of 0 meaning 20. groupId is set again only when the payload carries one; otherwise
            // the search lists orgs.
            pageCache.remove("personRosterCurrentPage");
            pageCache.remove("personRosterPageSize");
            pageCache.remove("groupId");
            pageCache.put("orgPersonRosterCurrentPage", String.valueOf(pageChangeDto.getCurPage()));
            pageCache.put("orgPersonRosterPageSize", String.valueOf(pageChangeDto.getCurPartPage() == 0 ?
                    20 : pageChangeDto.getCurPartPage()));
            if (pageChangeDto.getGroupId() != null) {
                pageCache.put("groupId", String.valueOf(pageChangeDto.getGroupId()));
            }
        }
        // The cached tab is synced with the form parameter so that searchRoster takes the same
        // branch.
        pageCache.put("currentTab", getCurrentTab());
        // 发出查询事件查询下一页排班数据
        Map<String, Object> resultMap = this.searchRoster();
        // Person pages replace the grid through updatedata; org drill-down pages use
        // onloadOrgPersonRoster.
        RosterViewService.getInstance().setCustomData(this.getView(),
                "tabperson".equalsIgnoreCase(currentTab) ? "updatedata" : "onloadOrgPersonRoster", resultMap);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Yes discards only the unsaved person edits and reruns the page or date change with the
        // payload carried as the custom value. Because the cache is now empty, the rerun goes
        // ahead. No pushes cancelUpdate and changes nothing else.
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if ("pageChange".equals(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                this.getPageCache().remove("catch_person_roster_save");
                pageChange(messageBoxClosedEvent.getCustomVaule());
            } else {
                RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
            }
        } else if ("dateChange".equalsIgnoreCase(callBackId)) {
            if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                this.getPageCache().remove("catch_person_roster_save");
                dateChange(messageBoxClosedEvent.getCustomVaule());
            } else {
                RosterViewService.getInstance().setCustomData(this.getView(), "cancelUpdate", Maps.newHashMap());
            }
        }
    }

    /**
     * 日期切换
     *
     * @param eventArgs 前端传输过来的日期
     */
    private void dateChange(String eventArgs) {
        // Applies the same guard as pageChange: unsaved person edits force a confirmation first.
        IPageCache pageCache = this.getPageCache();
        String catchPersonData = pageCache.get("catch_person_roster_save");
        Map<Long, RosterShiftModel> fileBoRosterMap = JSON.parseObject(catchPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {
        });
        if (fileBoRosterMap == null || fileBoRosterMap.isEmpty()) {
            //前端传过来数据类型为jsonArray
            JSONArray jsonArray = JSON.parseArray(eventArgs);
            // The payload is a two-element JSON array read as dates. The dates are cached before
            // the range check, so a range over the limit is still stored and later searches report
            // it again.
            Date startDate = jsonArray.getDate(0);
            Date endDate = jsonArray.getDate(1);
            //1.  将日期信息放入页面缓存
            pageCache.put("datepickerstart", HRDateTimeUtils.format(startDate, "yyyy-MM-dd"));
            pageCache.put("datepickerend", HRDateTimeUtils.format(endDate, "yyyy-MM-dd"));

            //2.校验日期范围的月数是否超限
            if (endDate != null && startDate != null) {
                // The grid is reloaded only when both dates are set and the range is within the
                // limit. On the org tab, groupId is cleared so the new range lists orgs again.
                long diff = HRDateTimeUtils.dateDiff("m", startDate, endDate);
                if (diff > ROSTER_VIEW_MAX_DATE_RANGE) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                            "所选择的日期范围应小于或等于%1$s个月。",
                            "RosterPlugin_2", "wtc-wts-formplugin", new Object[0]),
                            ROSTER_VIEW_MAX_DATE_RANGE + 1));
                } else {
                    // 组织维度下，清空行政组织条件
                    if ("taborg".equalsIgnoreCase(pageCache.get("currentTab"))) {
                        pageCache.remove("groupId");
                    }
                    Map<String, Object> resultMap = this.searchRoster();
                    DatePickerModel datePickerModel = RosterControlService.getInstance().setDatePickerModel(startDate, endDate);
                    resultMap.put("datePicker", datePickerModel);
                    RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", resultMap);
                }
            }
        } else {
            String msg = ResManager.loadKDString("未保存的排班数据将被清空，是否继续?",
                    "RosterPlugin_11", "wtc-wts-formplugin", new Object[0]);
            MessageBoxOptions yesNo = MessageBoxOptions.YesNo;
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("dateChange", this);
            this.getView().showConfirm(msg, null, yesNo, ConfirmTypes.Default, confirmCallBackListener, null, eventArgs);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        // On every bind, restore starts disabled and the buttons are set for the current tab.
        super.beforeBindData(eventObject);
        this.getView().setEnable(Boolean.FALSE, "restore");
        this.tabSelect(this.getCurrentTab());
        if (!isInit) {
            refresh();
        }

    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only the roster table export is checked here; cancelling the args stops the operation.
        FormOperate source = (FormOperate) args.getSource();
        if ("exportrostertable".equals(source.getOperateKey())) {
            handleExportTable(args);
        }
    }

    /**
     * The day count is inclusive: with daysBetween giving 30 for the 1st to the 31st, days is 31.
     * A range longer than the configured maximum cancels the export with a tip.
     */
    private void handleExportTable(BeforeDoOperationEventArgs args) {
        Tuple<Date, Date> dateRanges = getDateFromPageCache();
        if (dateRanges != null && dateRanges.item1 != null && dateRanges.item2 != null) {
            int days = WTCDateUtils.daysBetween(dateRanges.item1, dateRanges.item2) + 1;
            int exportMaxDate = RosterService.getInstance().getExportMaxDate();
            if (days > exportMaxDate) {
                getView().showTipNotification(RosterConst.ROSTER_EXPORT_MESSAGE.loadKDString(exportMaxDate));
                args.setCancel(true);
                return;
            }
        }
        // 导出需要对当前视图内以及数据权限内的人员，读取并缓存
        AttFileF7QueryParam attFileQueryParam = this.getAttFileQueryParam(0L);
        attFileQueryParam.setProperties("id,boid");
        List<DynamicObject> attFiles;
        // The bo data rule uses the plain query, otherwise the custom-permission query, matching
        // getPermAttFileArr.
        if (isDataRuleByBo()) {
            attFiles = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        } else {
            attFiles = AttFileQueryServiceImpl.getInstance().queryAttFilesByCustomAuth(attFileQueryParam);
        }
        if (WTCCollections.isNotEmpty(attFiles)) {
            // Distinct boids of every file matching the current filters, not only the visible
            // page, are cached as JSON under exportrostertable. No matching files cancels the
            // export.
            List<Long> attFileBoIds = attFiles.stream().map(dy -> dy.getLong("boid")).distinct().collect(Collectors.toList());
            getPageCache().put("exportrostertable", SerializationUtils.toJsonString(attFileBoIds));
        } else {
            getView().showTipNotification(RosterConst.ROSTER_EXPORT_EMPTY_MESSAGE.loadKDString());
            args.setCancel(true);
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A missing or failed operation result does nothing.
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        String caption;
        switch (operateKey) {
            // Most buttons open a modal child form through showFormShowParameter, with person or
            // org as the roster target. The operation key becomes the callback action id, so
            // closedCallBack knows what to refresh.
            case "copypersonroster":
                this.showFormShowParameter("person", "copypersonroster", "wts_copyroster", null);
                break;
            case "copyorgroster":
                this.showFormShowParameter("org", "copyorgroster", "wts_copyorgroster", null);
                break;
            case "syncplanroster":
                this.showFormShowParameter("person", "syncplanroster", "wts_syncplanroster", null);
                break;
            case "lockpersonroster":
                this.showFormShowParameter("person", "lockpersonroster", "wts_lockpersonroster", null);
                break;
            case "lockorgroster":
                caption = ResManager.loadKDString("锁定行政组织排班", "RosterPlugin_6", "wtc-wts-formplugin", new Object[0]);
                this.showFormShowParameter("org", "lockorgroster", "wts_lockorgroster", caption);
                break;
            case "unlockpersonroster":
                this.showFormShowParameter("person", "unlockpersonroster", "wts_unlockpersonroster", null);
                break;
            case "unlockorgroster":
                caption = ResManager.loadKDString("解锁行政组织排班", "RosterPlugin_7", "wtc-wts-formplugin", new Object[0]);
                this.showFormShowParameter("org", "unlockorgroster", "wts_unlockorgroster", caption);
                break;
            case "completepersonroster":
                this.showFormShowParameter("person", "completepersonroster", "wts_completepersonroster", null);
                break;
            case "completeorgroster":
                this.showFormShowParameter("org", "completeorgroster", "wts_completeorgroster", null);
                break;
            // saveroster only pushes a save signal to the control; the actual save runs in
            // saveRoster, which customEvent calls for the save event.
            case "saveroster":
                RosterViewService.getInstance().setCustomData(this.getView(), "save", "save");
                break;
            case "cyclepersonroster":
                this.showFormShowParameter("person", "cyclepersonroster", "wts_cycleroster", null);
                break;
            case "viewlog":
                this.viewLog();
                break;
            // restore and search both restart the current tab from page 1 with no drill-down org.
            // On the person tab, the search also drops unsaved person edits, which is how restore
            // discards them.
            case "restore":
            case "search":
                this.getPageCache().remove("groupId");
                this.resetPageCacheForPagination(this.getCurrentTab());
                Map<String, Object> resultMap = this.searchRoster();
                RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", resultMap);
                this.getView().setEnable(Boolean.FALSE, "restore");
                break;
            // Unlike search, refresh also drops cached_shift_model_list and reloads the shift
            // group info, while keeping the cached paging.
            case "refresh":
                this.getView().setEnable(Boolean.FALSE, "restore");
                this.getPageCache().remove("groupId");
                this.getPageCache().remove("cached_shift_model_list");
                Map<String, Object> rosterData = this.searchRoster();
                RosterViewService.getInstance().handleShiftGrpInfo(rosterData, getView());
                RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", rosterData);
                break;
            case "importroster":
                this.openImportExPortView(true);
                break;
            case "exportroster":
                this.openImportExPortView(false);
                break;
            case "datetypeadjust":
                this.showFormShowParameter("person", "datetypeadjust", "wts_rosterdatetypeadj", null);
                break;
            // initdata loads the board for the first time; initPage ignores repeat calls.
            case "initdata":
                initPage();
                break;
            default:
        }

    }

    /**
     * Opens the person roster list in a new main tab with isImport and the current filters
     * serialized as JSON, so the import or export page works on the same people and dates.
     */
    private void openImportExPortView(boolean isImport) {


        Map<String, Object>  customParams = new HashMap<>(4);
        customParams.put("isImport",isImport);
        customParams.put("filters", JSON.toJSONString(this.getRosterQFilter()));
        customParams.put("isInit","isInit");

        ListShowParameter parameter =new ListShowParameter();

        // The list form id from the form config is used only when one is set.
        FormConfig formConfig = FormMetadataCache.getListFormConfig("wts_personroster");
        if (formConfig != null && HRStringUtils.isNotEmpty(formConfig.getListFormId())) {
            parameter.setFormId(formConfig.getListFormId());
        }
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.setBillFormId("wts_personroster");
        parameter.setCustomParams(customParams);
        if (isImport){
            parameter.setCaption(RosterConst.ROSTER_IMPORT_TITLE.loadKDString());
        }else {
            parameter.setCaption(RosterConst.ROSTER_EXPORT_TITLE.loadKDString());
        }

        PageCache pageCache = new PageCache(parameter.getPageId());
        pageCache.put("isInit","isInit");

        this.getView().showForm(parameter);
    }

    /**
     * Gathers everything that narrows the board into one model for the import or export page:
     * column filters, search filter, picked files, date range and the plan-roster checkbox.
     */
    private RosterFilterModel getRosterQFilter() {
        RosterFilterModel filterModel = new RosterFilterModel();
        String attFileQFilterStr = getPageCache().get("cache_person_qfilter");
        String orgIdStr = getPageCache().get("groupId");
        // A missing groupId is treated as 0, which means no org is drilled into.
        long orgId = orgIdStr == null ? 0L : Long.parseLong(orgIdStr);
        boolean orgIdIsNull = orgId == 0;
        // 表格列过滤条件
        QFilter gridDataQFilter = this.convertGridDataQFilter();
        if (gridDataQFilter != null) {
            filterModel.setGridDataByFilter(gridDataQFilter.toSerializedString());
        }

        //未选择行政组织时，把过滤框的过滤项传递给下个界面
        if (orgIdIsNull && HRStringUtils.isNotEmpty(attFileQFilterStr)) {
            // The search filter is passed on only when no org is drilled into.
            filterModel.setFilterParam(attFileQFilterStr);
        }
        //选择框选择参数 selectedattfilebase
        String attFileListStr = getPageCache().get("selectedattfilebase");
        if (HRStringUtils.isNotEmpty(attFileListStr)) {
            // The comma list from afterF7Select becomes a set of boids, while selectFileVIds below
            // carries the picked rows' base data ids.
            Set<Long> selectedBoIds = Arrays.stream(attFileListStr.split(",")).map(Long::valueOf).collect(Collectors.toSet());
            filterModel.setSelectPersons(selectedBoIds);
        }
        //选择框 searchattfilebase
        DynamicObjectCollection selectedFileDys = this.getModel().getDataEntity().getDynamicObjectCollection("searchattfilebase");
        if (selectedFileDys != null) {
            filterModel.setSelectFileVIds(selectedFileDys.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList()));
        }
        //日期范围
        Tuple<Date, Date> dateTuple = getDateFromPageCache();
        if (dateTuple != null && dateTuple.item1 != null && dateTuple.item2 != null) {
            filterModel.setStartDate(dateTuple.item1);
            filterModel.setEndDate(dateTuple.item2);
        }
        boolean isNeedPlanRoster = this.getModel().getDataEntity().getBoolean("checkboxplan");
        filterModel.setNeedPlanRoster(isNeedPlanRoster);

        return filterModel;
    }

    @Override
    public void closedCallBack(final ClosedCallBackEvent event) {
        // Person lock, unlock and completion return a RosterValidateResult from their child form.
        super.closedCallBack(event);
        final String actionId = event.getActionId();
        Object returnData = event.getReturnData();
        if (StringUtils.equalsAny(actionId, "lockpersonroster", "unlockpersonroster", "completepersonroster")
                && returnData instanceof RosterValidateResult) {
            RosterValidateResult result = (RosterValidateResult) returnData;
            // Lock or unlock with at least one success and no failures or warnings only shows a
            // toast and reloads. Completion always opens the result popup.
            if (StringUtils.equalsAny(actionId, "lockpersonroster", "unlockpersonroster") &&
                    WTCCollections.isNotEmpty(result.getSuccessList())
                    && result.getFailList().isEmpty()
                    && result.getWarnList().isEmpty()) {
                // 只有成功则直接提示
                if ("lockpersonroster".equals(actionId)) {
                    getView().showSuccessNotification(ResManager.loadKDString("锁定成功。", "RosterBatchOperatePlugin_0", "wtc-wts-formplugin", new Object[0]));
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString("解锁成功。", "RosterBatchOperatePlugin_1", "wtc-wts-formplugin", new Object[0]));
                }
                this.refresh();
                return;
            }
            // 反馈
            FormShowParameter rosterOpResultPopParams = RosterLogService.getInstance()
                    .getRosterBatchOperateResultPopParams(result, actionId, RosterConst.NO_IGNORE_MSG_TYPE_SET_FOR_LOCK);
            // The popup closes back into this method with the same action id. When its return
            // value is not a RosterValidateResult, the switch below reloads the grid.
            rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(this, actionId));
            getView().showForm(rosterOpResultPopParams);
            return;

        } else if (StringUtils.equalsAny(actionId, "lockorgroster", "unlockorgroster")
                && returnData instanceof RosterValidateResult) {
            // Org lock and unlock follow the same rule, using the default message filter for the
            // popup.
            RosterValidateResult result = (RosterValidateResult) returnData;
            if (WTCCollections.isNotEmpty(result.getSuccessList())
                    && result.getFailList().isEmpty()
                    && result.getWarnList().isEmpty()) {
                // 只有成功则直接提示
                if ("lockorgroster".equals(actionId)) {
                    getView().showSuccessNotification(ResManager.loadKDString("锁定成功。", "RosterBatchOperatePlugin_0", "wtc-wts-formplugin", new Object[0]));
                } else {
                    getView().showSuccessNotification(ResManager.loadKDString("解锁成功。", "RosterBatchOperatePlugin_1", "wtc-wts-formplugin", new Object[0]));
                }
                this.refresh();
                return;
            }
            // 反馈
            FormShowParameter rosterOpResultPopParams = RosterLogService.getInstance().getRosterBatchOperateResultPopParams(result, actionId);
            rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(this, actionId));
            getView().showForm(rosterOpResultPopParams);
            return;
        }
        // 刷新当前的排班看板界面的排班数据
        switch (actionId) {
            // Child forms that change roster data reload the grid when they close.
            case "copypersonroster":
            case "copyorgroster":
            case "lockpersonroster":
            case "lockorgroster":
            case "unlockpersonroster":
            case "unlockorgroster":
            case "completepersonroster":
            case "completeorgroster":
            case "cyclepersonroster":
            case "syncplanroster":
            case "datetypeadjust":
            case "refresh":
                refresh();
                break;
            case "taskclosecallback":
                if (event.getReturnData() != null) {
                    RosterViewService.getInstance().showTaskResultPop(this, event);
                }
                break;
            // Confirmation for saving unsaved org edits arrives under the cache key name; any
            // non-null return value counts as confirmation.
            case "catch_adminorg_roster_save":
                saveAdminOrgDataAfterConfirm(returnData);
                break;
            case "changeDateType":
                // For the type 8 batch, the first selected date type id and the cells parked by
                // changeShift go to changeDateType. The result popup closes with refresh, which
                // reloads the grid. Closing the list without a selection does nothing.
                if (event.getReturnData() instanceof ListSelectedRowCollection && !((ListSelectedRowCollection) event.getReturnData()).isEmpty()) {
                    Object dateTypeId = ((ListSelectedRowCollection) event.getReturnData()).get(0).getPrimaryKeyValue();
                    String cellStr = getPageCache().getBigObject(RosterButtonPermEnum.CHANGEDATETYPE.getButtonName());
                    List<ChangeShiftVO> changeShiftVOList = SerializationUtils.fromJsonStringToList(cellStr, ChangeShiftVO.class);

                    RosterValidateResult rosterValidateResult = BatchRosterViewService.getInstance().changeDateType(changeShiftVOList, (Long) dateTypeId, getView());

                    FormShowParameter resultPageParams = RosterLogService.getInstance()
                            .getRosterBatchOperateResultPopParams(rosterValidateResult,
                                    RosterBatchOpTypeEnum.DATETYPE_ADJUST.CODE, null);
                    resultPageParams.setCloseCallBack(new CloseCallBack(this, "refresh"));
                    getView().showForm(resultPageParams);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops the drill-down org and reloads the current tab, keeping the cached paging.
     */
    private void refresh() {
        getPageCache().remove("groupId");
        Map<String, Object> rosterData = this.searchRoster();
        RosterViewService.getInstance().setCustomData(this.getView(), "updatedata", rosterData);
    }

    /**
     * Unsaved org edits are saved as a batch admin-org roster. The cache is cleared only when a
     * non-zero log id comes back, and the grid reloads either way.
     */
    private void saveAdminOrgDataAfterConfirm(Object returnData) {
        if (returnData != null) {
            String catchAdminOrgData = this.getPageCache().get("catch_adminorg_roster_save");
            Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap = JSON.parseObject(catchAdminOrgData, new TypeReference<Map<Long, RosterAdminOrgModel>>() {
            });
            if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
                long logId = BatchRosterViewService.getInstance().saveAdminOrgRosterData(new ArrayList<>(adminOrgRosterModelMap.values()),
                        RosterOpTypeEnum.BATCH_ROSTER_ADMINORG, this, true);
                if (logId != 0L) {
                    getPageCache().remove("catch_adminorg_roster_save");
                }
                this.refresh(); //没有日志，也刷新页面
            }
        }
    }

    /**
     * The page id combines the log form id with this board's page id.
     */
    private void viewLog() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setPageId("wts_rosterlog" + getView().getPageId());
        listShowParameter.setBillFormId("wts_rosterlog");
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(listShowParameter);
    }

    /**
     * Child forms receive the parent page id, the cached search_orgs and the roster target.
     * Closing them calls closedCallBack with actionId.
     */
    public void showFormShowParameter(String rosterTarget, String actionId, String formId, String caption) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // 1.设置打开风格
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setParentPageId(getView().getPageId());
        formShowParameter.setFormId(formId);
        formShowParameter.setCustomParam("search_orgs", getPageCache().get("search_orgs"));
        formShowParameter.setCustomParam("rostertarget", rosterTarget);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, actionId));
        if (HRStringUtils.isNotEmpty(caption)) {
            formShowParameter.setCaption(caption);
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * 根据筛选条件获取有权限的考勤档案
     */
    private Page<DynamicObject> getPermAttFileArr(Long orgId, int currentPage, int pageSize) {
        // currentPage is zero-based here. Without the bo data rule, queryAttFileF7WithPerm applies
        // custom permissions; with it, the plain paged query is used.
        AttFileF7QueryParam attFileQueryParam = this.getAttFileQueryParam(orgId);
        // 分页查询，返回当前页允许的数据
        if (!isDataRuleByBo()) {
            // 自定义权限
            return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileQueryParam, currentPage, pageSize);
        }
        return AttFileQueryServiceImpl.getInstance().queryAttFile(attFileQueryParam, currentPage, pageSize);
    }

    /**
     * Only the exact custom parameter value "bo" selects the bo data rule.
     */
    private boolean isDataRuleByBo() {
        Object dataRuleWay = this.getView().getFormShowParameter().getCustomParam("dataRuleWay");
        return "bo".equals(dataRuleWay);
    }

    /**
     * 获取查询考勤档案参数
     *
     * @param orgId
     * @return
     */
    private AttFileF7QueryParam getAttFileQueryParam(Long orgId) {
        // Layers filters onto one QFilter: cached person filter, picked boids, roster file rights,
        // column filters and a custom filter. Org auth checking is switched off. A non-zero org id
        // restricts the query to files of that affiliate admin org.
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setOrgAuthCheck(false);
        if (orgId != null && orgId != 0L) {
            attFileQueryParam.setAffiliateAdminOrgId(orgId);
        }
        String attFileQFilterStr = getPageCache().get("cache_person_qfilter");
        QFilter attFileQFilter = null;
        if (HRStringUtils.isNotEmpty(attFileQFilterStr)) {
            attFileQFilter = QFilter.fromSerializedString(attFileQFilterStr);
            attFileQueryParam.setqFilter(attFileQFilter);
            LOG.info("RosterPlugin.getPermAttFileArr attFileQFilter:{}", attFileQFilter);
        }
        // The boid filter is ANDed onto the QFilter object already set on the param, or becomes
        // the filter when there is none.
        String attFileListStr = getPageCache().get("selectedattfilebase");
        if (HRStringUtils.isNotEmpty(attFileListStr)) {
            Set<Long> selectedBoIds = Arrays.stream(attFileListStr.split(",")).map(boid -> Long.valueOf(boid)).collect(Collectors.toSet());
            if (attFileQFilter != null) {
                attFileQFilter.and("boid", "in", selectedBoIds);
            } else {
                attFileQFilter = new QFilter("boid", "in", selectedBoIds);
            }
            attFileQueryParam.setqFilter(attFileQFilter);
        }
        attFileQueryParam.setAttStatus(null);
        // 5. 设定返回信息
        attFileQueryParam.setProperties("id,name,number,boid,bsed,bsled,firstbsed,attperson.id,attperson.name ,attperson.number,position.name,job.name,managingscope.name,company.name,adminorg.name,adminorg.id,org.name,affiliateadminorg.name,affiliateadminorg.id,empgroup.name,dependency.name,dependencytype.name,workplace.name,atttag.attendstatus,startdate,enddate,atttag.name");
        // With the bo data rule, only current versions are queried; otherwise the cached date
        // range is passed when it is set.
        if (isDataRuleByBo()) {
            attFileQueryParam.setBeCurrent(Boolean.TRUE);
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
        } else {
            attFileQueryParam.setBeCurrent(Boolean.FALSE);
            attFileQueryParam.setAuthCheck(Boolean.FALSE);
            Tuple<Date, Date> dateFromPageCache = getDateFromPageCache();
            if (dateFromPageCache != null && dateFromPageCache.item1 != null && dateFromPageCache.item2 != null) {
                attFileQueryParam.setStartDate(dateFromPageCache.item1);
                attFileQueryParam.setEndDate(dateFromPageCache.item2);
            }
        }
        // Both data rules use the same history status set.
        attFileQueryParam.setHisStatus(Sets.newHashSet("0", "1", "2"));

        //追加查看考勤人员配置权限
        if (attFileQueryParam.getqFilter() == null) {
            // The roster file right filter from RosterDataService is always added, either as the
            // whole filter or ANDed onto the existing one.
            attFileQueryParam.setqFilter(RosterDataService.getInstance().getRosterFileRightQFilter(getView().getFormShowParameter()));
        } else {
            attFileQueryParam.getqFilter().and(RosterDataService.getInstance().getRosterFileRightQFilter(getView().getFormShowParameter()));
        }

        QFilter gridDataQFilter = this.convertGridDataQFilter();
        QFilter filter = attFileQueryParam.getqFilter();
        if (filter != null) {
            filter.and(gridDataQFilter);
        } else {
            attFileQueryParam.setqFilter(gridDataQFilter);
        }

        String rosterCustomQFilterStr = getPageCache().get("cache_person_custom_qfilter");
        if (HRStringUtils.isNotEmpty(rosterCustomQFilterStr)) {
            QFilter qFilter = QFilter.fromSerializedString(rosterCustomQFilterStr);
            this.addQFilter(attFileQueryParam, qFilter);
        }
        if (attFileQueryParam.getqFilter() != null) {
            LOG.info("RosterPlugin.attFileQueryParam.attFileQFilter:{}", attFileQFilter);
        }
        // Sorting defaults to number unless fileOrderBy is cached.
        String orderBy = getPageCache().get("fileOrderBy");
        if (HRStringUtils.isEmpty(orderBy)) {
            orderBy = "number";
        }
        attFileQueryParam.setOrderBy(orderBy);
        return attFileQueryParam;
    }

    /**
     * A null filter is ignored; otherwise it becomes the query filter or is ANDed onto the
     * existing one.
     */
    private void addQFilter(AttFileQueryParam attFileQueryParam, QFilter qFilter) {
        if (qFilter == null) {
            return;
        }
        if (attFileQueryParam.getqFilter() == null) {
            attFileQueryParam.setqFilter(qFilter);
        } else {
            attFileQueryParam.getqFilter().and(qFilter);
        }
    }


    /**
     * 选中tab后，界面操作按钮的变更
     *
     * @param tabKey
     */
    private void tabSelect(String tabKey) {
        // The person tab shows the person tools and hides the org menu. The org tab hides the
        // person tools and picker and shows org copy and the org menu. Any other key changes
        // nothing.
        switch (tabKey) {
            case "tabperson":
                this.getView().setVisible(Boolean.FALSE, "orgmore");
                this.getView().setVisible(Boolean.TRUE,
                        "cyclepersonroster", // 循环排班
                        "copypersonroster", // 复制排班
                        "personmore", // 更多排班
                        "rosterpersonselect", // 筛选
                        "selectattfile", // 选中考勤人员
                        "syncplanroster", // 同步计划班
                        "barpersonimpt", // 导入排班
                        "barpersonexpt"); // 导出排班
                break;
            case "taborg":
                this.getView().setVisible(Boolean.FALSE,
                        "cyclepersonroster", // 循环排班
                        "copypersonroster", // 复制排班
                        "personmore", // 更多排班
                        "rosterpersonselect", // 筛选
                        "clearselect", // 清空选择
                        "labelap", // 过滤选项
                        "searchattfilebase", // 选中人员
                        "syncplanroster", // 同步计划班
                        "barpersonimpt", // 导入排班
                        "barpersonexpt"); // 导出排班
                this.getView().setVisible(Boolean.TRUE,
                        "copyorgroster",
                        "orgmore");
                break;
            default:
        }
    }

    /**
     * 根据不同维度重置分页偏移量
     *
     * @param tabName
     */
    private void resetPageCacheForPagination(String tabName) {
        // Stores the given tab and restarts its paging at page 1 with 20 rows. It removes the
        // other tab's paging keys and groupId so the next search lists from the top.
        IPageCache pageCache = this.getPageCache();
        pageCache.put("currentTab", tabName);
        if ("tabperson".equalsIgnoreCase(tabName)) {
            pageCache.put("personRosterCurrentPage", String.valueOf(1));
            pageCache.put("personRosterPageSize", String.valueOf(20));
            pageCache.remove("orgPersonRosterPageSize");
            pageCache.remove("orgPersonRosterCurrentPage");
        } else if ("taborg".equalsIgnoreCase(tabName)) {
            pageCache.remove("personRosterCurrentPage");
            pageCache.remove("personRosterPageSize");
            pageCache.put("orgPersonRosterPageSize", String.valueOf(20));
            pageCache.put("orgPersonRosterCurrentPage", String.valueOf(1));
        }
        pageCache.remove("groupId");
    }


}
