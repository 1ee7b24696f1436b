/*
 * 一个班次（boid）的历史版本：RosterDataService 按日期范围查出，
 * RosterService 与 RosterSearchService 按排班日期取当天有效的版本。
 */
package kd.wtc.wts.common.model.roster;

import java.util.Date;
import java.util.List;

import kd.wtc.wts.common.model.ShiftModel;

public class ShiftHisModel {

    private final List<ShiftModel> hisModels;

    public ShiftHisModel(List<ShiftModel> hisModels) {
        this.hisModels = hisModels;
    }

    /**
     * The version valid on the date, or null.
     */
    public ShiftModel getVersionModelByDate(Date date) {
        // A null date or version list returns null before filtering, so isValidOn is never called
        // with a null date.
        if (date == null || hisModels == null) {
            return null;
        }
        // The first version in list order that is valid on the date wins. With versions valid 1–10
        // Jan and from 11 Jan onward, 11 Jan picks the second version; if ranges overlap, list
        // order decides.
        return hisModels.stream().filter(model -> model.isValidOn(date)).findFirst().orElse(null);
    }

    public List<ShiftModel> getHisModels() {
        return hisModels;
    }
}
