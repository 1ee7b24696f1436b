/*
 * Stand-in for the platform's batch import plug-in base: the wizard's defaults (locked choices,
 * import type, key fields, batching), the context, the before-save hook and the save API.
 * kd.bos.host.ImportRunner drives it.
 */
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;

public class BatchImportPlugin {
    protected ImportContext ctx;

    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    public String getDefaultImportType() {
        return "new";
    }

    public String getDefaultKeyFields() {
        return "";
    }

    public BatchImportPlugin setContext(RequestContext propertyContext, ImportContext wizardContext, List<String> ignoreProperties) {
        this.ctx = wizardContext;
        return this;
    }

    protected boolean isForceBatch() {
        return false;
    }

    protected int getBatchImportSize() {
        return 1000;
    }

    /** Batch size used by the runner: the plug-in's size when batching is forced, else one batch. */
    public int batchSize() {
        return isForceBatch() ? getBatchImportSize() : Integer.MAX_VALUE;
    }

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** Runs the before-save hook of a batch (for the runner). */
    public void runBeforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        beforeSave(billdatas, logger);
    }

    public AbstractOperateWebApi getSaveWebApi() {
        return new AbstractOperateWebApi("import");
    }
}
