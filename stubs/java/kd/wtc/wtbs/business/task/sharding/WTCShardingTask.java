/* Stand-in for the suite's task-framework shard: the subtask it feeds and its detail items. */
package kd.wtc.wtbs.business.task.sharding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WTCShardingTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private long subTaskId;
    private List<Object> taskShardingDetails = new ArrayList<>();

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public List<Object> getTaskShardingDetails() {
        return taskShardingDetails;
    }

    public void setTaskShardingDetails(Collection<?> taskShardingDetails) {
        this.taskShardingDetails = new ArrayList<>(taskShardingDetails);
    }
}
