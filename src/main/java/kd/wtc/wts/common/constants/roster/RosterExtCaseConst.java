package kd.wtc.wts.common.constants.roster;

/**
 * 排班扩展场景编码
 */
public interface RosterExtCaseConst {

    /**
     * Extension case of the roster board's custom control data.
     */
    String ROSTER_VIEW_CUSTOM_CASE_NUMBER = "wts_rosterview_customcontrol";
}
