/*
 * 排班系统参数查询：参数取自套件参数，未设置时取默认值。
 * 看板、列表、导入、班次组与同步计划排班的插件和服务都经它读取 wts_ 开头的参数。
 */
package kd.wtc.wts.common.util;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.common.constants.roster.RosterConst;

/**
 * Each getter reads one wts_ key from the suite parameters and supplies its own default, so
 * callers never get an unset value.
 */
public class RosterSysParamQueryUtil {

    /**
     * Static members only; the private constructor keeps the class from being instantiated.
     */
    private RosterSysParamQueryUtil() {
    }

    /**
     * 排班是否单独控权：on, the board's own app id checks rights; off, the attendance-file app's.
     */
    public static boolean isEnableAloneControlRight() {
        return getBoolean("wts_alonecontrolright", false);
    }

    /**
     * App id whose rights decide which attendance files the roster pages may show.
     */
    public static String getRosterFileRightAppId() {
        // The only string parameter here, read directly with getString; unset, it falls back to
        // RosterConst.ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP.
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getString("wts_rosterfilerightappid",
                RosterConst.ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP);
    }

    /**
     * 每个班次组最多可分配的行政组织数
     */
    public static int getAssignShiftGrpMaxNum() {
        // Unset, the limit is 1000 admin orgs per shift group.
        return getInt("wts_assignshiftgrpmaxnum", 1000);
    }

    /**
     * 导入排班时是否按班次调整日期类型
     */
    public static boolean isEnableImportDateTypeAdj() {
        return getBoolean("wts_importdatetypeadj", false);
    }

    /**
     * 排班时长统计方式：true 统计出勤时长，false 统计标准工时
     */
    public static boolean getRosterTimeStatisticsMode() {
        return getBoolean("wts_rostertimestatisticsmode", false);
    }

    /**
     * 调班单审批中的日期是否允许排班
     */
    public static boolean allowRosterInSws() {
        return getBoolean("wts_allowrosterinsws", false);
    }

    /**
     * 是否启用计划排班
     */
    public static boolean isEnablePlanRoster() {
        // The only flag here that defaults to true: plan rostering stays on unless the parameter
        // turns it off.
        return getBoolean("wts_enableplanroster", true);
    }

    /**
     * 是否启用考勤冻结
     */
    public static boolean isEnableFrozen() {
        return getBoolean("wts_enablefrozen", false);
    }

    /**
     * Each call fetches the parameter set again through getWTCParamWithProjectCompat; nothing is
     * cached in this class, so a changed parameter is seen on the next call.
     */
    private static boolean getBoolean(String key, boolean dflt) {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getBoolean(key, dflt);
    }

    /**
     * Same lookup as getBoolean, for integer parameters.
     */
    private static int getInt(String key, int dflt) {
        return WTCAppContextHelper.getWTCParamWithProjectCompat().getInteger(key, dflt);
    }
}
