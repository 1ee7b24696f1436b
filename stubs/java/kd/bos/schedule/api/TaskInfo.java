/* Stand-in for the platform's background task info: status and the task's result data (JSON). */
package kd.bos.schedule.api;

public class TaskInfo {
    private String status;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** A task has ended when it completed or failed. */
    public boolean isTaskEnd() {
        return "COMPLETED".equals(status) || "FAILED".equals(status);
    }
}
