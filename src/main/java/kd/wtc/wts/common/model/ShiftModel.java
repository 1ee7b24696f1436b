/*
 * 班次：一个 wtbd_shift 版本，由 dyoConvertModel 从班次行生成。
 * RosterDataService 按 boid 归入 ShiftHisModel，RosterViewService 把 toArray 推给前端；
 * 休息班没有上下班时间。
 */
package kd.wtc.wts.common.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class ShiftModel {

    /** The version id. */
    private String id;
    private String boId;
    private String number;
    private String name;
    private String color;
    private boolean off;
    /** Start and end time of day, "HH:mm", with a "-1" or "1" day reference when not the day itself. */
    private String startTime;
    private String endTime;
    private BigDecimal workHours;
    private BigDecimal allHours;
    private Date bsed;
    private Date bsled;

    public static ShiftModel dyoConvertModel(DynamicObject shiftDy) {
        ShiftModel model = new ShiftModel();
        model.id = shiftDy.getString("id");
        long boId = shiftDy.getLong("boid");
        model.boId = String.valueOf(boId == 0L ? shiftDy.getLong("id") : boId);
        model.number = shiftDy.getString("number");
        model.name = shiftDy.getString("name");
        model.color = shiftDy.getString("color");
        model.off = shiftDy.getBoolean("isoff");
        if (!model.off) {
            model.startTime = timeText(shiftDy.getString("referencestartday"), shiftDy.getInt("shiftstart"));
            model.endTime = timeText(shiftDy.getString("referenceendday"), shiftDy.getInt("shiftend"));
        }
        model.workHours = shiftDy.getBigDecimal("workhours");
        model.allHours = shiftDy.getBigDecimal("allhours");
        model.bsed = shiftDy.getDate("bsed");
        model.bsled = shiftDy.getDate("bsled");
        return model;
    }

    private static String timeText(String refDay, int secondOfDay) {
        String time = String.format("%02d:%02d", secondOfDay / 3600, secondOfDay % 3600 / 60);
        return refDay == null || refDay.isEmpty() || "0".equals(refDay) ? time : time + "(" + refDay + ")";
    }

    /**
     * The rostered time of the shift in hours: all attendance hours when the statistics mode is
     * on, otherwise the standard work hours.
     */
    public BigDecimal getShiftTime(boolean rosterTimeStatisticsMode) {
        BigDecimal time = rosterTimeStatisticsMode ? allHours : workHours;
        return time == null ? BigDecimal.ZERO : time;
    }

    /**
     * Whether this version is valid on the date (bsed and bsled inclusive, a missing end open).
     */
    public boolean isValidOn(Date date) {
        return (bsed == null || !bsed.after(date)) && (bsled == null || !bsled.before(date));
    }

    /**
     * Client form: [id, boId, number, name, color, off, startTime, endTime, workHours, allHours].
     */
    public Object[] toArray() {
        return new Object[]{id, boId, number, name, color, off, startTime, endTime, workHours, allHours};
    }

    public String getId() {
        return id;
    }
}
