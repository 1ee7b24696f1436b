/*
 * 一页（子任务）排班的结果计数：成功与失败的档案数。
 * RosterLogService.addLogDetail 生成，RosterSubTask 返回，RosterTask 累加到任务结果。
 */
package kd.wtc.wts.common.model.roster.log;

/**
 * Both counts start at 0, and the setters overwrite rather than add, so summing several pages
 * means adding the getter values outside this class.
 */
public class RosterTaskResult {

    private int succFileNum;
    private int failFileNum;

    public int getSuccFileNum() {
        return succFileNum;
    }

    public void setSuccFileNum(int succFileNum) {
        this.succFileNum = succFileNum;
    }

    public int getFailFileNum() {
        return failFileNum;
    }

    public void setFailFileNum(int failFileNum) {
        this.failFileNum = failFileNum;
    }
}
