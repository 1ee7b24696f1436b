/*
 * Backs the roster view forms. It saves pending person and admin-org roster edits, pushes data to
 * the front-end custom controls, builds the shift lists sent to the client, and adds date scope
 * and permission filters to F7 (base data picker) lists. Pending edits are read as JSON from
 * page-cache keys and pruned of untouched rows. They are then saved through
 * BatchRosterViewService, and a cache key is removed only after its save reports success.
 * Authorized shift ids come from ShiftGroupService and can be kept in the page cache so later
 * calls skip the permission query. The class keeps no state of its own; each method works on the
 * view, plugin, page cache or map the caller passes in.
 */
package kd.wtc.wts.formplugin.web.roster.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.sdk.wtc.wtbs.business.custom.WTCCustomControlExtPlugin;
import kd.sdk.wtc.wts.business.roster.view.OnRosterViewControlEvent;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.constants.roster.RosterExtCaseConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;
import kd.wtc.wts.formplugin.web.roster.manage.BatchRosterViewService;

/**
 * 排班查看服务类
 *
 */
public class RosterViewService implements RosterConstants {

    /**
     * Logger used only for the debug line written when a custom control extension runs.
     */
    private static final Log LOG = LogFactory.getLog(RosterViewService.class);

    /**
     * Singleton taken from the application context when the class loads. Calls made inside this
     * class at the listener in setAttFileAuth and in viewShiftDetail also go through it rather
     * than through this.
     */
    private static final RosterViewService INSTANCE = WTCAppContextHelper.getBean(RosterViewService.class);

    /**
     * 获取实例
     *
     * @return RosterViewService
     */
    @SdkDeprecated
    public static RosterViewService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存排班信息
     *
     * @param plugin 插件
     */
    public boolean saveRosterData(AbstractFormPlugin plugin) {
        // Person edits are handled first. If they save fully, the method returns true at once and
        // the admin-org cache is not read. The result is true only when one of the two save paths
        // reports success, and false in every other case.
        IFormView view = plugin.getView();
        IPageCache pageCache = view.getPageCache();
        String catchPersonData = pageCache.get("catch_person_roster_save");
        BatchRosterViewService instance = BatchRosterViewService.getInstance();
        boolean isHasPersonData = false;
        if (!HRStringUtils.isEmpty(catchPersonData)) {
            // The TypeReference makes fastjson build RosterShiftModel values rather than generic
            // JSON objects, so the pruning in isHasPersonData can call model getters.
            Map<Long, RosterShiftModel> fileBoRosterMap = JSON.parseObject(catchPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {
            });
            // The check also prunes the lists in place. Only rows that have a roster, carry a
            // shift boid other than "0", or were added or modified reach savePersonData.
            if (isHasPersonData(fileBoRosterMap)) {
                isHasPersonData = true;
                try {
                    // The tuple key is the log id used to build the result popup, and the value is
                    // the success flag.
                    Tuple<Long, Boolean> result = instance.savePersonData(new ArrayList<>(fileBoRosterMap.values()), plugin);
                    RosterLogService logService = RosterLogService.getInstance();
                    FormShowParameter rosterOpResultPopParams = logService.getRosterOpResultPopParams(result.getKey());
                    // The result popup is shown whether or not the save succeeded. On failure the
                    // cache entry is kept, so the edits stay pending, and control falls through to
                    // the admin-org save.
                    view.showForm(rosterOpResultPopParams);

                    if (result.getValue()) {
                        pageCache.remove("catch_person_roster_save");
                        return true;
                    }
                } finally {
                    // Runs even when the save throws, so the per-request RosterContext filled
                    // during the save is always cleared.
                    RosterContext.remove();
                }

            }
        }

        String catchAdminOrgData = pageCache.get("catch_adminorg_roster_save");
        boolean isHasOrgData = false;

        if (!HRStringUtils.isEmpty(catchAdminOrgData)) {
            Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap = JSON.parseObject(catchAdminOrgData, new TypeReference<Map<Long, RosterAdminOrgModel>>() {
            });
            if (isHasOrgData(adminOrgRosterModelMap)) {
                isHasOrgData = true;
                // The admin-org save returns a log id. 0 is treated as failure, so the cached
                // edits stay and the method goes on to return false.
                long logId = instance.saveAdminOrgRosterData(new ArrayList<>(adminOrgRosterModelMap.values()),
                        RosterOpTypeEnum.BATCH_ROSTER_ADMINORG, plugin, false);
                if (logId != 0) {
                    pageCache.remove("catch_adminorg_roster_save");
                    return true;
                }
            }
        }

        // The tip appears only when neither cache held any row worth saving. If data existed but
        // its save failed, false is returned with no tip.
        if (!isHasOrgData && !isHasPersonData) {
            view.showTipNotification(ResManager.loadKDString("暂无需要保存的数据。", "RosterPlugin_9", "wtc-wts-formplugin"));
        }
        return false;
    }

    /**
     * 判断是否有组织排班数据
     *
     * @param adminOrgRosterModelMap 管理组织排班模型
     * @return 是否
     */
    private boolean isHasOrgData(Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap) {
        // Mutates the models: each org's list loses rows with no roster, shift boid "0" and no
        // add/modify mark. It returns at the first org whose list is still non-empty, so later
        // orgs are not pruned. Example: with orgs A and B, if A keeps one row the result is true
        // and B's list is passed to the save untouched.
        if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
            for (RosterAdminOrgModel rosterAdminOrgModel : adminOrgRosterModelMap.values()) {
                rosterAdminOrgModel.getAdminOrgRosterList()
                        .removeIf(rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                if (WTCCollections.isNotEmpty(rosterAdminOrgModel.getAdminOrgRosterList())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有人员排班
     *
     * @param fileBoRosterMap 档案下排班模型
     * @return 是否
     */
    private boolean isHasPersonData(Map<Long, RosterShiftModel> fileBoRosterMap) {

        // Same pruning as isHasOrgData, applied to both the plan and the real list; a null list is
        // skipped. Every person is pruned, as the save writes all cells left; a person counts when
        // either list still has rows.
        boolean hasPersonData = false;
        if (!CollectionUtils.isEmpty(fileBoRosterMap)) {
            for (RosterShiftModel rosterShiftModel : fileBoRosterMap.values()) {
                if (rosterShiftModel.getPlanRosterList() != null) {
                    rosterShiftModel.getPlanRosterList()
                            .removeIf(rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                }
                if (rosterShiftModel.getRealRosterList() != null) {
                    rosterShiftModel.getRealRosterList()
                            .removeIf(rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                }
                if (WTCCollections.isNotEmpty(rosterShiftModel.getPlanRosterList())
                        || WTCCollections.isNotEmpty(rosterShiftModel.getRealRosterList())) {
                    hasPersonData = true;
                }
            }
        }
        return hasPersonData;
    }

    /**
     * 显示异步任务结果弹窗
     *
     * @param formPlugin         表单插件
     * @param closedCallBackEvent 回调事件
     */
    public void showTaskResultPop(AbstractFormPlugin formPlugin, ClosedCallBackEvent closedCallBackEvent) {
        // Expects the close return data to be a map whose "taskinfo" entry is a serialized
        // TaskInfo, whose data in turn is a JSON map holding "mainTaskId". The popup opens only
        // when the task has ended and that id is non-zero. Its close callback uses action id
        // "wts_rosteropresult" so the calling plugin can react when it closes.
        Map<String, String> result = (Map<String, String>) closedCallBackEvent.getReturnData();
        TaskInfo taskInfo = SerializationUtils.fromJsonString(result.get("taskinfo"), TaskInfo.class);
        Map<String, Object> taskReturnData = WTCSerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
        if (taskInfo.isTaskEnd()) {
            Long jobId = Long.parseLong(String.valueOf(taskReturnData.get("mainTaskId")));
            if (jobId != 0L) {
                RosterLogService logService = RosterLogService.getInstance();
                FormShowParameter rosterOpResultPopParams = logService.getRosterOpResultPopParams(jobId);
                rosterOpResultPopParams.setCloseCallBack(new CloseCallBack(formPlugin, "wts_rosteropresult"));
                formPlugin.getView().showForm(rosterOpResultPopParams);
            }
        }
    }

    /**
     * <pre>
     * 向前端丢数据
     * event事件名称/args方法入参
     * </pre>
     * @param view       视图
     * @param eventName  事件名称
     * @param args       方法入参
     */
    public void setCustomData(IFormView view, String eventName, Object args) {
        // Extensions registered under the roster view custom case receive the event before
        // anything is sent. The args read back from the event afterwards are what reach the
        // client, so any change an extension makes to them wins over the caller's args.
        WTCPluginProxy<WTCCustomControlExtPlugin> hrPluginProxy = WTCPluginProxyFactory.create(WTCCustomControlExtPlugin.class, RosterExtCaseConst.ROSTER_VIEW_CUSTOM_CASE_NUMBER);
        OnRosterViewControlEvent onWTCCustomControlEvent = new OnRosterViewControlEvent(view.getPageId(), "customcontrolap", eventName, args);
        hrPluginProxy.invokeReplace(hrPlugin -> {
            hrPlugin.setCustomData(onWTCCustomControlEvent);
            if (LOG.isDebugEnabled()) {
                LOG.debug("RosterViewCustomExt.class:{},eventName:{}",  hrPlugin.getClass().getName(), eventName);
            }
        });
        Map<String, Object> data = new HashMap<>(16);
        data.put("event", eventName);
        data.put("args", onWTCCustomControlEvent.getArgs());
        // The current time makes each payload differ, so repeated calls with the same event and
        // args still set a new value.
        data.put("timestamp", System.currentTimeMillis());
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // The payload goes into property "v" of the customcontrolap control through the client
        // view proxy.
        proxy.setFieldProperty("customcontrolap", "v", data);
    }

    /**
     * Unlike setCustomData, the args go straight to the datecustomcontrolap control with no
     * extension hook and no event wrapper.
     */
    public void setDateCustomData(IFormView view, Object args) {
        CustomControl customcontrol = view.getControl("datecustomcontrolap");
        customcontrol.setData(args);
    }

    /**
     * 设置排班类型下拉值
     *
     * @param formView 表单视图
     * @param rosterTypeField 排班类型的字段
     */
    public void setRosterType(IFormView formView, String rosterTypeField) {
        // 判断是否启用排班计划,默认排班类型为实际
        if (!RosterDataService.getInstance().isEnablePlanRoster()) {
            // Only runs when plan rostering is off. The combo is narrowed to the ACTUAL item, its
            // value is set to ACTUAL and the field is locked. If ACTUAL is not among the combo
            // items, the items stay as they are, but the value is still set and the field is still
            // disabled.
            ComboEdit rosterType = formView.getControl(rosterTypeField);
            ComboProp rosterTypeProp = (ComboProp) rosterType.getProperty();
            Optional<ValueMapItem> first = rosterTypeProp.getComboItems().stream()
                    .filter(item -> RosterTypeEnum.ACTUAL.getValue().equals(item.getValue())).findFirst();
            if (first.isPresent()) {
                ValueMapItem valueMapItem = first.get();
                rosterType.setComboItems(Collections.singletonList(new ComboItem(valueMapItem.getName(), valueMapItem.getValue())));
            }
            formView.getModel().setValue(rosterTypeField, RosterTypeEnum.ACTUAL.getValue());
            formView.setEnable(Boolean.FALSE, rosterTypeField);
        }
    }

    /**
     * 设置排班必录
     *
     * @param formView 表单视图
     * @param fields 必录的字段
     */
    public void setFieldMustInput(IFormView formView, boolean isMustInput, String... fields) {
        // Each key must name a FieldEdit control; any other control type fails the cast.
        for (String field : fields) {
            FieldEdit fieldEdit = formView.getControl(field);
            fieldEdit.setMustInput(isMustInput);
        }
    }

    /**
     * 设置班组班次集合下拉项
     *
     * @param resultMap 结果集
     */
    public void handleShiftGrpInfo(Map<String, Object> resultMap) {
        // Authorized shift ids are unioned across all admin orgs, using an empty parameter map.
        // "all" lists them in set order and "popular" is always empty. The loaded shifts go out as
        // arrays under "shiftModelList". Unlike the overload below, nothing is cached or sorted
        // here.
        Map<String, List<String>> shiftMap = Maps.newHashMapWithExpectedSize(2);
        Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap =
                ShiftGroupService.getInstance().getAuthShiftOfAdminOrg(new HashMap<>(0));

        Set<Long> shiftIdOfHasRightSet =
                authAdminOrgOfShiftGrpMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
        shiftMap.put("all",
                shiftIdOfHasRightSet.stream().map(String::valueOf).collect(Collectors.toList()));
        shiftMap.put("popular", Lists.newArrayList());

        //查询一次班次并放入结果集传给前端
        DynamicObject[] shiftDys = BusinessDataServiceHelper.load(shiftIdOfHasRightSet.toArray(),
                EntityMetadataCache.getDataEntityType("wtbd_shift"));
        List<ShiftModel> authorizedShiftModels =
                Arrays.stream(shiftDys).map(ShiftModel::dyoConvertModel).collect(Collectors.toList());
        resultMap.put("shiftModelList",
                authorizedShiftModels.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("shiftInfoMap", shiftMap);
    }

    /**
     * 查询有权限的班次，班次id集合缓存到页面缓存
     *
     * @param resultMap 结果
     * @param formView 表单视图
     */
    public void handleShiftGrpInfo(Map<String, Object> resultMap, IFormView formView) {
        Map<String, List<String>> shiftMap = Maps.newHashMapWithExpectedSize(2);
        // The authorized id set is kept in the page cache under cached_shift_model_list, so the
        // permission query runs once per page. Permission changes made while the page is open are
        // not seen until that entry is removed.
        String cachedHasRightShiftModeIdListStr = formView.getPageCache().get("cached_shift_model_list");
        Set<Long> shiftIdOfHasRightSet;
        if (HRStringUtils.isEmpty(cachedHasRightShiftModeIdListStr)) {
            Map<String, String> paramMap = Maps.newHashMap();
            // Permission is evaluated against the app id the form checks rights for.
            paramMap.put("checkRightAppId", formView.getFormShowParameter()
                    .getCheckRightAppId());
            Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap =
                    ShiftGroupService.getInstance().getAuthShiftOfAdminOrg(paramMap);
            shiftIdOfHasRightSet =
                    authAdminOrgOfShiftGrpMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
            formView.getPageCache().put("cached_shift_model_list",
                    SerializationUtils.toJsonString(shiftIdOfHasRightSet));
        } else {
            // On a cache hit the set comes back from JSON as a raw Set and is used only as an
            // array of primary keys for the load.
            shiftIdOfHasRightSet = SerializationUtils.fromJsonString(cachedHasRightShiftModeIdListStr, Set.class);
        }

        DynamicObject[] shiftDysFromDB = BusinessDataServiceHelper.load(shiftIdOfHasRightSet.toArray(),
                EntityMetadataCache.getDataEntityType("wtbd_shift"));
        // Stream.sorted is stable on this ordered stream, so the second sort is the main key and
        // createtime breaks ties. Example: two shifts that both start at 08:00 keep their creation
        // order, while shifts with no usable period sort last because their key is
        // Integer.MAX_VALUE.
        List<DynamicObject> shiftDys = Arrays.stream(shiftDysFromDB)
                .sorted(Comparator.comparing(shiftDy -> shiftDy.getDate("createtime")))
                .sorted(Comparator.comparingInt(this::getSortShiftIntValue))
                .collect(Collectors.toList());
        // Here "all" keeps the sorted order. The models go out under "hasRightShiftModelList", not
        // the "shiftModelList" key that addShiftModelInfo extends.
        shiftMap.put("all",
                shiftDys.stream().map(dy -> dy.getString("id")).collect(Collectors.toList()));
        shiftMap.put("popular", Lists.newArrayList());
        List<ShiftModel> authorizedShiftModels =
                shiftDys.stream().map(ShiftModel::dyoConvertModel).collect(Collectors.toList());
        resultMap.put("hasRightShiftModelList",
                authorizedShiftModels.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("shiftInfoMap", shiftMap);
    }

    /**
     * A shift counts as having a period unless it is both an off day and flagged offnonplan. Its
     * shiftstart is adjusted through the RefDateType parsed from referencestartday. An unknown
     * reference type, or a shift with no period, yields Integer.MAX_VALUE so it sorts after every
     * timed shift.
     */
    private int getSortShiftIntValue(DynamicObject shiftDy) {
        boolean isOff = shiftDy.getBoolean("isoff");
        boolean offNoPlan = shiftDy.getBoolean("offnonplan");
        boolean isHasPeriod = !isOff || !offNoPlan;
        if (isHasPeriod) {
            RefDateType refDateType = RefDateType.from(shiftDy.getString("referencestartday"));
            if (refDateType != null) {
                return refDateType.getAdjustSecond(shiftDy.getInt("shiftstart"));
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 新增一个班次模型数据
     *
     * @param resultMap 结果集
     * @param shiftModelListByAdd 班次模型集合
     */
    public void addShiftModelInfo(Map<String, Object> resultMap, List<ShiftModel> shiftModelListByAdd) {
        // An existing "shiftModelList" list is extended in place, so other holders of that list
        // see the new rows. Otherwise a new list is stored. The "hasRightShiftModelList" entry is
        // never touched here.
        Object shiftListObj = resultMap.get("shiftModelList");
        if (shiftListObj instanceof List) {
            List<Object[]> shiftModelList = (List) shiftListObj;
            shiftModelList.addAll(shiftModelListByAdd.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        } else {
            resultMap.put("shiftModelList",
                    shiftModelListByAdd.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        }
    }

    /**
     * 设置员工图片地址
     *
     * @param personModels 人员模型数组
     */
    public void addPersonImgInfo(Collection<RosterPersonModel> personModels) {
        // Attendance person ids arrive as strings and are parsed to long, so a non-numeric id
        // throws. Negative ids are left out of the image query; in the loop their lookup returns
        // null and their image stays unchanged.
        Map<Long, String> personPicMap =
                RosterDataService.getInstance().queryPersonImgMap(personModels.stream().map(
                        RosterPersonModel::getAttPersonId).map(Long::parseLong).filter(id -> id >= 0).collect(Collectors.toList()));
        for (RosterPersonModel personModel : personModels) {
            String imgUrl = personPicMap.get(Long.parseLong(personModel.getAttPersonId()));
            // The default placeholder is a context-relative path, so only the domain context URL
            // is prefixed. Any other non-empty path goes through HRImageUrlUtil, and an empty or
            // missing path leaves the image as it was.
            if ("/images/pc/emotion/default_person_82_82.png".equals(imgUrl)) {
                personModel.setImg(UrlService.getDomainContextUrl() + imgUrl);
                continue;
            }
            if (HRStringUtils.isNotEmpty(imgUrl)) {
                personModel.setImg(HRImageUrlUtil.getImageFullUrl(imgUrl));
            }
        }
    }

    /**
     * 获取排班查看界面参数
     *
     * @param defaultPersonIdList 默认人员档案编号列表
     * @return 显示form
     */
    public FormShowParameter getRosterViewParams(List<String> defaultPersonIdList) {
        // Opens wts_rosterview in a new main tab. The default persons are passed as a JSON list
        // only when there are any, and the org parameter is always "0".
        FormShowParameter showParameter = new FormShowParameter();
        if (!CollectionUtils.isEmpty(defaultPersonIdList)) {
            showParameter.setCustomParam("default_filter_persons",
                    SerializationUtils.toJsonString(defaultPersonIdList));
        }
        showParameter.setCustomParam("org", "0");
        showParameter.setFormId("wts_rosterview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return showParameter;
    }

    /**
     * 设置参考排班数据授权
     * @param formView 表单页面
     * @param keys 控件key列表
     */
    public void setAttFileAuth(IFormView formView, String... keys) {
        // Dates are read through a property lookup, so a form without startdate or enddate passes
        // null. A null date makes dealAffFileF7Select skip the date scope but still apply the
        // permission filters.
        BeforeF7SelectListener beforeF7SelectListener = beforeF7SelectEvent -> {
            Date startDate = null;
            Date endDate = null;
            DynamicObject dataEntity = formView.getModel().getDataEntity();
            IDataEntityProperty startDateProp = dataEntity.getDataEntityType().getProperties().get("startdate");
            if (startDateProp != null) {
                startDate = (Date) startDateProp.getValueFast(dataEntity);
            }
            IDataEntityProperty endDateProp = dataEntity.getDataEntityType().getProperties().get("enddate");
            if (endDateProp != null) {
                endDate = (Date) endDateProp.getValueFast(dataEntity);
            }
            // The form view is passed along so the permission branch can read the form's
            // check-right app id.
            RosterViewService.getInstance().dealAffFileF7Select((ListShowParameter) beforeF7SelectEvent.getFormShowParameter().getShowParameter(), startDate, endDate, formView);
        };
        for (String key : keys) {
            BasedataEdit affFileEdit = formView.getControl(key);
            if (affFileEdit != null) {
                // Keys whose control is missing are skipped; every found control shares the same
                // listener instance.
                affFileEdit.addBeforeF7SelectListener(beforeF7SelectListener);
            }
        }
    }

    /**
     * 查询日志查看页面的参数设置页签
     *
     * @param logView 日志页面
     * @param fieldKey 点击日志控件
     */
    public void setLogTab(IFormView logView, String fieldKey) {
        // Maps the clicked count field of the log page to the tab that lists those persons. Any
        // other key leaves the active tab unchanged.
        String tabKey = null;
        switch (fieldKey) {
            case "runpersonnum":
                tabKey = "taball";
                break;
            case "succrosterpersonnum":
                tabKey = "tabsuccess";
                break;
            case "failrosterpersonnum":
                tabKey = "tabfail";
                break;
            case "unexepersonnum":
                tabKey = "tabpageap";
                break;
            default:
                break;
        }
        if (tabKey != null) {
            Tab tab = logView.getControl("tabap");
            tab.activeTab(tabKey);
        }
    }
    
    /**
     * 权限控制及并排班组织处理
     *
     * @param beforeF7SelectEvent 选择事件
     * @param name 打开的控件名称
     */
    public void dealAffFileF7Select(BeforeF7SelectEvent beforeF7SelectEvent, String name, IFormView view) {
        // Both dates are required; if either is missing, a tip is shown and the F7 is cancelled
        // before it opens.
        DynamicObject dataEntity = view.getModel().getDataEntity();
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        if (startDate == null || endDate == null) {
            view.showTipNotification(RosterKDString.TIP_SELECT_DATETIMERANGE.loadKDString());
            beforeF7SelectEvent.setCancel(true);
            return;
        }
        ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        dealAffFileF7Select(listShowParameter, startDate, endDate, view);
        // 参考排班档案不能选择本档案
        if ("targetattfilebases".equals(name)) {
            // When the target files are being chosen, the source file is excluded and the list is
            // limited to the same org as the current entry.
            QFilter qFilter = new QFilter("id", "!=", dataEntity.getLong("srcattfilebase" + ".id"));
            qFilter.and(new QFilter("org", "=", dataEntity.getLong("org" + ".id")));
            listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }
    }

    /**
     * 权限控制及并排班组织处理
     *
     * @param f7ShowParameter 页面入参
     * @param startDate 开始日期
     * @param endDate 结束日期
     */
    public void dealAffFileF7Select(ListShowParameter f7ShowParameter, Date startDate, Date endDate, IFormView formView) {
        // The date scope is added only when both dates are present; either null leaves the list
        // without one.
        if (startDate != null && endDate != null) {
            // 日期范围作为自定义参数传入
            AttFileF7DateScope dateScope = new AttFileF7DateScope(startDate, endDate, true);
            f7ShowParameter.setCustomParam("dateScope", SerializationUtils.toJsonString(dateScope));
        }
        // 权限过滤
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get()
                .getCurrUserId())) {

            // Super users reach none of this, so they get neither the org custom params nor the
            // filter. With separate right control on, org permission is checked on wts_rosterview
            // through the attfilebase path using the form's app. Otherwise it is checked directly
            // on wtp_attfilebase under the roster file right app.
            if (RosterSysParamQueryUtil.isEnableAloneControlRight()) {
                f7ShowParameter.setCustomParam("orgAppId", formView == null ? RosterConst.ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP
                        : formView.getFormShowParameter().getCheckRightAppId());
                f7ShowParameter.setCustomParam("orgEntityId", "wts_rosterview");
                f7ShowParameter.setCustomParam("orgField", "attfilebase.affiliateadminorg");
            } else {
                f7ShowParameter.setCustomParam("orgAppId", RosterSysParamQueryUtil.getRosterFileRightAppId());
                f7ShowParameter.setCustomParam("orgEntityId", "wtp_attfilebase");
                f7ShowParameter.setCustomParam("orgField", "affiliateadminorg");
            }

            // The dimension filter is added only when the data service returns one.
            QFilter dimQFilter = RosterDataService.getInstance().getRosterFileRightQFilter(
                    formView == null ? null : formView.getFormShowParameter());
            if (dimQFilter != null) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(dimQFilter);
            }
        }
    }

    @Deprecated
    public void dealAffFileF7Select(ListShowParameter f7ShowParameter, Date startDate, Date endDate) {
        // Delegates with no form view.
        dealAffFileF7Select(f7ShowParameter, startDate, endDate, null);
    }

    /**
     * 处理组织F7选择前
     * 注意需要增加F7过滤条件并且实现closeCallback方法
     *
     * @param beforeF7SelectEvent 控件F7选择前事件
     * @param isNeedCloseCallBack 是否需要关闭回调
     * @param plugin              当前插件
     */
    public void dealOrgBeforeF7(BeforeF7SelectEvent beforeF7SelectEvent, boolean isNeedCloseCallBack, AbstractFormPlugin plugin) {
        // No org filter is added when the permission result is null or grants every org.
        HasPermOrgResult allPermOrgs =
                RosterDataService.getInstance().getRosterPermResult(plugin.getView().getFormShowParameter());
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {
            // 添加有权限的组织过滤条件
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", allPermOrgs.getHasPermOrgs()));
        }
        // Action id "org" is the one dealOrgSelectedClosed listens for, so both methods must keep
        // the same id.
        if (isNeedCloseCallBack) {
            // 重置关闭回调
            beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(plugin, "org"));
        }
    }

    /**
     * 处理组织关闭后,提示
     *
     * @param closedCallBackEvent 关闭事件
     * @param formPlugin          当前插件
     */
    public void dealOrgSelectedClosed(ClosedCallBackEvent closedCallBackEvent, AbstractFormPlugin formPlugin) {
        // Only the "org" action is handled, and an empty or missing selection is ignored. The
        // first selected primary key is cached under "org" before the confirm box opens, so the
        // handler of the "org" confirm callback can read it. initOrgId also prefers that cached
        // value.
        if ("org".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
            if (rows == null || rows.isEmpty()) {
                return;
            }
            Object newValue = rows.get(0).getPrimaryKeyValue();
            // 缓存选中的组织
            formPlugin.getPageCache().put("org", String.valueOf(newValue));
            // 弹出切换确认提示框
            formPlugin.getView()
                    .showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MainOrgEdit_5",
                            "wtc-wts-formplugin"), MessageBoxOptions.OKCancel,
                            new ConfirmCallBackListener("org", formPlugin));
        }
    }

    /**
     * 初始化组织id
     *
     * @param formView 表单视图
     */
    public void initOrgId(IFormView formView) {
        // The org cached in the page wins. Otherwise the first id in the Base64-serialized
        // "search_orgs" custom param is used, and with neither present the model is left alone. A
        // cached value must parse as a Long.
        String orgId = formView.getPageCache()
                .get("org");
        if (HRStringUtils.isNotEmpty(orgId)) {
            formView.getModel()
                    .setValue("org", Long.valueOf(orgId));
        } else {
            String orgIdStr = formView.getFormShowParameter().getCustomParam("search_orgs");
            if (orgIdStr != null) {
                List<Long> orgIds = (List<Long>) SerializationUtils.deSerializeFromBase64(orgIdStr);
                if (WTCCollections.isNotEmpty(orgIds)) {
                    formView.getModel()
                            .setValue("org", orgIds.get(0));
                }
            }
        }
    }

    public void handlePersonFilter(IFormView view, Set<Long> attFileBoIds) {
        // Only files the user may see are returned, from one query called with 0 and 1000, and
        // only those returned records are set on the field. The page cache still stores every
        // requested boid joined by commas, including ones the permission query dropped.
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        queryParam.setProperties("id,boid");
        queryParam.setSetBoIds(attFileBoIds);
        Page<DynamicObject> attFileDys =
                AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 1000);
        view.getModel()
                .setValue("searchattfilebase", attFileDys.getListRecords().stream().map(dy -> dy.getLong("id")).toArray());
        view.getPageCache().put("selectedattfilebase", StringUtils.join(attFileBoIds, ","));
    }

    /**
     * 处理关联组织档案的行政组织F7
     *
     * @param customParams 自定义参数
     * @param qFilters 过滤条件
     */
    @SdkDeprecated
    @Deprecated
    public void dealAdminOrgF7CustomParam(Map<String, Object> customParams, List<QFilter> qFilters) {
        // Each target is filled only when it is not null, so callers may pass either one alone.
        // Authorization uses an empty parameter map.
        if (customParams != null) {
            customParams.put("customHREntityNumber", "wtp_attfilebase");
            customParams.put("customHRPermItemId", "47150e89000000ac");
            customParams.put("custom_parent_f7_prop", "affiliateadminorg");
        }
        if (qFilters != null) {
            qFilters.add(ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id",new HashMap<>(0)));
        }
    }

    /**
     * 查看班次明细
     *
     * @param eventArgs  事件参数
     * @param view       视图
     */
    public void viewShiftDetail(String eventArgs, IFormView view) {
        // The args must be JSON with "shiftId" as a string; a numeric or missing id is ignored
        // without any message.
        if (HRStringUtils.isEmpty(eventArgs)) {
            return;
        }
        Map<String, Object> map = SerializationUtils.fromJsonString(eventArgs, Map.class);
        Object shiftId = map.get("shiftId");
        if (shiftId instanceof String) {
            RosterViewService.getInstance().showShiftViewDetail(view, Long.parseLong(shiftId.toString()));
        }
    }

    private void showShiftViewDetail(IFormView view, Long shiftId) {
        // Joining the view's page id with the shift id gives each shift its own page id. The shift
        // then opens read-only in a new main tab.
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // 要缓存的模型
        baseShowParameter.setPageId(view.getPageId() + shiftId);
        // 权限
        baseShowParameter.setHasRight(true);
        // 操作状态，新增、修改、查看
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // 数据包主键
        baseShowParameter.setPkId(shiftId);
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setFormId("wtbd_shift");
        view.showForm(baseShowParameter);
    }

    /**
     * 默认bar配置
     *
     * @param showPlan 是否显示排班计划
     * @param showActual 是否显示实际排班
     * @return 组合bar
     */
    public Map<String, Object> getDefaultShowConfigMap(boolean showPlan, boolean showActual) {
        // The plan toggle can be switched by the user, while the actual toggle is shown but
        // disabled. The client's maxMonthRange is the constant ROSTER_VIEW_MAX_DATE_RANGE plus
        // one.
        Map<String, Object> showConfigMap = Maps.newHashMapWithExpectedSize(8);
        Map<String, Boolean> planShowMap = new HashMap<>(4);
        planShowMap.put("visible", true);
        planShowMap.put("disabled", false);
        planShowMap.put("checked", showPlan);
        showConfigMap.put("plan", planShowMap);

        Map<String, Boolean> actualShowMap = new HashMap<>(4);
        actualShowMap.put("visible", true);
        actualShowMap.put("disabled", true);
        actualShowMap.put("checked", showActual);
        showConfigMap.put("actual", actualShowMap);

        showConfigMap.put("hideRosterType", false);
        showConfigMap.put("maxMonthRange", ROSTER_VIEW_MAX_DATE_RANGE + 1);
        return showConfigMap;
    }

    /**
     * 处理管理组织选择
     *
     * @param key 字段key
     * @param view 视图
     * @param qFilters 过滤条件
     * @param f7customParams 自定义参数
     */
    public void dealAdminOrgF7(String key, IFormView view, List<QFilter> qFilters, Map<String, Object> f7customParams) {
        // Same two branches as the file F7 permission: with separate right control the prop path
        // goes through attfilebase on wts_rosterview; otherwise the app id is switched to the
        // roster file right app and wtp_attfilebase is used. cacheFormShowParameter is called in
        // both branches so the changed parameters are kept for later requests on this page.
        if (RosterSysParamQueryUtil.isEnableAloneControlRight()) {
            view.getFormShowParameter().setCustomParam("customHREntityNumber", "wts_rosterview");
            view.getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            view.getFormShowParameter().setCustomParam("custom_parent_f7_prop",
                    "attfilebase" + "." + key);
            view.cacheFormShowParameter();
        } else {
            view.getFormShowParameter().setAppId(RosterSysParamQueryUtil.getRosterFileRightAppId());
            view.getFormShowParameter().setCustomParam("customHREntityNumber", "wtp_attfilebase");
            view.getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            view.getFormShowParameter().setCustomParam("custom_parent_f7_prop", key);
            view.cacheFormShowParameter();
        }
        // The filter is built after the branch above, so the check-right app id it reads is the
        // one in effect after any change made there.
        if (qFilters != null) {
            Map<String, String> paramMap = Maps.newHashMap();
            paramMap.put("checkRightAppId", view.getFormShowParameter().getCheckRightAppId());
            qFilters.add(ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id",paramMap));
        }
    }
}
