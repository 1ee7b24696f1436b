/* Stand-in for the suite's calculation subtask record: total and run counts of files and persons. */
package kd.wtc.wtbs.business.caltask.common;

import kd.wtc.wtbs.business.task.common.WTCSubTaskEntity;

public class WTCCalSubTaskEntity extends WTCSubTaskEntity {

    private static final long serialVersionUID = 1L;

    private int totalAttPerson;
    private int totalAttFile;
    private int runAttPerson;
    private int runAttFile;

    public int getTotalAttPerson() {
        return totalAttPerson;
    }

    public void setTotalAttPerson(int totalAttPerson) {
        this.totalAttPerson = totalAttPerson;
    }

    public int getTotalAttFile() {
        return totalAttFile;
    }

    public void setTotalAttFile(int totalAttFile) {
        this.totalAttFile = totalAttFile;
    }

    public int getRunAttPerson() {
        return runAttPerson;
    }

    public void setRunAttPerson(int runAttPerson) {
        this.runAttPerson = runAttPerson;
    }

    public int getRunAttFile() {
        return runAttFile;
    }

    public void setRunAttFile(int runAttFile) {
        this.runAttFile = runAttFile;
    }
}
