package kd.wtc.wts.common.model.roster.log;

/**
 * 一页（子任务）排班的结果计数：成功与失败的档案数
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
