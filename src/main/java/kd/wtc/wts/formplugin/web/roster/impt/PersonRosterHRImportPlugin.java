/*
 * Adjusts the HR import pipeline for person rosters. Existing records are loaded only in their
 * current version. Parsed rows can get an empty date-type field, and loaded roster arrays are
 * deduplicated. Overwritten and new objects are merged into a single save batch. The date-type
 * switch is read once in the constructor, so a parameter change only affects plugin instances
 * created afterwards. The hooks run in pipeline order: the load filter, then the parse hook, the
 * load hook and finally conversion.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterLoadEntityEventArgs;
import kd.hr.impt.common.plugin.AfterParseBillDataEventArgs;
import kd.hr.impt.common.plugin.BeforeLoadEntityEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

/**
 * 人员排班的导入插件
 */
public class PersonRosterHRImportPlugin implements HRImportPlugin {
    private static final Log LOG = LogFactory.getLog(PersonRosterHRImportPlugin.class);
    /**
     * Cached system parameter; when false, afterParseBillData returns right after calling the
     * default hook and leaves parsed rows untouched.
     */
    private boolean rosterImportDateTypeAdjEnable;

    public PersonRosterHRImportPlugin() {
        rosterImportDateTypeAdjEnable = RosterSysParamQueryUtil.isEnableImportDateTypeAdj();
    }

    @Override
    public void beforeLoadEntity(BeforeLoadEntityEventArgs beforeLoadEntityEventArgs) {
        HRImportPlugin.super.beforeLoadEntity(beforeLoadEntityEventArgs);
        // The filter list may arrive null, so an empty list is created first to keep the add below
        // from failing.
        if (beforeLoadEntityEventArgs.getCommonFilters() == null) {
            beforeLoadEntityEventArgs.setCommonFilters(new ArrayList<>(1));
        }
        // 只更新当前版本的排班
        beforeLoadEntityEventArgs.getCommonFilters().add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
    }

    /**
     * 解析EXCEL后事件，缺少日期类型字段时补充为空值
     *
     * @param afterParseBillDataEventArgs 事件参数
     */
    @Override
    public void afterParseBillData(AfterParseBillDataEventArgs afterParseBillDataEventArgs) {
        HRImportPlugin.super.afterParseBillData(afterParseBillDataEventArgs);
        // Nothing to patch when the feature is off or the parsed bill carries no JSON data.
        if (!rosterImportDateTypeAdjEnable || afterParseBillDataEventArgs.getData() == null || afterParseBillDataEventArgs.getData().getData() == null) {
            return;
        }
        JSONObject rosterJsonObj = afterParseBillDataEventArgs.getData().getData().getJSONObject("wts_personroster");
        // The key is only added when absent, so a datetype value already present in the row, even
        // an explicit null, is left as it is; afterwards the row always contains the key.
        if (rosterJsonObj != null && !rosterJsonObj.containsKey("datetype")) {
            rosterJsonObj.put("datetype", null);
        }
    }

    @Override
    public void afterLoadEntity(AfterLoadEntityEventArgs afterLoadEntityEventArgs) {
        HRImportPlugin.super.afterLoadEntity(afterLoadEntityEventArgs);

        if (WTCCollections.isEmpty(afterLoadEntityEventArgs.getListDys())) {
            return;
        }

        List<DynamicObject[]> list = Lists.newArrayListWithCapacity(afterLoadEntityEventArgs.getListDys().size());
        for (DynamicObject[] listDyArr : afterLoadEntityEventArgs.getListDys()) {
            // Null or empty arrays are passed through unchanged, so the output list keeps one
            // entry per input entry in the same order.
            if (listDyArr == null || listDyArr.length == 0) {
                list.add(listDyArr);
                continue;
            }

            // The entity type is read from the first element only, and only those arrays are
            // deduplicated through WTCRosterService.getDistinctDys; arrays of other entities pass
            // through unchanged.
            if ("wts_personroster".equals(listDyArr[0].getDynamicObjectType().getName())) {
                list.add(WTCRosterService.getDistinctDys(listDyArr));
            } else {
                list.add(listDyArr);
            }
        }

        afterLoadEntityEventArgs.setListDys(list);
    }

    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs afterConvertDynamicObjectsEventArgs) {
        HRImportPlugin.super.afterConvertDynamicObjects(afterConvertDynamicObjectsEventArgs);
        LOG.info("PersonRosterHRImportPlugin.afterConvertDynamicObjects.start");
        Map<String, DynamicObject[]> dynamicObjectsMap = afterConvertDynamicObjectsEventArgs.getDynamicObjects();
        if (dynamicObjectsMap == null) {
            return;
        }
        // Missing keys default to empty arrays so the concatenation works when only updates or
        // only additions exist; updated objects come first in the merged array.
        DynamicObject[] updateDys = dynamicObjectsMap.getOrDefault("confirmchange", new DynamicObject[0]);
        DynamicObject[] addDys = dynamicObjectsMap.getOrDefault("save", new DynamicObject[0]);

        // 调用保存接口，使用新增的dys + 覆盖的dys
        DynamicObject[] saveDys = Stream.concat(Arrays.stream(updateDys), Arrays.stream(addDys)).toArray(DynamicObject[]::new);
        // 去掉覆盖的dys，统一合并后调用保存接口保存
        dynamicObjectsMap.remove("confirmchange");
        // Replaces any previous "save" entry, so after this call the map holds one combined save
        // batch and no confirmchange entry.
        dynamicObjectsMap.put("save", saveDys);
    }

}
