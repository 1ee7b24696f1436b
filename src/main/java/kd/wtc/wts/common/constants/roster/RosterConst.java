/*
 * 排班常量：默认控权应用、排班列表及导入导出的标题、锁定结果仍报告的校验类型。
 * RosterPlugin、RosterListPlugin、RosterSearchService、RosterValidateService 等引用。
 */
package kd.wtc.wts.common.constants.roster;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;

public interface RosterConst {

    /**
     * App id whose rights apply when no view gives a check-right app id.
     */
    String ROSTER_ALONE_CONTROL_RIGHT_DEFAULTAPP = "wts";

    RosterKDString ROSTER_TITLE = RosterKDString.ROSTER_TITLE;
    RosterKDString ROSTER_IMPORT_TITLE = RosterKDString.ROSTER_IMPORT_TITLE;
    RosterKDString ROSTER_EXPORT_TITLE = RosterKDString.ROSTER_EXPORT_TITLE;
    RosterKDString ROSTER_EXPORT_MESSAGE = RosterKDString.ROSTER_EXPORT_MESSAGE;
    RosterKDString ROSTER_EXPORT_EMPTY_MESSAGE = RosterKDString.ROSTER_EXPORT_EMPTY_MESSAGE;

    /**
     * Validation types that the lock and unlock result still reports; the others are ignored.
     */
    Set<String> NO_IGNORE_MSG_TYPE_SET_FOR_LOCK = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            RosterValidTypeEnum.PERM_VALID.getValidType(),
            RosterValidTypeEnum.FILE_EFFECT_VALID.getValidType(),
            RosterValidTypeEnum.FROZEN_VALID.getValidType())));
}
