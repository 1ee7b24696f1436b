/*
 * This is the embedded quick-filter form for roster management. initialize points the filter
 * container at the organization roster list or the attendance file list, depending on the tab. It
 * also registers listeners that limit organization, admin organization and employee group choices
 * to what the user may see. filterContainerInit seeds organization and attendance defaults from
 * the parent's parameters. afterBindData and every search click gather the container's filters,
 * write them serialized into the parent's page cache, then invoke the parent's "initdata" or
 * "search" operation so the parent reloads from those cached values.
 */
package kd.wtc.wts.formplugin.web.roster.manage;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.AfterSearchClickListener;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.annotation.SdkDeprecated;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.predata.hbss.PreDataBizType;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * 排班管理 - 快速过滤插件
 */
@SdkDeprecated
public class RosterManageSearchPlugin extends AbstractFormPlugin implements AfterSearchClickListener, FilterContainerInitListener {

    private static final String KEY_FILTERCONTAINER = "filtercontainerap";
    private static final Log LOG = LogFactory.getLog(RosterManageSearchPlugin.class);

    @Override
    public void initialize() {
        super.initialize();
        FilterContainer filterContainer = getControl(KEY_FILTERCONTAINER);
        if (filterContainer != null) {
            String currentTab = getView().getFormShowParameter().getCustomParam("currentTab");
            // The match ignores case. Any other value, null included, selects the attendance file
            // list.
            if ("taborg".equalsIgnoreCase(currentTab)) {
                filterContainer.setBillFormId("wts_orgroster");
            } else {
                filterContainer.setBillFormId("wts_attfilequerylist");
                // The file-list app id replaces the form's own only when separate control rights
                // are off.
                if (!RosterSysParamQueryUtil.isEnableAloneControlRight()) {
                    getView().getFormShowParameter().setAppId(RosterSysParamQueryUtil.getRosterFileRightAppId());
                    getView().cacheFormShowParameter();
                }
            }

            // 设置打开过滤条件窗口时标题的值为实际的功能应用名称
            if (getView().getParentView() != null) {
                // When a parent exists, its caption becomes the filter title and its app id
                // replaces any app id set above.
                filterContainer.setTitle(getView().getParentView().getFormShowParameter().getFormConfig().getCaption());
                getView().getFormShowParameter().setAppId(getView().getParentView().getFormShowParameter().getAppId());
                getView().cacheFormShowParameter();
            }

            filterContainer.addAfterSearchClickListener(this);
            filterContainer.addFilterContainerInitListener(this);

            // These listeners add QFilters to lookups of filter values. Admin-org fields are
            // limited to authorized admin organizations for the check-right app id. "org.name" is
            // limited to permitted organizations unless the user has all-org permission. Employee
            // groups are limited by business field.
            filterContainer.addSetFilterListeners(setFilterEvent -> {
                //处理管理组织
                if (setFilterEvent.getFieldName().startsWith("adminorg")) {
                    Map<String, String> paramMap = Maps.newHashMap();
                    paramMap.put("checkRightAppId", getView().getFormShowParameter().getCheckRightAppId());
                    setFilterEvent.getQFilters().add(ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id", paramMap));
                } else if ("org.name".equals(setFilterEvent.getFieldName())) {
                    // 处理组织过滤条件
                    HasPermOrgResult allPermOrgs = RosterDataService.getInstance().getRosterPermResult(getView().getFormShowParameter());
                    if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {
                        setFilterEvent.getQFilters().add(new QFilter("id", QCP.in, allPermOrgs.getHasPermOrgs()));
                    }
                } else if ("empgroup.name".equals(setFilterEvent.getFieldName())) {
                    // 按业务领域过滤
                    setFilterEvent.getQFilters().add(new QFilter("bussinessfield", QCP.in, PreDataBizType.PD_104010L));
                }
            });
            // The F7 selection lists get the same kind of limits. Both admin-org field names go
            // through dealAdminOrgF7 with "affiliateadminorg".
            filterContainer.addBeforeF7SelectListener(e-> {

                //处理管理组织F7
                if (StringUtils.equalsAny(e.getFieldName(),"adminorg.id","affiliateadminorg.name")) {
                    RosterViewService.getInstance().dealAdminOrgF7("affiliateadminorg",this.getView(),e.getCustomQFilters(),e.getCustomParams());
                }
                if (StringUtils.equals(e.getFieldName(),"empposorgrel.adminorg.name")) {
                    // Only custom params are passed here; no custom filter list is given.
                    RosterViewService.getInstance().dealAdminOrgF7("adminorg",this.getView(),null,e.getCustomParams());
                }

                if("org.name".equals(e.getFieldName())){
                    //按有权限的组织过滤
                    HasPermOrgResult allPermOrgs = RosterDataService.getInstance().getRosterPermResult(getView().getFormShowParameter());
                    // If the event has no custom filter list, no organization limit is added.
                    if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()
                            && e.getCustomQFilters() != null ) {
                        e.getCustomQFilters().add(new QFilter("id", QCP.in, allPermOrgs.getHasPermOrgs()));
                    }
                }
            });
        }
    }

    /**
     * For the attendance file list, the chosen organizations are recorded in the parent's
     * "search_orgs" before the parent is refreshed.
     */
    @Override
    public void click(SearchClickEvent searchClickEvent) {
        IFormView parentView = getView().getParentView();
        FilterContainer filterContainer = getControl(KEY_FILTERCONTAINER);
        if (parentView == null || filterContainer == null) {
            return;
        }
        // 人员档案列表查询，且条件包含组织
        if (searchClickEvent != null && !"wts_orgroster".equals(filterContainer.getBillFormId())) {
            Object filterOrgValue = searchClickEvent.getFilterValue("org.id");
            if (filterOrgValue != null) {
                // A single Long is wrapped so the cache always holds a list. Picking org 100
                // stores [100]; a multi-select list is stored as it is.
                List<Long> orgIds = filterOrgValue instanceof List ? (List) filterOrgValue : Collections.singletonList((Long) filterOrgValue);
                parentView.getPageCache().put("search_orgs", SerializationUtils.serializeToBase64(orgIds));
            }
        }

        // The refresh comes after caching, so the parent's search sees the updated "search_orgs".
        refreshParentView(false);
    }
    /**
     * isInit picks the parent operation: true runs "initdata", false runs "search".
     */
    private void refreshParentView(boolean isInit){
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        FilterContainer filterContainer = getControl(KEY_FILTERCONTAINER);
        // Client filters and fast-query filters are combined into one list before it is
        // serialized.
        List<QFilter> qFilters = filterContainer.getContext().getClientQueryFilterParameter().getQFilters();
        qFilters.addAll(filterContainer.getContext().getFastQueryFilterParameter().getQFilters());
        try {
            // The loading mask is removed in finally, so it clears even if the parent operation
            // throws.
            parentView.showLoading(null);
            if ("wts_orgroster".equals(filterContainer.getBillFormId())) {
                // 去掉过滤条件中的管理组织前缀
                for (QFilter qFilter : qFilters) {
                    // An "ftlike" filter carries the field names in its value, so the prefix is
                    // stripped there. Other filters carry it in the property, so "adminorg.number"
                    // becomes "number".
                    if ("ftlike".equals(qFilter.getCP())) {
                        String valueStr = qFilter.getOriginValue().toString();
                        qFilter.__setValue(valueStr.replace("adminorg.", ""));
                    } else {
                        String property = qFilter.getProperty();
                        qFilter.__setProperty(property.replace("adminorg.", ""));
                    }
                    // Each org-prefixed filter overwrites both cache entries, so the last one
                    // wins. Its value is stored as a one-element list.
                    if (qFilter.getProperty().startsWith("org")) { // 默认过滤存在多个org相关的过滤条件，如：org.id，org.name
                        parentView.getPageCache().put("search_orgs", SerializationUtils.serializeToBase64(Collections.singletonList(qFilter.getValue())));

                        String qFilterStr = qFilter.toSerializedString();
                        parentView.getPageCache().put("cache_person_qfilter", qFilterStr);
                    }
                }
                // The remaining filters are ANDed into one. With none left, null is stored, which
                // clears any earlier admin-org filter.
                QFilter qFilter = qFilters.stream().filter(q -> !q.getProperty().startsWith("org")).reduce((q1, q2) -> q1.and(q2)).orElse(null);
                String qFilterStr = qFilter != null ? qFilter.toSerializedString() : null;
                parentView.getPageCache().put("cache_adminorg_qfilter", qFilterStr);
            } else {
                // For the file list, every filter is ANDed into the person filter. An empty list
                // stores null.
                QFilter qFilter = qFilters.stream().reduce((q1, q2) -> q1.and(q2)).orElse(null);
                String qFilterStr = qFilter != null ? qFilter.toSerializedString() : null;
                parentView.getPageCache().put("cache_person_qfilter", qFilterStr);
            }

            if (isInit) {
                parentView.invokeOperation("initdata");
            } else {
                parentView.invokeOperation("search");
            }
        } finally {
            parentView.hideLoading();
        }

        // 更新查询条件
        getView().sendFormAction(parentView);
    }

    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
        IFormView parentView = getView().getParentView();
        if (parentView == null) {
            return;
        }
        // The org defaults come from the parent's "org" parameter. "0" means no organization was
        // resolved, so the default is blanked rather than set to id 0.
        for (FilterColumn filterColumn : filterContainerInitEvent.getCommonFilterColumns()) {
            if (filterColumn.getFieldName().startsWith("org")) {
                String org = WTCStringUtils.toStr(
                        parentView.getFormShowParameter().getCustomParam("org"));
                if (HRStringUtils.isNotEmpty(org)) {
                    LOG.info("RosterManageSearchPlugin.filterContainerInit ... orgStr:{}", org);
                    if (!"0".equals(org)) {
                        filterColumn.setDefaultValues(new Object[]{org});
                    } else {
                        filterColumn.setDefaultValue("");
                    }

                }
            } else if (filterColumn.getFieldName().equals("atttag.name")) {
                // These defaults match the initial person filter: on-job attendance tag and normal
                // attendance status.
                filterColumn.setDefaultValue(String.valueOf(AttendEnum.ON_JOB.getId()));
            } else if (filterColumn.getFieldName().equals("atttag.attendstatus")) {
                filterColumn.setDefaultValue(AttStatusEnum.ATT_NORMAL.getCode());
            }
        }
    }

    /**
     * The first bind loads the parent with "initdata", using the defaults just seeded into the
     * container.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 父视图过滤条件查询，排班档案/排班文件列表
        refreshParentView(true);
    }
}
