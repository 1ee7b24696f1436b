/*
 * Stand-in for the suite's list plug-in of the attendance-file picker: with a "dateScope" custom
 * parameter (AttFileF7DateScope as JSON) it lists only the file versions whose effective range
 * (bsed to bsled) meets the scope: overlaps it, or covers it whole when the scope is not intersect.
 */
package kd.wtc.wtbs.formplugin.attfile;

import java.util.Date;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;

public class AttFileF7ListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        String json = getView().getFormShowParameter().getCustomParam("dateScope");
        if (json == null) {
            return;
        }
        AttFileF7DateScope scope = SerializationUtils.fromJsonString(json, AttFileF7DateScope.class);
        Date startBy = scope.isIntersect() ? scope.getEndDate() : scope.getStartDate();
        Date endFrom = scope.isIntersect() ? scope.getStartDate() : scope.getEndDate();
        // an empty bound is open
        e.getQFilters().add(new QFilter("bsed", "<=", startBy).or(new QFilter("bsed", "is null", null)));
        e.getQFilters().add(new QFilter("bsled", ">=", endFrom).or(new QFilter("bsled", "is null", null)));
    }
}
