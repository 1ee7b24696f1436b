/*
 * Stand-in for the suite's distributed task framework, run in-process by the task itself: it makes
 * the subtask record of each shard (carrying the shard's subtask id) and has the task's pre-handler
 * fill them before the caller saves them; after the shards ran, the pre-handler totals the
 * subtasks into the main task record.
 */
package kd.wtc.wtbs.business.task;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public class WTCDistributeTaskService {

    private final WTCDistributeTaskPreHandlerImpl preHandler;

    public WTCDistributeTaskService(WTCDistributeTaskPreHandlerImpl preHandler) {
        this.preHandler = preHandler;
    }

    /** The subtasks of the shards, in their order, as the pre-handler filled them before saving. */
    public List<WTCSubTaskEntity> createSubTasks(List<WTCShardingTask> shards) {
        List<WTCSubTaskEntity> subTasks = new ArrayList<>(shards.size());
        for (WTCShardingTask shard : shards) {
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(shard.getSubTaskId());
            subTasks.add(subTask);
        }
        preHandler.beforeBatchSaveSubTask(shards, subTasks);
        return subTasks;
    }

    /** The main task as the pre-handler totalled it from the subtasks. */
    public WTCCalTaskEntity statisticsTask(WTCTaskRequest request, List<WTCSubTaskEntity> subTasks) {
        WTCCalTaskEntity task = new WTCCalTaskEntity();
        preHandler.statisticsTask(task, request, subTasks);
        return task;
    }
}
