/*
 * Configures the batch importer for person rosters. It locks two radio choices and disables one
 * wizard panel. The default import type is "overridenew", keyed by attendance file, roster date,
 * roster type and current-version flag, and batching is forced. Before each save it checks the
 * total row count and the number of distinct dates per attendance file, aborting the whole batch
 * on the first violation. It then switches the import type option to "new" and marks every row as
 * the current version. Saves use operation number "save".
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.common.constants.roster.RosterKDString;

/**
 * @description: 人员排班导入插件
 **/
public class PersonRosterImportPlugin extends BatchImportPlugin {

    private static final Log LOG = LogFactory.getLog(PersonRosterImportPlugin.class);
    /**
     * Comma-separated key field list returned as the default match key for overriding existing
     * rows.
     */
    private static final String UNIQUE_KEY = "attfilebase,rosterdate,rostertype,iscurrentversion";

    @Override
    public List<String> getDefaultLockUIs() {
        List<String> lockUis = super.getDefaultLockUIs();
        lockUis.add("radiofield");
        lockUis.add("radiofield1");
        return lockUis;
    }

    public String getDefaultImportType() {
        return "overridenew";
    }

    public String getDefaultKeyFields() {
        return UNIQUE_KEY;
    }

    /**
     * 参数设置方法，通过反射取得导入界面并锁定面板
     */
    @Override
    public BatchImportPlugin setContext(RequestContext propertyContext, ImportContext wizardContext, List<String> ignoreProperties) {
        try {
            // Reads the wizard context's declared field "view" by reflection; if the field is
            // missing or inaccessible, only a warning is logged, the panel stays enabled and the
            // base setContext still runs.
            Field viewField = wizardContext.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(viewField);
            IFormView formView = (IFormView) viewField.get(wizardContext);
            formView.setEnable(Boolean.FALSE, "flexpanelap9");
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LOG.warn(e.getMessage());
        }
        return super.setContext(propertyContext, wizardContext, ignoreProperties);
    }

    protected boolean isForceBatch() {
        return true;
    }

    protected int getBatchImportSize() {
        // Read on every call from the WTC parameters, defaulting to 100000 rows per batch.
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wts.roster.importMaxSize", 100000);
    }

    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);

        // Maximum number of distinct roster dates allowed per attendance file within one batch.
        int importMaxDate = RosterService.getInstance().getImportMaxDate();
        int maxImportSize = WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger("kd.wtc.wts.roster.importMaxSize", 100000);
        // Validation is on unless the parameter explicitly disables it; when off, both checks
        // below are skipped but the rows are still marked below.
        boolean enableValid = WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean("kd.wtc.wts.roster.importValidateEnable", Boolean.TRUE);
        if (enableValid) {
            // The row count is taken as the last row index minus 4; with the default limit, a last
            // index of 100005 gives 100001 and aborts, while 100004 passes.
            if (logger.getLastRowIndex() - 4 > maxImportSize) {
                // Clears the per-row log entries collected so far before throwing the size error.
                logger.getLogCache().clear();
                throw new KDBizException(MessageFormat.format(RosterKDString.MAX_IMPORT_SIZE_TIP.loadKDString(), maxImportSize));
            }

            // Maps each attendance file number to the set of distinct rosterdate strings seen in
            // this batch, so repeated dates for one file count once.
            Map<String, Set<String>> map = new HashMap(16);
            for (ImportBillData billData : billdatas) {
                String key = billData.getData().getJSONObject("attfilebase").getString("number");
                String rosterDate = billData.getData().getString("rosterdate");
                Set<String> set = map.get(key);
                if (CollectionUtils.isEmpty(set)) {
                    set = new HashSet(10);
                    map.put(key, set);
                }
                set.add(rosterDate);
                // Checked after every row, so the batch fails at the first row that pushes a file
                // past the limit; with a limit of 31, the 32nd distinct date for one file throws.
                if (set.size() > importMaxDate) {
                    throw new KDBizException(String.format(RosterKDString.MAX_IMPORT_DAY_SIZE_TIP.loadKDString(), importMaxDate));
                }
            }
        }


        // Runs whether or not validation was enabled, so every saved row is flagged as the current
        // version.
        ctx.addOption("importtype", "new");
        billdatas.forEach(billData -> billData.getData().put("iscurrentversion", Boolean.TRUE));
    }

    @Override
    public AbstractOperateWebApi getSaveWebApi() {
        AbstractOperateWebApi abstractOperateWebApi = super.getSaveWebApi();
        // Forces the standard save operation regardless of what the base class configured.
        abstractOperateWebApi.setOperationNumber("save");
        return abstractOperateWebApi;
    }
}
