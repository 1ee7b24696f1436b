/*
 * On a property change whose first changed value is a Date, this finds the first and last days of
 * that date's month. It sends them to the "customcontrolap" custom control as a "dateRange" event.
 */
package kd.wtc.wts.formplugin.web.roster.manage;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * description: 排班月切换控件示例
 **/
public class RosterMonthDemoPlugin extends AbstractFormPlugin {

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is examined; other changes in the same event are
        // ignored.
        ChangeData changeData = e.getChangeSet()[0];
        if(changeData.getNewValue() instanceof Date){
            HashMap<Object, Object> dateMap = new HashMap<>(2);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime((Date)changeData.getNewValue());
            // Calendar.MONTH is zero-based, so 1 is added to get the calendar month. A date in
            // March gives 2 + 1 = 3.
            Date firstDayOfMonth = WTCDateUtils.getFirstDayOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1);
            Date lastDay = WTCDateUtils.getLastDayOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1);
            dateMap.put("date",new Date[]{firstDayOfMonth,lastDay});
            //然后找到自定义控件，并且setData
            Map<String, Object> data = new HashMap<>(16);
            data.put("event", "dateRange");
            data.put("args", dateMap);
            // The timestamp differs on every call, so two payloads with the same range are still
            // not equal.
            data.put("timestamp", System.currentTimeMillis());
            CustomControl customcontrolap = this.getControl("customcontrolap");
            customcontrolap.setData(data);
        }

    }
}
