/*
 * 一次排班操作的参数：写排班日志、建立排班上下文和后台排班任务都用它。
 * 由 RosterLogService.genRosterLogAddParam 生成，字段公开，后台任务按页改写 attFileBaseIds。
 */
package kd.wtc.wts.common.model.roster.log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.syncroster.WorkSchSyncParam;

public class RosterAddLogParam {

    public long orgId;
    /** The attendance files' boids; a roster subtask sets its own page here. */
    public List<Long> attFileBaseIds;
    public Date startDate;
    public Date endDate;
    public RosterOpTypeEnum opType;
    public String desc;
    /** wts_personroster.rostersource of the rows this operation writes. */
    public String rosterSource;
    /** The source of the rosters, by operation: person cells, admin-org cells or a schedule sync. */
    public List<RosterShiftModel> rosterShiftModels;
    public List<RosterAdminOrgModel> rosterAdminOrgModels;
    public WorkSchSyncParam syncParam;
    /** Further options, such as the right app id (checkRightAppId) and file-version right switch. */
    private Map<String, String> paramMap = new HashMap<>();

    public Map<String, String> getParamMap() {
        return paramMap;
    }
}
