/*
 * 排班扩展场景编码：RosterViewService 按此编码取看板自定义控件数据的扩展插件，
 * RosterValidateService 取排班校验的扩展插件。
 */
package kd.wtc.wts.common.constants.roster;

public interface RosterExtCaseConst {

    /**
     * Extension case of the roster board's custom control data.
     */
    String ROSTER_VIEW_CUSTOM_CASE_NUMBER = "wts_rosterview_customcontrol";

    /**
     * Extension case of the roster board's cell validation.
     */
    String ROSTER_VALIDATE_CASE_NUMBER = "wts_roster_validate";
}
