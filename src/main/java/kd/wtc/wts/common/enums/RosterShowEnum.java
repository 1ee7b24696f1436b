/*
 * 排班看板显示方式：RosterPlugin 在 initdata 中以 showType 推给前端，目前只有全部显示。
 */
package kd.wtc.wts.common.enums;

public enum RosterShowEnum {
    SHOW_ALL
}
