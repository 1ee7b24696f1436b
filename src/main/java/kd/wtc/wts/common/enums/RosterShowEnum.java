package kd.wtc.wts.common.enums;

/**
 * 排班看板显示方式：全部、仅计划、仅实际
 */
public enum RosterShowEnum {
    SHOW_ALL, SHOW_PLAN, SHOW_ACTUAL
}
