/* Stand-in for the platform's form view: what a plug-in can ask of its form (kd.bos.mvc.form.FormView records it). */
package kd.bos.form;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    IPageCache getPageCache();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> serviceClass);

    IFormView getParentView();

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void close();

    void returnDataToParent(Object data);

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operateKey);

    OperationResult invokeOperation(String operateKey, OperateOption option);

    void showLoading(LocaleString message);

    void hideLoading();

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue);

    void showOperationResult(OperationResult result);

    void updateView(String key);
}
