/*
 * Shift group list plugin that manages which administrative organizations each shift group is
 * assigned to, using the wts_shiftauthorg entity as the link table. A list filter on org.id is
 * rewritten into an id filter through that link table. The authorize operation caches the boids of
 * the selected enabled groups in the page cache and opens an organization picker. That picker's
 * close callback reads the cache, builds only the missing group/organization pairs, checks a
 * per-group maximum, and then saves the pairs and marks the groups authorized in one transaction.
 * The view operation lists existing pairs and hands the chosen ones to the cancelauth operation,
 * and the list reloads after either path.
 */
package kd.wtc.wts.formplugin.web.shiftgroup;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.enums.WTCBaseLocalString;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

public class ShiftGroupList extends HRDataBaseList {
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        args.getFormShowParameter().setCustomParam("customHREntityNumber","wts_shiftauthorg");
        args.getFormShowParameter().setCustomParam("customHRPermItemId","47150e89000000ac");
        args.getFormShowParameter().setCustomParam("custom_parent_f7_prop","adminorg");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        if (event.getQFilters() != null) {
            // Nested filters are flattened into one working list so that an org.id condition
            // buried inside an and/or chain is rewritten too; the same QFilter objects are edited,
            // so the changes show up in the event's own filters.
            List<QFilter> qfilters = new ArrayList<>(event.getQFilters());
            for (QFilter qFilter : event.getQFilters()) {
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                qfilters.addAll(nests.stream().map(QFilter.QFilterNest::getFilter).collect(Collectors.toList()));
            }

            for (QFilter qfilter : qfilters) {
                if (qfilter != null && "org.id".equals(qfilter.getProperty())) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");
                    DynamicObject[] authOrgDys = serviceHelper.query("shiftgroup", new QFilter[]{
                            new QFilter(qfilter.getProperty().replaceFirst("org", "adminorg"), qfilter.getCP(), qfilter.getValue())
                    });
                    List<Object> ids = Arrays.stream(authOrgDys).map(dy -> dy.getLong("shiftgroup.id")).collect(Collectors.toList());
                    // When no group is linked to the organization, -1 is used so the in-filter
                    // matches no rows instead of being given an empty list.
                    if (ids.isEmpty()) {
                        ids.add(-1L);
                    }
                    // The filter is edited in place rather than replaced, so it keeps its position
                    // inside any nest it belongs to.
                    qfilter.__setProperty("id");
                    qfilter.__setCP("in");
                    qfilter.__setValue(ids);
                }
            }
        }
        // Sorts the most recently modified rows first, then by enable ascending.
        event.setOrderBy("modifytime desc, enable asc");
        super.setFilter(event);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Authorize operation: checks the selection, keeps only enabled groups, remembers them,
        // and opens the organization picker.
        if ("donothing_authorg".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            if (CollectionUtils.isEmpty(listSelectedData)) {
                getView().showErrorNotification( ResManager.loadKDString( "请选择数据。", "ShiftGroupList_1",
                                "wtc-wts-formplugin", new Object[0] ));
                args.setCancel(true);
                return;
            }

            // Primary keys are parsed from their string form into Long, and duplicates are
            // dropped.
            List<Long> selectIdList = listSelectedData.stream()
                    .map(selectData -> Long.valueOf(selectData.getPrimaryKeyValue().toString()))
                    .distinct()
                    .collect(Collectors.toList());

            HRBaseServiceHelper shiftGroupServiceHelper = new HRBaseServiceHelper("wts_shiftgroup");
            QFilter filter = new QFilter("id", "in", selectIdList);
            // Only enabled rows pass this filter, so disabled rows in a mixed selection are left
            // out without a message as long as at least one enabled row remains.
            filter.and(new QFilter("enable", "=", "1"));
            DynamicObjectCollection collection = shiftGroupServiceHelper.queryOriginalCollection("enable,boid", new QFilter[]{filter});
            if (CollectionUtils.isEmpty(collection)) {
                getView().showErrorNotification(ResManager.loadKDString( "未启用的数据不能授权。", "ShiftGroupList_0",
                        "wtc-wts-formplugin", new Object[0] ));
                return;
            }
            // The boid, not the row id, is what the link table stores as shiftgroup, and it is
            // also what the callback uses to find the groups to update.
            List<Long> selectBoIdList = collection.stream().map(selectData -> selectData.getLong("boid"))
                    .distinct()
                    .collect(Collectors.toList());
            // The page cache carries the selection across to closedCallBack as a JSON array
            // string, because the picker returns only organization keys.
            this.getPageCache().put("shiftgroupselected", JSONArray.toJSONString(selectBoIdList));

            // Organization picker: a modal 900x600 multi-select lookup over administrative
            // organizations that requires a selection.
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("haos_adminorghr");
            listShowParameter.setFormId("haos_orgtreelistf7");
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("900px");
            cssValue.setHeight("600px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            listShowParameter.setOpenStyle(style);
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setLookUp(true);
            listShowParameter.setHasRight(true);
            listShowParameter.setShowTitle(false);
            listShowParameter.setMultiSelect(true);
            listShowParameter.setMustInput(true);

            // Limits the picker to organizations the user holds the shift authorization permission
            // item for, and to current versions only, the same rules as getAdminOrgQFilters.
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize( 10 );
            qFilterList.add( WTCPermUtils.getPermAdminOrgIdsQFilter( getView().getFormShowParameter().getCheckRightAppId(),
                    "wts_shiftauthorg", "adminorg", "47150e89000000ac", "id" ) );
            qFilterList.add( WTCHisServiceHelper.isCurrentVersion( true ) );


            // The action id must match the authorgcallback branch in closedCallBack.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "authorgcallback"));
            listShowParameter.setListFilterParameter(new ListFilterParameter(qFilterList, null));
            this.getView().showForm(listShowParameter);

        }
        // View authorization operation: opens the existing link rows for the selected groups;
        // confirming a selection there leads to cancelauth through authcancelcallback.
        if ("donothing_orgauthview".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            Set<Long> pkSet = listSelectedData.stream().map(dy -> (Long) dy.getPrimaryKeyValue()).collect(Collectors.toSet());
            ListShowParameter listShowParameter = new ListShowParameter();
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("900px");
            cssValue.setHeight("600px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            listShowParameter.setOpenStyle(style);
            listShowParameter.setBillFormId("wts_shiftauthorg");
            listShowParameter.setFormId("wts_authlistf7");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setHasRight(true);
            listShowParameter.setLookUp(true);
            listShowParameter.setShowTitle(false);
            listShowParameter.setMultiSelect(true);
            listShowParameter.setCloseCallBack(new CloseCallBack(this,"authcancelcallback"));
            List<QFilter> qFilters = new ArrayList<>();
            qFilters.add(new QFilter("shiftgroup", "in", pkSet));
            listShowParameter.setListFilterParameter(new ListFilterParameter(qFilters,null));
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // A null return means the picker was closed without a confirmed selection, so nothing is
        // saved and the list is not reloaded.
        if(actionId.equals("authorgcallback")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            // Depends on the authorize operation having filled this cache entry earlier on the
            // same page.
            String selectBoIdListStr = this.getPageCache().get("shiftgroupselected");
            List<Long> selectBoIdList = JSONArray.parseArray(selectBoIdListStr,Long.class);

            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");
            // Existing links for these groups are loaded so that only missing pairs are created
            // and the maximum check counts old and new links together.
            DynamicObject[] authShiftGroupArr = serviceHelper.query("adminorg,shiftgroup",
                    new QFilter[]{ new QFilter("shiftgroup", "in", selectBoIdList)});

            DynamicObjectCollection dynamicObjects = generateAuthAdmOrgDy(selectBoIdList, primaryKeyValues, serviceHelper, authShiftGroupArr);

            // The collection is empty when every chosen pair already exists; the save is then
            // skipped, but success is still shown and the list still reloads.
            if(dynamicObjects.size() != 0) {
                // The new link rows and the group status update commit or roll back together. Any
                // failure marks the transaction for rollback and is rethrown as a business
                // exception carrying the original message.
                try (TXHandle handle = TX.required()){
                    try {
                        serviceHelper.save(dynamicObjects);
                        HRBaseServiceHelper shiftService = new HRBaseServiceHelper("wts_shiftgroup");
                        // Groups are loaded by boid and stamped with authstatus 1, the current
                        // user as modifier and the current time.
                        DynamicObject[] shiftGroupArr = shiftService.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in",selectBoIdList)});
                        for (DynamicObject dynamicObject : shiftGroupArr) {
                            dynamicObject.set("authstatus","1");
                            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
                            dynamicObject.set("modifytime",new Date());
                        }
                        shiftService.update(shiftGroupArr);
                    } catch (Throwable throwable) {
                        handle.markRollback();
                        throw new KDBizException(throwable,new ErrorCode("", throwable.getMessage()));
                    }
                }
            }

            getView().showSuccessNotification(WTCBaseLocalString.OPERATE_SUCCESS.getName());

            this.reload();
        }
        // Cancel path: the chosen link row keys are serialized to Base64 under pkList, and the
        // cancelauth operation reads its targets from that variable.
        if(actionId.equals("authcancelcallback")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if(returnData == null){
                return;
            }
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("pkList", SerializationUtils.serializeToBase64(primaryKeyValues));
            getView().invokeOperation("cancelauth",operateOption);
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After cancelauth completes, a success message is shown and the list reloads so the new
        // authorization state is visible.
        if ("cancelauth".equals(operateKey)) {
            getView().showSuccessNotification(WTCBaseLocalString.OPERATE_SUCCESS.getName());
            this.reload();
        }
    }

    /**
     * Returns unsaved link rows for every group/organization pair that does not yet exist, and
     * throws before returning if any group would exceed the allowed number of organizations.
     * Example: groups [10], picked organizations [1, 2], existing link (10, 1) gives one new row
     * (10, 2), so group 10 counts 2; with a maximum of 1 it throws.
     */
    private DynamicObjectCollection generateAuthAdmOrgDy(List<Long> selectBoIdList, Object[] primaryKeyValues, HRBaseServiceHelper serviceHelper, DynamicObject[] authShiftGroupArr) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // Per-group tally of existing plus new links, used only for the maximum check.
        Map<Long, List<DynamicObject>> statMap = Maps.newHashMapWithExpectedSize(selectBoIdList.size());

        // With no existing links at all, every selected group gets every picked organization.
        if (authShiftGroupArr == null || authShiftGroupArr.length == 0) {
            for (Long shiftGroupId : selectBoIdList) {
                for (Object primaryKeyValue : primaryKeyValues) {
                    DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                    // Each new row gets its own generated long id before it is saved.
                    dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                    dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                    dynamicObject.set("shiftgroup", shiftGroupId);
                    dynamicObjects.add(dynamicObject);
                }
            }
        } else {
            // Existing links are grouped by shift group id, and the tally starts from them.
            Map<Long, List<DynamicObject>> map = Arrays.stream(authShiftGroupArr)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("shiftgroup.id")));
            statMap.putAll(map);

            for (Long shiftGroupId : selectBoIdList) {
                List<DynamicObject> list = map.get(shiftGroupId);
                // A group with no existing links receives every picked organization.
                if (CollectionUtils.isEmpty(list)) {
                    for (Object primaryKeyValue : primaryKeyValues) {
                        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                        dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                        dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                        dynamicObject.set("shiftgroup", shiftGroupId);
                        dynamicObjects.add(dynamicObject);
                    }
                    continue;
                }

                Set<Long> adminOrgIds = list.stream().map(dy -> dy.getLong("adminorg.id"))
                        .collect(Collectors.toSet());
                for (Object primaryKeyValue : primaryKeyValues) {
                    // Organizations already linked to this group are skipped, so picking them
                    // again creates no duplicate rows.
                    if (adminOrgIds.contains(Long.valueOf(primaryKeyValue.toString()))) {
                        continue;
                    }
                    DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                    dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                    dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                    dynamicObject.set("shiftgroup", shiftGroupId);
                    dynamicObjects.add(dynamicObject);
                }

            }

        }


        // New rows are added to their group's tally so the check covers the total after saving.
        for (DynamicObject authDy : dynamicObjects) {
            long shiftGrpId = WTCDynamicObjectUtils.getBaseDataId(authDy, "shiftgroup");
            List<DynamicObject> list = statMap.computeIfAbsent(shiftGrpId, key -> Lists.newArrayList());
            list.add(authDy);
        }

        // The limit comes from the roster system parameters; a group whose total is above it fails
        // the check.
        int assignShiftGrpMaxNum = RosterSysParamQueryUtil.getAssignShiftGrpMaxNum();

        List<Long> exceedGrpIds = Lists.newArrayList();
        for (Map.Entry<Long, List<DynamicObject>> entry : statMap.entrySet()) {
            // 统计出超出阈值的班次组ID
            if (entry.getValue().size() > assignShiftGrpMaxNum) {
                exceedGrpIds.add(entry.getKey());
            }
        }

        // The second element of each id tuple is joined with commas into the message. Because this
        // runs before the transaction opens, the exception aborts the callback with nothing saved.
        if (!exceedGrpIds.isEmpty()) {
            Map<Long, Tuple<String, String>> idNumMap = WTCDynamicObjectUtils.queryIdNumberMap("wts_shiftgroup", exceedGrpIds);
            String names = idNumMap.values().stream().map(Tuple::getValue).collect(Collectors.joining(","));
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s最多可分配%2$s个行政组织。",
                    "ShiftGroupList_3", "wtc-wts-formplugin", new Object[0]),
                    names, assignShiftGrpMaxNum));
        }

        return dynamicObjects;
    }

    /**
     * 注册监听器
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The filter panel control may be missing on this form, hence the null check before the
        // listener is added.
        FilterContainer filterContainer = this.getControl("filtercontainerap");

        if (filterContainer != null) {
            // 注册过滤面板的BeforeF7SelectListener
            filterContainer.addBeforeF7SelectListener(args -> {
                // When the filter panel opens the picker for org.id, the permission and
                // current-version filters are added to any custom filters already present.
                if ("org.id".equals(args.getFieldName())) {
                    // 过滤面板行政组织字段
                    List<QFilter> customQFilters = args.getCustomQFilters() == null ? new ArrayList<>() : args.getCustomQFilters();
                    customQFilters.addAll(getAdminOrgQFilters());
                    args.setCustomQFilters(customQFilters);
                }
            });
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);

        // Applies the same organization restrictions when org.id is filtered from a list column
        // header.
        if ("org.id".equals(args.getFieldName())) {
            // 过滤面板行政组织字段
            List<QFilter> customQFilters = args.getCustomQFilters() == null ? new ArrayList<>() : args.getCustomQFilters();
            customQFilters.addAll(getAdminOrgQFilters());
            args.setCustomQFilters(customQFilters);
        }
    }

    /**
     * Shared by both pickers: one filter limits organizations to those permitted for the shift
     * authorization permission item, and the other keeps only current versions.
     */
    private List<QFilter> getAdminOrgQFilters() {
        List<QFilter> qFilters = new ArrayList<>(2);
        qFilters.add(WTCPermUtils.getPermAdminOrgIdsQFilter(this.getView().getFormShowParameter().getCheckRightAppId(),
                "wts_shiftauthorg", "adminorg", "47150e89000000ac", "id"));
        qFilters.add(WTCHisServiceHelper.isCurrentVersion(true));
        return qFilters;
    }
}
