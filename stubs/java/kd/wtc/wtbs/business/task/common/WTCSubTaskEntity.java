/* Stand-in for the suite's task-framework subtask record. */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;

public class WTCSubTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
