/* Stand-in for the platform's form show parameter: which form to open, how, with which custom parameters
 * and whether its title shows. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.bill.OperationStatus;

public class FormShowParameter {
    private static final AtomicLong PAGE_SEQ = new AtomicLong();

    private String formId;
    private String pageId;
    private String parentPageId;
    private String caption;
    private String appId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private boolean showTitle = true;

    public static String toJsonString(FormShowParameter parameter) {
        return JSON.toJSONString(parameter);
    }

    public static FormShowParameter fromJsonString(String json) {
        return JSON.parseObject(json, FormShowParameter.class);
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** A page id is given on first use, so a caller can key a page cache before the form is shown. */
    public String getPageId() {
        if (pageId == null) {
            pageId = "page" + PAGE_SEQ.incrementAndGet();
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** The app id whose rights are checked: the form's app id. */
    @JSONField(serialize = false)
    public String getCheckRightAppId() {
        return appId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /** The form's configuration from its metadata (caption). */
    @JSONField(serialize = false)
    public FormConfig getFormConfig() {
        FormConfig config = FormMetadataCache.getFormConfig(formId);
        if (caption != null) {
            config.setCaption(caption);
        }
        return config;
    }

    /** The parameter the picker opens with; here the parameter itself. */
    @JSONField(serialize = false)
    public FormShowParameter getShowParameter() {
        return this;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void endInit() {
    }
}
