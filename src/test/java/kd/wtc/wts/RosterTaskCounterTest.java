package kd.wtc.wts;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;
import kd.wtc.wtbs.business.task.sharding.WTCShardingTask;
import kd.wtc.wts.formplugin.web.roster.task.RosterDistributeTaskPreHandlerStdImpl;
import kd.wtc.wts.formplugin.web.roster.task.RosterShardingDetail;

/** J21: the task counters, called as the task framework calls them. */
public class RosterTaskCounterTest {

    private static WTCShardingTask shard(long subTaskId, RosterShardingDetail... details) {
        WTCShardingTask shard = new WTCShardingTask();
        shard.setSubTaskId(subTaskId);
        shard.setTaskShardingDetails(Arrays.asList(details));
        return shard;
    }

    private static WTCCalSubTaskEntity subTask(long id) {
        WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
        subTask.setId(id);
        return subTask;
    }

    @Test
    public void shardsGetBatchTotalsAndOwnRunCountsThenTheMainTaskSumsThem() {
        RosterDistributeTaskPreHandlerStdImpl handler = new RosterDistributeTaskPreHandlerStdImpl();
        // 5 files over 4 people: person 2 has a file in each shard
        List<WTCShardingTask> shards = Arrays.asList(
                shard(1L, new RosterShardingDetail(501, 1), new RosterShardingDetail(502, 2), new RosterShardingDetail(503, 3)),
                shard(2L, new RosterShardingDetail(504, 2), new RosterShardingDetail(505, 4)));
        WTCCalSubTaskEntity first = subTask(1L);
        WTCCalSubTaskEntity second = subTask(2L);
        List<WTCSubTaskEntity> subTasks = Arrays.asList(first, second);
        handler.beforeBatchSaveSubTask(shards, subTasks);
        assertEquals(5, first.getTotalAttFile());
        assertEquals(4, first.getTotalAttPerson());
        assertEquals(5, second.getTotalAttFile());
        assertEquals(3, first.getRunAttFile());
        assertEquals(3, first.getRunAttPerson());
        assertEquals(2, second.getRunAttFile());
        assertEquals(2, second.getRunAttPerson());

        WTCCalTaskEntity task = new WTCCalTaskEntity();
        task.setRunAttFile(7);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        Date start = new Date(0L);
        request.setStartDate(start);
        handler.statisticsTask(task, request, subTasks);
        // the subtasks' totals are summed as they are (each holds the whole batch) and progress is reset
        assertEquals(10, task.getTotalAttFile());
        assertEquals(8, task.getTotalAttPerson());
        assertEquals(0, task.getRunAttFile());
        assertEquals(start, task.getCalStartDate());
    }
}
