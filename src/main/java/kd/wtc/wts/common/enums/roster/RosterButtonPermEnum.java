/*
 * 排班看板单元格操作（前端 opType）与其按钮及权限项：RosterService 据此校验权限并生成 specPerm。
 * 按钮名也是 RosterPlugin 的页面缓存键和回调 id（changeDateType），改名须一并修改。
 */
package kd.wtc.wts.common.enums.roster;

public enum RosterButtonPermEnum {
    /**
     * The opType codes "1" to "8" are the values the client sends; of() matches them exactly, so
     * each must stay unique and unchanged.
     */
    CHANGESHIFT("1", "changeShift", "wts_changeshift"),
    CLEARSHIFT("2", "clearShift", "wts_clearshift"),
    PASTESHIFT("3", "pasteShift", "wts_pasteshift"),
    FILLSHIFT("4", "fillShift", "wts_fillshift"),
    LOCK("5", "lock", "wts_lock"),
    UNLOCK("6", "unlock", "wts_unlock"),
    PLANCOMPLETE("7", "planComplete", "wts_plancomplete"),
    CHANGEDATETYPE("8", "changeDateType", "wts_changedatetype");

    private final String opType;
    /**
     * The button name is also a page cache key and callback id elsewhere, so renaming it breaks
     * those lookups.
     */
    private final String buttonName;
    private final String permItem;

    RosterButtonPermEnum(String opType, String buttonName, String permItem) {
        this.opType = opType;
        this.buttonName = buttonName;
        this.permItem = permItem;
    }

    public String getButtonName() {
        return buttonName;
    }

    /**
     * Permission item the user needs for this operation.
     */
    public String getPermItem() {
        return permItem;
    }

    /**
     * Scans values() and compares each stored code with equals. A null, unknown or padded code
     * such as " 1" gives null, so callers must handle that result.
     */
    public static RosterButtonPermEnum of(String opType) {
        for (RosterButtonPermEnum value : values()) {
            if (value.opType.equals(opType)) {
                return value;
            }
        }
        return null;
    }
}
