package kd.wtc.wts.common.enums;

/**
 * 排班看板显示方式
 */
public enum RosterShowEnum {
    SHOW_ALL
}
