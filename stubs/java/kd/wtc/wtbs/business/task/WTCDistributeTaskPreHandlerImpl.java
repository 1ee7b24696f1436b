/* Stand-in for the suite's task-framework hooks of a distributed task; by default they do nothing. */
package kd.wtc.wtbs.business.task;

import java.util.List;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.common.WTCTaskRequest;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;

public class WTCDistributeTaskPreHandlerImpl {

    /** Called with the shards and their subtasks before the subtasks are saved. */
    public void beforeBatchSaveSubTask(List<WTCShardingTask> shardingTaskList, List<WTCSubTaskEntity> subTaskList) {
    }

    /** Called to total the subtasks into the main task. */
    public void statisticsTask(WTCTaskEntity task, WTCTaskRequest request, List<WTCSubTaskEntity> subTaskList) {
    }
}
