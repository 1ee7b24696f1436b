/* Stand-in for the suite's task-framework request that starts a main task. */
package kd.wtc.wtbs.business.task.common;

import java.io.Serializable;

public class WTCTaskRequest implements Serializable {

    private static final long serialVersionUID = 1L;
}
