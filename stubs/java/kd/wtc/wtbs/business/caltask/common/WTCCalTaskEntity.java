/* Stand-in for the suite's calculation main task record: file and person counts and the calculated range
 * (only the values something reads are kept). */
package kd.wtc.wtbs.business.caltask.common;

import java.util.Date;

import kd.wtc.wtbs.business.task.common.WTCTaskEntity;

public class WTCCalTaskEntity extends WTCTaskEntity {

    private static final long serialVersionUID = 1L;

    private int totalAttFile;
    private int runAttFile;
    private int totalAttPerson;
    private Date calStartDate;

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

    public void setSucceedAttFile(int succeedAttFile) {
    }

    public void setFailedAttFile(int failedAttFile) {
    }

    public void setNotRunAttFile(int notRunAttFile) {
    }

    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
    }

    public void setSucceedAttPerson(int succeedAttPerson) {
    }

    public void setFailedAttPerson(int failedAttPerson) {
    }

    public void setNotRunAttPerson(int notRunAttPerson) {
    }

    public Date getCalStartDate() {
        return calStartDate;
    }

    public void setCalStartDate(Date calStartDate) {
        this.calStartDate = calStartDate;
    }

    public void setCalEndDate(Date calEndDate) {
    }
}
