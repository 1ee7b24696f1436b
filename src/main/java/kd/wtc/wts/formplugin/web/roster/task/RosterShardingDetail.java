/*
 * 排班任务分片明细：一个考勤档案及其考勤人员。
 * 任务框架的分片携带这些明细，RosterDistributeTaskPreHandlerStdImpl 据此统计档案数和人数。
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.io.Serializable;

public class RosterShardingDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Boid of the attendance file, taken from the roster log parameter's file list.
     */
    private final long attFileBoId;
    /**
     * The file's attendance person; 0 when RosterTask found no person for the file.
     */
    private final long attPersonId;

    public RosterShardingDetail(long attFileBoId, long attPersonId) {
        this.attFileBoId = attFileBoId;
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }
}
