package kd.wtc.wts.common.model.roster.log;

/**
 * 一页（子任务）排班的结果计数：档案数与人数
 */
public class RosterTaskResult {

    private long subTaskId;
    private int allFileNum;
    private int allPersonNum;
    private int succFileNum;
    private int succPersonNum;
    private int failFileNum;
    private int failPersonNum;
    private int unExeFileNum;
    private int unExePersonNum;

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    public int getAllFileNum() {
        return allFileNum;
    }

    public void setAllFileNum(int allFileNum) {
        this.allFileNum = allFileNum;
    }

    public int getAllPersonNum() {
        return allPersonNum;
    }

    public void setAllPersonNum(int allPersonNum) {
        this.allPersonNum = allPersonNum;
    }

    public int getSuccFileNum() {
        return succFileNum;
    }

    public void setSuccFileNum(int succFileNum) {
        this.succFileNum = succFileNum;
    }

    public int getSuccPersonNum() {
        return succPersonNum;
    }

    public void setSuccPersonNum(int succPersonNum) {
        this.succPersonNum = succPersonNum;
    }

    public int getFailFileNum() {
        return failFileNum;
    }

    public void setFailFileNum(int failFileNum) {
        this.failFileNum = failFileNum;
    }

    public int getFailPersonNum() {
        return failPersonNum;
    }

    public void setFailPersonNum(int failPersonNum) {
        this.failPersonNum = failPersonNum;
    }

    public int getUnExeFileNum() {
        return unExeFileNum;
    }

    public void setUnExeFileNum(int unExeFileNum) {
        this.unExeFileNum = unExeFileNum;
    }

    public int getUnExePersonNum() {
        return unExePersonNum;
    }

    public void setUnExePersonNum(int unExePersonNum) {
        this.unExePersonNum = unExePersonNum;
    }
}
