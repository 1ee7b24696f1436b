/*
 * When a new data set is created, this works out a default organization for the roster page and
 * builds a person filter for on-job staff whose attendance status is normal, limited to that
 * organization. It stores the id and the filter in the page cache under "search_orgs" and
 * "cache_person_qfilter". After creation it embeds the "wts_rostersearch" form in the "flexsearch"
 * container, passing the current tab, and caches that page id so a later call can keep or replace
 * it. The form lifecycle runs createNewData before afterCreateNewData, so the cached org is ready
 * before the search form opens.
 */
package kd.wtc.wts.formplugin.web.roster.manage;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.AttendEnum;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wts.business.web.roster.RosterDataService;

/**
 * 排班管理 - 过滤条件编辑插件
 */
public class RosterManageFilterPlugin extends AbstractFormPlugin {

    private static final String KEY_FLEXSEARCH = "flexsearch";
    private static final String PAGE_WTS_ROSTERSEARCH = "wts_rostersearch";

    @Override
    public void createNewData(BizDataEventArgs e) {
        super.createNewData(e);

        // 初始化过滤条件
        initPersonFilter();
    }

    /**
     * 初始化排班档案列表默认过滤条件
     */
    private void initPersonFilter() {
        // The request context's organization is only the starting value. Ordinary users get a
        // permission-based default, super users get the service's default, and an explicit "org"
        // custom parameter overrides both.
        long mainId = RequestContext.get().getOrgId();
        if (!WtbsBusinessUtils.isSuperUser()) {
            HasPermOrgResult allPermOrgs = RosterDataService.getInstance().getRosterPermResult(getView().getFormShowParameter());
            if (allPermOrgs != null) {
                // When the permission result is null, the context organization is kept.
                mainId = PermissionFilterUtil.getDefaultMainOrgId(allPermOrgs.getHasPermOrgs());
            }
        } else {
            mainId = RosterDataService.getInstance().getDefaultOrgId(getView().getFormShowParameter());
        }
        Object org = getView().getFormShowParameter().getCustomParam("org");
        if (null != org) {
            // A non-numeric "org" parameter makes parseLong throw NumberFormatException here.
            mainId = Long.parseLong(org.toString());
        }

        //默认人员是在职人员
        QFilter personQFilter = new QFilter("atttag", QCP.equals, AttendEnum.ON_JOB.getId());
        personQFilter.and(new QFilter("atttag.attendstatus", QCP.equals, AttStatusEnum.ATT_NORMAL.getCode()));

        // Zero means no organization was resolved, so no org clause is added and the filter is not
        // limited to one organization.
        if (mainId != 0L) {
            personQFilter.and(new QFilter("org.id", QCP.equals, mainId));
        }

        // The resolved id is written back as a string, "0" when none was found.
        // cacheFormShowParameter keeps the change so the embedded search form can read it as its
        // default.
        getView().getFormShowParameter().setCustomParam("org", String.valueOf(mainId));
        getView().cacheFormShowParameter();
        // "search_orgs" holds a Base64-serialized list with exactly one id, for example [100].
        getPageCache().put("search_orgs", SerializationUtils.serializeToBase64(Collections.singletonList(mainId)));
        getPageCache().put("cache_person_qfilter", personQFilter.toSerializedString());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        String currentTab = getView().getFormShowParameter().getCustomParam("currentTab");
        initFilterView(currentTab);
    }

    /**
     * At most one embedded search form is kept. If the cached page already shows the same tab,
     * nothing changes. If it shows another tab, it is closed and a new one is opened with the new
     * tab.
     */
    public void initFilterView(String currentTab) {
        String searchPageId = getPageCache().get(KEY_FLEXSEARCH + PAGE_WTS_ROSTERSEARCH);
        if (HRStringUtils.isNotEmpty(searchPageId)) {
            IFormView searchView = getView().getView(searchPageId);
            String searchPageTab = searchView.getFormShowParameter().getCustomParam("currentTab");
            if (currentTab.equals(searchPageTab)) {
                return;
            } else {
                searchView.close();
                // sendFormAction pushes the child view's close to the client before the
                // replacement is shown.
                getView().sendFormAction(searchView);
            }
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        formShowParameter.getOpenStyle().setTargetKey(KEY_FLEXSEARCH);
        formShowParameter.setFormId(PAGE_WTS_ROSTERSEARCH);
        formShowParameter.setCustomParam("currentTab", currentTab);
        getView().showForm(formShowParameter);
        // The page id is cached only after showForm, so the next call finds this form rather than
        // the closed one.
        getPageCache().put(KEY_FLEXSEARCH + PAGE_WTS_ROSTERSEARCH, formShowParameter.getPageId());
    }
}
