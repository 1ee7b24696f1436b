/*
 * Fills file and person counters on roster background tasks before they are saved.
 * beforeBatchSaveSubTask reads every RosterShardingDetail across all shards. It derives
 * whole-batch totals and each shard's own counts, then writes them onto the subtask entity with
 * the shard's subtask id. statisticsTask later copies those whole-batch totals into the main task,
 * resets its progress counters to zero and copies the request's date range.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.WTCDistributeTaskPreHandlerImpl;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public class RosterDistributeTaskPreHandlerStdImpl extends WTCDistributeTaskPreHandlerImpl {

    private static final Log LOG = LogFactory.getLog(RosterDistributeTaskPreHandlerStdImpl.class);

    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
        // Indexes subtasks by id; if an id repeats, the later entity wins. Every shard's subtask
        // id must be present, or the lookup below returns null.
        Map<Long, WTCSubTaskEntity> taskEntityMap =
                subTaskList.stream()
                        .collect(Collectors.toMap(WTCSubTaskEntity::getId, Function.identity(),(earlier,later)->later));

        // Kept as a list, so the file total is the number of detail entries across all shards. For
        // example, shards with 3 and 2 details give 5. Every detail must be a
        // RosterShardingDetail, or the cast fails.
        List<Long> fileIdList = shardingTaskList.stream()
                .map(WTCShardingTask::getTaskShardingDetails)
                .flatMap(Collection::stream)
                .map(detail->((RosterShardingDetail) detail).getAttFileBoId())
                .collect(Collectors.toList());

        // A set, so a person appearing in several shards counts once. For example, person 7 in
        // both shards adds 1.
        Set<Long> personIdSet = shardingTaskList.stream()
                .map(WTCShardingTask::getTaskShardingDetails)
                .flatMap(Collection::stream)
                .map(detail->((RosterShardingDetail) detail).getAttPersonId())
                .collect(Collectors.toSet());

        for (WTCShardingTask sharding : shardingTaskList) {
            long subTaskId = sharding.getSubTaskId();
            WTCCalSubTaskEntity subTaskEntity = (WTCCalSubTaskEntity) taskEntityMap.get(subTaskId);
            // Every subtask receives the same whole-batch totals, while the run counts are
            // specific to this shard. For example, a shard with 3 details covering 2 people gets
            // runAttFile 3 and runAttPerson 2.
            subTaskEntity.setTotalAttPerson(personIdSet.size());
            subTaskEntity.setTotalAttFile(fileIdList.size());
            Set<Long> subPersonIdSet = sharding.getTaskShardingDetails().stream()
                    .map(detail->((RosterShardingDetail) detail).getAttPersonId())
                    .collect(Collectors.toSet());
            subTaskEntity.setRunAttPerson(subPersonIdSet.size());
            subTaskEntity.setRunAttFile(sharding.getTaskShardingDetails().size());
        }
    }

    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
        WTCCalTaskEntity calTask = (WTCCalTaskEntity)task;
        WTCTaskRequestStd requestStd = (WTCTaskRequestStd)request;

        int totalAttFile = 0;
        int totalAttPerson = 0;
        // Every subtask holds the same whole-batch totals, so they are taken once, not added up.
        // Every entry must be a WTCCalSubTaskEntity.
        for (int i = 0; i < subTaskList.size(); i++) {
            WTCCalSubTaskEntity subTask = (WTCCalSubTaskEntity)subTaskList.get(i);
            totalAttFile = subTask.getTotalAttFile();
            totalAttPerson = subTask.getTotalAttPerson();
        }

        calTask.setTotalAttFile(totalAttFile);
        // Run, succeeded, failed and not-run counts start at zero here, for both files and people.
        calTask.setRunAttFile(0);
        calTask.setSucceedAttFile(0);
        calTask.setFailedAttFile(0);
        calTask.setNotRunAttFile(0);
        calTask.setTotalAttPerson(totalAttPerson);
        calTask.setRunAttPerson(0);
        calTask.setSucceedAttPerson(0);
        calTask.setFailedAttPerson(0);
        calTask.setNotRunAttPerson(0);
        calTask.setCalStartDate(requestStd.getStartDate());
        calTask.setCalEndDate(requestStd.getEndDate());
    }
}
