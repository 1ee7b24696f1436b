/*
 * 排班多语言文本：经 ResManager 按键取文本，带参数时 loadKDString 用 String.format 格式化；
 * MAX_IMPORT_SIZE_TIP 为 {0} 形式，由调用方用 MessageFormat 格式化。
 * RosterConst、TaskConstants 引用其中几项。
 */
package kd.wtc.wts.common.constants.roster;

import kd.bos.dataentity.resource.ResManager;

public enum RosterKDString {
    TIP_SELECT_DATETIMERANGE("请先选择日期范围。", "RosterKDString_0"),
    TIP_WAITTING("数据处理中，请稍候…", "RosterKDString_1"),
    NAME_ROSTER_TASK("排班后台任务", "RosterKDString_2"),
    OP_NAME_ORG_ROSTER("行政组织排班", "RosterKDString_3"),
    // formatted by the caller with MessageFormat
    MAX_IMPORT_SIZE_TIP("单次导入的数据不能超过{0}条。", "RosterKDString_4"),
    // formatted by the caller with String.format
    MAX_IMPORT_DAY_SIZE_TIP("同一考勤档案单次导入的日期不能超过%s天。", "RosterKDString_5"),
    ROSTER_TITLE("排班明细", "RosterKDString_6"),
    ROSTER_IMPORT_TITLE("导入排班", "RosterKDString_7"),
    ROSTER_EXPORT_TITLE("导出排班", "RosterKDString_8"),
    ROSTER_EXPORT_MESSAGE("导出排班的日期范围不能超过%1$s天。", "RosterKDString_9"),
    ROSTER_EXPORT_EMPTY_MESSAGE("暂无可导出的排班数据。", "RosterKDString_10"),
    JOB_NAME_ROSTER("批量排班后台任务", "RosterKDString_11");

    private final String text;
    private final String key;

    RosterKDString(String text, String key) {
        this.text = text;
        this.key = key;
    }

    /**
     * The localized text; with arguments it is formatted by String.format.
     */
    public String loadKDString(Object... args) {
        String msg = ResManager.loadKDString(text, key, "wtc-wts-formplugin");
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
