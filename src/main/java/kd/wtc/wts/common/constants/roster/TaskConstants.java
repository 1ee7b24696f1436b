/*
 * 排班后台任务常量：BatchRosterViewService 以 JOB_NAME_ROSTER 为行政组织排班的后台任务命名。
 */
package kd.wtc.wts.common.constants.roster;

public interface TaskConstants {

    /**
     * The same constant as RosterKDString.JOB_NAME_ROSTER; call loadKDString() for the text.
     */
    RosterKDString JOB_NAME_ROSTER = RosterKDString.JOB_NAME_ROSTER;
}
