/*
 * 排班批量操作类型：操作结果弹窗按 CODE 区分。RosterLogService 用 of() 把看板的操作标识
 * （lockpersonroster、unlockorgroster 等）映射为类型，
 * CODE 作 wts_rosterbatchopresult 的 opType，名称作标题。
 */
package kd.wtc.wts.common.enums.roster;

import kd.bos.dataentity.resource.ResManager;

public enum RosterBatchOpTypeEnum {
    LOCK("lock", "锁定", "RosterBatchOpTypeEnum_0"),
    UNLOCK("unlock", "解锁", "RosterBatchOpTypeEnum_1"),
    COMPLETE("complete", "补全排班", "RosterBatchOpTypeEnum_2"),
    DATETYPE_ADJUST("datetypeadjust", "调整日期类型", "RosterBatchOpTypeEnum_3");

    public final String CODE;
    private final String name;
    private final String key;

    RosterBatchOpTypeEnum(String code, String name, String key) {
        this.CODE = code;
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return ResManager.loadKDString(name, key, "wtc-wts-formplugin");
    }

    /**
     * The type for a code; the board's action ids (lockpersonroster, unlockorgroster, ...) map to
     * lock and unlock.
     */
    public static RosterBatchOpTypeEnum of(String code) {
        if (code == null) {
            return null;
        }
        if (code.startsWith("unlock")) {
            return UNLOCK;
        }
        if (code.startsWith("lock")) {
            return LOCK;
        }
        if (code.startsWith("complete")) {
            return COMPLETE;
        }
        return DATETYPE_ADJUST.CODE.equals(code) ? DATETYPE_ADJUST : null;
    }
}
