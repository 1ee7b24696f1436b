/*
 * Stand-in for the platform's background job dispatch: the job runs in-process at once; then the
 * view that started it gets its close callback with {"taskinfo": TaskInfo JSON}, whose data is the
 * job's result (a String as is, else JSON). The view records the job's name, status and data.
 */
package kd.bos.schedule.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;

public class JobDispatcher {

    public static void dispatch(Callable<?> job, String jobName, IFormView view, CloseCallBack callBack) {
        TaskInfo taskInfo = new TaskInfo();
        try {
            Object data = job.call();
            taskInfo.setData(data == null || data instanceof String ? (String) data : JSON.toJSONString(data));
            taskInfo.setStatus("COMPLETED");
        } catch (Exception e) {
            e.printStackTrace();
            taskInfo.setStatus("FAILED");
        }
        ((FormView) view).record("job", "name", jobName, "status", taskInfo.getStatus(), "data", taskInfo.getData());
        Map<String, String> returnData = new LinkedHashMap<>();
        returnData.put("taskinfo", JSON.toJSONString(taskInfo));
        if (callBack != null) {
            ((FormView) view).fireClosedCallBack(callBack, returnData);
        }
    }
}
