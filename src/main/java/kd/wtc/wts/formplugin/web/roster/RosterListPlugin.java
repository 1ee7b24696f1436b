/*
 * Drives a roster list page that can be opened with a serialized RosterFilterModel in the
 * "filters" custom parameter. While the "isInit" page-cache flag is present, the opening filters
 * are used twice: filterContainerInit copies org and employee-group values into quick-filter
 * defaults, and setFilter turns the rest into row filters through buildFilter. setFilter also adds
 * attendance-file permission clauses for non-super users, fixed row conditions and ordering, then
 * caches the merged filters. beforeItemClick reads that cache to limit exports, and RosterProvider
 * gets the same page cache. A search click or a refresh removes "isInit", so the opening filters
 * stop applying from then on.
 */
package kd.wtc.wts.formplugin.web.roster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.common.constants.roster.RosterConst;
import kd.wtc.wts.common.model.RosterFilterModel;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

/**
 * 排班列表插件
 */
public class RosterListPlugin extends HRCoreBaseBillList {

    /**
     * Page-cache key for the base64-serialized merged filters; setFilter writes it and
     * beforeItemClick reads it back.
     */
    private static final String FILTER = "filter";

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // When separate roster rights are not enabled, the page's app id is switched to the
        // roster-file right app id before the filter container is built.
        if (!RosterSysParamQueryUtil.isEnableAloneControlRight()) {
            getView().getFormShowParameter().setAppId(RosterSysParamQueryUtil.getRosterFileRightAppId());
        }
        // Defaults are seeded only while "isInit" is still cached, which means before any search
        // click or refresh has removed it.
        Object isInit = getView().getPageCache().get("isInit");
        if (isInit == null) {
            return;
        }
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        RosterFilterModel model = JSON.parseObject(((String)customParams.get("filters")), RosterFilterModel.class);
        String filterParam = model.getFilterParam();
        if (filterParam == null) {
            return;
        }
        // Flattens the top-level clause and its nests into a property-to-value map, so a later
        // nest with the same property overwrites an earlier one. Example: "org.id in [1,2]" nested
        // with "empgroup.id = 5" gives {org.id: [1,2], empgroup.id: 5}.
        QFilter filter = QFilter.fromSerializedString(filterParam);
        Map<String,Object> param = new HashMap<>(16);
        param.put(filter.getProperty(),filter.getValue());
        List<QFilterNest> nests = filter.getNests(true);
        for (QFilterNest nest : nests) {
            QFilter nestFilter = nest.getFilter();
            param.put(nestFilter.getProperty(),nestFilter.getValue());
        }
        List<FilterColumn> fastFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn fastFilterColumn : fastFilterColumns) {
            // Columns are matched by their string form, so only the org-name and
            // employee-group-name quick filters get defaults and all others are left as they are.
            switch (fastFilterColumn.toString()) {
                case "attfilebase.org.name":
                    Object org = param.get("org.id");
                    if (org != null) {
                        // The value may arrive as a fastjson JSONArray, a List or a single value.
                        // Each element becomes a string, so [1,2] becomes the defaults "1" and
                        // "2".
                        if (org instanceof JSONArray) {
                            fastFilterColumn.setDefaultValues(((JSONArray)org).stream().map(String::valueOf).toArray());
                        } else if (org instanceof List) {
                            fastFilterColumn.setDefaultValues(((List)org).stream().map(String::valueOf).toArray());
                        } else {
                            fastFilterColumn.setDefaultValues(new Object[]{org.toString()});
                        }
                    } else {
                        // With no org value, the org column still gets a one-element default
                        // array. The employee-group column keeps its existing defaults in the same
                        // situation.
                        fastFilterColumn.setDefaultValues(new Object[]{""});
                    }
                    break;
                case "attfilebase.empgroup.name":
                    Object emp = param.get("empgroup.id");
                    if (emp != null) {
                        if (emp instanceof JSONArray) {
                            fastFilterColumn.setDefaultValues(((JSONArray)emp).stream().map(String::valueOf).toArray());
                        } else if (emp instanceof List) {
                            fastFilterColumn.setDefaultValues(((List)emp).stream().map(String::valueOf).toArray());
                        } else {
                            fastFilterColumn.setDefaultValues(new Object[]{emp.toString()});
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        // Removing the flag makes setFilter skip the opening filters on this and later queries, so
        // the user's own search criteria take over.
        getPageCache().remove("isInit");
    }


    @Override
    public void setFilter(SetFilterEvent event) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // Opening filters apply only while "isInit" is cached, "filters" is a String and the form
        // is not wts_rosterimptlist. setCustomQFilters replaces any custom filters already on the
        // event.
        if(getPageCache().get("isInit")!= null && customParams.get("filters") instanceof String && !StringUtils.equalsAny(formShowParameter.getFormId(),"wts_rosterimptlist")) {
            RosterFilterModel model = JSON.parseObject((String)customParams.get("filters"), RosterFilterModel.class);
            event.setCustomQFilters(buildFilter(model));
        }
        //管理员不用数据权限过滤
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId()) && !StringUtils.equalsAny(formShowParameter.getFormId(),"wts_rosterimptlist")){
            // The permission filter is written against attendance-file fields. Each recombined
            // clause is kept only if its property and every non-null nest's property exist on
            // wtp_attfilebase. Kept clauses get the "attfilebase." prefix so they reach the file
            // through the roster row, e.g. "org.id" becomes "attfilebase.org.id".
            QFilter dimQFilter = RosterDataService.getInstance().getAttFileAuthQFilter();
            MainEntityType attFileEntityType = EntityMetadataCache.getDataEntityType("wtp_attfilebase");
            if (dimQFilter != null) {
                QFilter[] qFilters = dimQFilter.recombine();
                for (QFilter qFilter : qFilters) {
                    List<QFilterNest> nests = qFilter.getNests(true);
                    boolean isValid = true;
                    for (QFilterNest nest : nests) {
                        if (nest == null) {
                            continue;
                        }
                        // A nest that has no filter or names an unknown field marks the whole
                        // clause invalid. The loop still goes on prefixing the remaining nests,
                        // but the clause is then dropped.
                        if (nest.getFilter() == null || !attFileEntityType.getAllFields().containsKey(nest.getFilter().getProperty())) {
                            isValid = false;
                            continue;
                        }
                        nest.getFilter().__setProperty("attfilebase." + nest.getFilter().getProperty());
                    }
                    if (isValid && attFileEntityType.getAllFields().containsKey(qFilter.getProperty())) {
                        qFilter.__setProperty("attfilebase." + qFilter.getProperty());
                        // The clause is appended to the event's current list, which already holds
                        // the buildFilter result when the opening filters were applied.
                        event.getCustomQFilters().add(qFilter);
                    }
                }
            }
        }
        List<QFilter> customQFilters = event.getCustomQFilters();
        // These conditions hold for every query: rows with shift 0 are excluded, only
        // current-version rows are shown, and the attendance file must pass the usable filter
        // built on the "attfilebase" path.
        customQFilters.add(new QFilter("shift", "!=", 0L));
        customQFilters.add(new QFilter("iscurrentversion", "=", "1"));

        customQFilters.add(RosterDataService.getInstance().getAttFileUsableQFilter("attfilebase"));
        // Rows sort by file number descending, then by roster date ascending within each file.
        event.setOrderBy("attfilebase.number desc,rosterdate asc");
        // This runs after every clause has been added, so the cached merged filters match what the
        // list shows and export can repeat the same query.
        getPageCache().put(FILTER,WTCSerializationUtils.serializeToBase64(event.getMergeQFilters()));
    }

    /** A file filter read through the roster row's file; an "ftlike" filter names its fields in its value. */
    private static QFilter onAttFile(QFilter filter) {
        if ("ftlike".equals(filter.getCP())) {
            return new QFilter(filter.getProperty(), filter.getCP(), "attfilebase." + String.valueOf(filter.getValue()).replace(",", ",attfilebase."));
        }
        return new QFilter("attfilebase." + filter.getProperty(), filter.getCP(), filter.getValue());
    }

    /**
     * Converts the model into roster-row filters, keeping each source clause's operator and value
     * but prefixing its property with "attfilebase.". org.id and empgroup.id from filterParam
     * become quick-filter defaults in filterContainerInit instead, and clauses whose property is
     * "1" are skipped in both filter sources.
     */
    private List<QFilter> buildFilter(RosterFilterModel model) {
        List<QFilter> qFilters = new ArrayList<>(16);
        // Selected persons are matched against the row's attfilebase reference.
        if (model.getSelectPersons() != null) {
            qFilters.add(new QFilter("attfilebase", "in", model.getSelectPersons()));
        }
        if (model.getFilterParam() != null) {
            QFilter filter = QFilter.fromSerializedString(model.getFilterParam());
            if (!"org.id".equals(filter.getProperty()) && !"empgroup.id".equals(filter.getProperty()) && !Objects.equals("1", filter.getProperty())) {
                qFilters.add(onAttFile(filter));
            }
            List<QFilterNest> nests = filter.getNests(true);
            for (QFilterNest nest : nests) {
                QFilter nestFilter = nest.getFilter();
                if (!"org.id".equals(nestFilter.getProperty()) && !"empgroup.id".equals(nestFilter.getProperty()) && !Objects.equals("1", nestFilter.getProperty())) {
                    qFilters.add(onAttFile(nestFilter));
                }
            }
        }
        if (model.getGridDataByFilter() != null) {
            QFilter gridFilter = QFilter.fromSerializedString(model.getGridDataByFilter());
            if (!Objects.equals("1", gridFilter.getProperty())) {
                qFilters.add(onAttFile(gridFilter));
            }
            List<QFilterNest> nests = gridFilter.getNests(true);
            for (QFilterNest nest : nests) {
                QFilter filter = nest.getFilter();
                if (!Objects.equals("1", filter.getProperty())) {
                    qFilters.add(onAttFile(filter));
                }
            }
        }

        // Unless plan rosters are requested, rows with rostertype "0" are excluded.
        if (!model.getNeedPlanRoster()) {
            qFilters.add(new QFilter("rostertype", "!=", "0"));
        }
        // The date range is applied only when both ends are set, and both bounds are inclusive.
        // Start 1st and end 7th keeps rows on both the 1st and the 7th.
        if (model.getStartDate() != null && model.getEndDate() != null) {
            qFilters.add(new QFilter("rosterdate", ">=", model.getStartDate()));
            qFilters.add(new QFilter("rosterdate", "<=", model.getEndDate()));
        }
        return qFilters;
    }

    /**
     * Rewrites the cached FormShowParameter JSON with init ended and the roster title as caption,
     * so later reads of that cache see the title.
     */
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        IPageCache pageCache = getPageCache();
        String parameter = pageCache.get(FormShowParameter.class.getSimpleName());
        if (StringUtils.isNoneBlank(parameter)) {
            FormShowParameter formShowParameter = FormShowParameter.fromJsonString(parameter);
            formShowParameter.endInit();
            formShowParameter.setCaption(RosterConst.ROSTER_TITLE.loadKDString());
            pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(formShowParameter));

        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // A missing or false "isImport" counts as an ordinary open. Import opens hide the export
        // items, and ordinary opens hide the import-related items.
        Boolean isImport = (Boolean) customParams.get("isImport");
        if (Boolean.TRUE.equals(isImport)) {
            //导入打开
            this.getView().setVisible(Boolean.FALSE, "tbexport", "barhrexport");
        } else {
            //排班主界面打开
            this.getView().setVisible(Boolean.FALSE, "baritemap", "barhrimport");
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The caption is reset to the roster title before every operation. A refresh also drops
        // "isInit", so the reloaded list no longer applies the opening filters.
        getView().getFormShowParameter().setCaption(RosterConst.ROSTER_TITLE.loadKDString());
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if ("refresh".equals(operateKey)) {
            getPageCache().remove("isInit");
        }
    }

    public void beforeItemClick(BeforeItemClickEvent evt) {
        // 这里是获取其点击的是哪个按钮或者其他功能
        String itemKey = evt.getItemKey();
        IPageCache pageCache = this.getPageCache();
        // Export is checked before it starts. It is cancelled when there are no rows, or when the
        // rows span more distinct dates than the configured maximum.
        if (Objects.equals("tbexport", itemKey)) {
            ListSelectedRowCollection selectedRows = ((ListView) this.getView()).getSelectedRows();
            DynamicObject[] rosterRows;
            // With no selection, export covers the whole filtered list, so the query reuses the
            // filters cached by setFilter.
            if (selectedRows.isEmpty()) {
                List<QFilter> filters =  (List<QFilter>) WTCSerializationUtils.deSerializeFromBase64(pageCache.get(FILTER));
                rosterRows = HRBaseServiceHelper.create("wts_personroster").query("rosterdate", filters.toArray(new QFilter[0]));
            } else {
                // With a selection, only the selected rows' primary keys are queried.
                rosterRows = HRBaseServiceHelper.create("wts_personroster").query("rosterdate", new QFilter[]{new QFilter("id", "in", selectedRows.getPrimaryKeyValues())});
            }
            if (rosterRows.length == 0) {
                this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_EMPTY_MESSAGE.loadKDString());
                evt.setCancel(true);
                return;
            }
            // Rows are reduced to distinct roster dates. Three persons over two days gives six
            // rows but two dates, and with a maximum of 1 the export is cancelled.
            Set<Date> dateSet = new HashSet<>(rosterRows.length);
            for (DynamicObject rosterRow : rosterRows) {
                dateSet.add(rosterRow.getDate("rosterdate"));
            }
            int exportMaxDate = RosterService.getInstance().getExportMaxDate();
            // The limit is exclusive of equality: exactly exportMaxDate distinct dates still
            // exports.
            if (dateSet.size() > exportMaxDate) {
                this.getView().showTipNotification(RosterConst.ROSTER_EXPORT_MESSAGE.loadKDString(new Object[]{exportMaxDate}));
                evt.setCancel(true);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        IPageCache pageCache = this.getPageCache();
        // RosterProvider is built on this page's cache, the same cache that holds the merged
        // filters and the "isInit" flag.
        args.setListDataProvider(new RosterProvider(pageCache));
    }

}
