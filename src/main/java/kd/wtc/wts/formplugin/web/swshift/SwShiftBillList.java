/*
 * Drives the list view of the shift-swap bill. Operations go first to BillUnifyService; when it
 * handles one, the standard operation is cancelled and the result is shown as a success tip with a
 * refresh, as a warning confirm, or as an operation result. The swshiftquerydate filter is
 * rewritten to entryentity.swdate so searches match entry dates, and a search on it is checked
 * against the SHIFT system parameter range. Before each page is packaged, the shift records for
 * every row's before and after shift are loaded into shiftDyMap with one query, and packageData
 * reads that map to fill the two shift time columns.
 */
package kd.wtc.wts.formplugin.web.swshift;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;
import kd.wtc.wts.business.web.swshift.SwShiftBillService;

public class SwShiftBillList extends HRCoreBaseBillList {

    private static final Log LOG = LogFactory.getLog(SwShiftBillList.class);
    /**
     * Filter field key shown in the list filter; setFilter and filterContainerSearchClick both
     * match on this key.
     */
    private static final String QUERY_DATE_FIELD = "swshiftquerydate";

    /**
     * Maps shift id to shift record. beforePackageData rebuilds it for each page and packageData
     * reads it, so it holds only the shifts of the last page loaded.
     */
    private Map<Long, DynamicObject> shiftDyMap = Maps.newHashMap();

    @Override
    public void initOperateOption(InitOperateOptionEventArgs args) {
        super.initOperateOption(args);
        // Adds the discard confirmation after the base class has set its options.
        handleOpInit(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListShowParameter listShowParameter = (ListShowParameter) this.getView()
                .getFormShowParameter();
        FormOperate formOperate = (FormOperate) args.getSource();
        // The key of the returned pair is true when the operation was handled here; the value then
        // holds its result, which may be null.
        Tuple<Boolean, OperationResult> booleanOperationResultTuple = BillUnifyService
                .opTargetBillForm(args, (ListView) this.getView(), null);
        if (booleanOperationResultTuple.getKey()) {
            OperationResult operationResult = booleanOperationResultTuple.getValue();
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    // The tip is looked up by bill form id and operate key; when there is no tip,
                    // no notification or refresh happens.
                    String opSuccessTip = BillUnifyService
                            .getOpSuccessTip(listShowParameter.getBillFormId(), formOperate.getOperateKey());
                    // 有提示文案加上成功提示并刷新
                    if (HRStringUtils.isNotEmpty(opSuccessTip)) {
                        this.getView().showSuccessNotification(opSuccessTip);
                        this.getView().invokeOperation("refresh");
                    }

                } else {
                    // Returns true when a warning confirm dialog was shown, and the user's answer
                    // comes back through confirmCallBack; otherwise the whole result is shown.
                    boolean isWarn = BillCommonService.getInstance().showWarningConfirm(operationResult, args, this);
                    if (!isWarn) {
                        this.getView().showOperationResult(operationResult);
                    }
                }
            }
            // The operation was already carried out by BillUnifyService, so the standard one is
            // cancelled whether it succeeded, failed or gave a null result.
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Continues the operation left pending by a warning confirm raised in beforeDoOperation.
        BillCommonService.getInstance().confirmWarningCallBackAndDoOp(messageBoxClosedEvent, this.getView());
    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // 为了在列表中可以进行日期区间搜索
        setQueryDate(evt);
        // Sorts newest created, then newest modified bills first; id and entry seq keep the rows
        // of one bill together in entry order.
        evt.setOrderBy("createtime desc,modifytime desc,id,entryentity.seq");
    }

    /**
     * The property of a top-level query date filter is rewritten whatever its value type, but a
     * nested one only when its value is a Date. For example, a range whose start sits at top level
     * and whose end sits in a nest ends up with both bounds on entryentity.swdate.
     */
    private void setQueryDate(SetFilterEvent evt) {
        for (QFilter qFilter : evt.getQFilters()) {
            if (QUERY_DATE_FIELD.equals(qFilter.getProperty())) {
                qFilter.__setProperty("entryentity.swdate");
            }
            // Nested filters carry the other bound of a date range.
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (QUERY_DATE_FIELD.equals(nest.getFilter().getProperty())
                        && nest.getFilter().getValue() instanceof Date) {
                    nest.getFilter().__setProperty("entryentity.swdate");
                }
            }
        }
    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        // Two ids per row (before and after shift) give twice the page size as capacity;
        // duplicates are not removed here.
        List<Long> shiftIds = Lists.newArrayListWithCapacity(evt.getPageData().size() * 2);
        for (DynamicObject pageDatum : evt.getPageData()) {
            // One row that lacks either shift id property ends the whole method early, so no query
            // runs and shiftDyMap keeps what it held before.
            if (pageDatum.getDynamicObjectType().getProperties().containsKey("beforeshift_id")
                    && pageDatum.getDynamicObjectType().getProperties().containsKey("aftershift_id")) {
                long beforeShiftId = pageDatum.getLong("beforeshift_id");
                long afterShiftId = pageDatum.getLong("aftershift_id");
                shiftIds.add(beforeShiftId);
                shiftIds.add(afterShiftId);
            } else {
                // 行数据不含班次字段时不查询班次
                return;
            }
        }
        // One batch query per page replaces a lookup for each cell in packageData.
        shiftDyMap = SwShiftBillDataService.getInstance().queryShiftDyMap(shiftIds);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // Only column cells are handled: the two shift time columns come from the cached shift
        // record, and other columns keep their default format.
        if (evt.getSource() instanceof AbstractColumnDesc) {
            AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
            if ("beforeshifttime".equals(columnDesc.getFieldKey())) {
                // A row whose type lacks the id shows an empty cell instead of reading a property
                // it does not have.
                if (!evt.getRowData().getDynamicObjectType().getProperties().containsKey("beforeshift_id")) {
                    evt.setFormatValue("");
                    return;
                }
                long beforeShiftId = evt.getRowData().getLong("beforeshift_id");
                DynamicObject shiftDy = shiftDyMap.get(beforeShiftId);
                // An id missing from the map, for example a shift the query did not return, shows
                // as an empty cell.
                if (shiftDy == null) {
                    evt.setFormatValue("");
                } else {
                    evt.setFormatValue(SwShiftBillService.getInstance().getShiftTime(shiftDy));
                }
            } else if ("aftershifttime".equals(columnDesc.getFieldKey())) {
                if (!evt.getRowData().getDynamicObjectType().getProperties().containsKey("aftershift_id")) {
                    evt.setFormatValue("");
                    return;
                }
                long afterShiftId = evt.getRowData().getLong("aftershift_id");
                DynamicObject shiftDy = shiftDyMap.get(afterShiftId);
                if (shiftDy == null) {
                    evt.setFormatValue("");
                } else {
                    evt.setFormatValue(SwShiftBillService.getInstance().getShiftTime(shiftDy));
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // With no common filter chosen, no date range check is needed.
        if (WTCCollections.isEmpty(currentCommonFilter)) {
            LOG.info("filterContainerAfterSearchClick.no.commonFilter");
            return;
        }
        // The common filter map holds lists keyed FieldName and Value; the range check runs once
        // for each time the query date field name appears.
        List<Object> fieldNameList = currentCommonFilter.get("FieldName");
        if (fieldNameList != null) {
            for (Object fieldName : fieldNameList) {
                if (QUERY_DATE_FIELD.equals(fieldName)) {
                    handleBTDateFilter(args, currentCommonFilter);
                }
            }
        }
    }

    /**
     * Only the discard operation is changed, so that it asks for confirmation first.
     */
    private void handleOpInit(InitOperateOptionEventArgs args) {
        if (args.getSource() instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) args.getSource();
            // 废弃-二次确认
            if ("discard".equals(formOperate.getOperateKey())) {
                ListSelectedRowCollection selectedRows = getSelectedRows();
                // Counts distinct Long primary keys, so selected rows that share a bill id count
                // once; with no selection the count is 0.
                long billCount = selectedRows == null ? 0
                        : selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).filter(pkId -> pkId instanceof Long).distinct().count();
                formOperate.setConfirmMessage(String.format(
                        ResManager.loadKDString("废弃选中的%s条记录后将无法恢复，是否继续？", "SwShiftBillList_0",
                                "wtc-wts-formplugin", new Object[0]), billCount));
                formOperate.getOption().setVariableValue("op_afterconfirm", "true");
            }
        }
    }

    /**
     * The start date is taken from the first top-level filter on the query date field and the end
     * date from its nested filters. If no filter matches, both stay null and are passed to the
     * check as null.
     */
    private void handleBTDateFilter(FilterContainerSearchClickArgs args, Map<String, List<Object>> currentCommonFilter) {
        Date startDate = null;
        Date endDate = null;
        List<QFilter> qFilters = args.getFilterModel().getFilterObject().getFilterResult().getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!StringUtils.equals(QUERY_DATE_FIELD, qFilter.getProperty())) {
                continue;
            }
            startDate = (Date) qFilter.getValue();
            for (QFilter.QFilterNest nest : qFilter.getNests(true)) {
                // With several nests, the last one gives the end date.
                endDate = (Date) nest.getFilter().getValue();
            }
            break;
        }
        List<Object> values = currentCommonFilter.get("Value");
        // The range check runs only when more than one value is chosen.
        if (values != null && values.size() > 1) {
            BillSystemParamRange range = SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.SHIFT);
            if (Objects.nonNull(range)) {
                // The key of the returned pair is false when the range fails; the value is the tip
                // text to show.
                Tuple<Boolean, String> result = WTCBillViewUtils.dateCheckSuccess(range, startDate, endDate);
                if (!result.getKey()) {
                    this.getView().showTipNotification(result.getValue());
                    // On failure, the chosen values in the shared filter map are replaced by the
                    // single value "63", so the search goes on with that value instead of the
                    // rejected range.
                    values.clear();
                    values.add("63");
                }
            }
        }
    }
}
