/*
 * 工作日程表上某档案某天的日期信息：节假日与原日期类型、日期属性。由 RosterContext.getWorkSchVo 生成，
 * RosterDataService 与 BatchRosterViewService 用它补齐节假日单元格。
 */
package kd.wtc.wts.common.model.roster.viewmodel;

/**
 * The three values are fixed at construction because the class has only getters.
 */
public class RosterWorkSchVO {

    /** Holiday ids, comma separated. */
    private String holiday;
    /**
     * The boxed Long fields and holiday keep whatever the constructor receives, null included.
     */
    private Long originDateType;
    private Long originDateProp;

    public RosterWorkSchVO(String holiday, Long originDateType, Long originDateProp) {
        this.holiday = holiday;
        this.originDateType = originDateType;
        this.originDateProp = originDateProp;
    }

    public String getHoliday() {
        return holiday;
    }

    public Long getOriginDateType() {
        return originDateType;
    }

    public Long getOriginDateProp() {
        return originDateProp;
    }
}
