/* Stand-in for the suite's calculation main task record: file and person counts and the calculated range. */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCCalTaskEntity extends WTCTaskEntity {

    private static final long serialVersionUID = 1L;

    private int totalAttFile;
    private int runAttFile;
    private int succeedAttFile;
    private int failedAttFile;
    private int notRunAttFile;
    private int totalAttPerson;
    private int runAttPerson;
    private int succeedAttPerson;
    private int failedAttPerson;
    private int notRunAttPerson;
    private Date calStartDate;
    private Date calEndDate;

    public int getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(int totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public int getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(int runAttFile) {
        this.runAttFile = runAttFile;
    }

    public int getSucceedAttFile() {
        return succeedAttFile;
    }

    public void setSucceedAttFile(int succeedAttFile) {
        this.succeedAttFile = succeedAttFile;
    }

    public int getFailedAttFile() {
        return failedAttFile;
    }

    public void setFailedAttFile(int failedAttFile) {
        this.failedAttFile = failedAttFile;
    }

    public int getNotRunAttFile() {
        return notRunAttFile;
    }

    public void setNotRunAttFile(int notRunAttFile) {
        this.notRunAttFile = notRunAttFile;
    }

    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public int getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public int getSucceedAttPerson() {
        return succeedAttPerson;
    }

    public void setSucceedAttPerson(int succeedAttPerson) {
        this.succeedAttPerson = succeedAttPerson;
    }

    public int getFailedAttPerson() {
        return failedAttPerson;
    }

    public void setFailedAttPerson(int failedAttPerson) {
        this.failedAttPerson = failedAttPerson;
    }

    public int getNotRunAttPerson() {
        return notRunAttPerson;
    }

    public void setNotRunAttPerson(int notRunAttPerson) {
        this.notRunAttPerson = notRunAttPerson;
    }

    public Date getCalStartDate() {
        return calStartDate;
    }

    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public Date getCalEndDate() {
        return calEndDate;
    }

    public void setCalEndDate(Date calEndDate) {
        this.calEndDate = calEndDate;
    }
}
