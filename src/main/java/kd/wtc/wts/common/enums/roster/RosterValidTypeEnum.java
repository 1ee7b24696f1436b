/*
 * 排班校验类型及其失败提示：RosterValidateService 把失败类型写入 FailMsgVo；
 * BatchRosterViewService 按 shiftOverlap 标红单元格，RosterConst 列出锁定结果仍报告的类型。
 */
package kd.wtc.wts.common.enums.roster;

import kd.bos.dataentity.resource.ResManager;

public enum RosterValidTypeEnum {
    /**
     * validType is the short code that is passed around and compared, and RosterConst's lock set
     * holds three of them; msg is only the default text.
     */
    LOCK_VALID("lock", "排班已锁定，不能修改。", "RosterValidTypeEnum_0"),
    SHIFT_OVERLAP_VALID("shiftOverlap", "班次时间与前后日期的班次时间重叠。", "RosterValidTypeEnum_1"),
    PERM_VALID("perm", "无该考勤档案当日的排班权限。", "RosterValidTypeEnum_2"),
    FILE_EFFECT_VALID("fileEffect", "排班日期不在考勤档案的有效期内。", "RosterValidTypeEnum_3"),
    FROZEN_VALID("frozen", "排班日期已冻结，不能修改。", "RosterValidTypeEnum_4");

    private final String validType;
    private final String msg;
    private final String key;

    RosterValidTypeEnum(String validType, String msg, String key) {
        this.validType = validType;
        this.msg = msg;
        this.key = key;
    }

    public String getValidType() {
        return validType;
    }

    /**
     * Resolves msg through ResManager by key in wtc-wts-formplugin on every call, rather than
     * caching the text.
     */
    public String getMsg() {
        return ResManager.loadKDString(msg, key, "wtc-wts-formplugin");
    }
}
