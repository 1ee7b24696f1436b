package kd.wtc.wts.common.constants.roster;

/**
 * 排班后台任务常量
 */
public interface TaskConstants {

    RosterKDString JOB_NAME_ROSTER = RosterKDString.JOB_NAME_ROSTER;
}
