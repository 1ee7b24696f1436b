/* Stand-in for the suite's task-framework main task record. */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;

public class WTCTaskEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
