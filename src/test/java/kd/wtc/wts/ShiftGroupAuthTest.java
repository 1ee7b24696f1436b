/*
 * Runs the shift group scripts and checks each step's output for its messages, the forms it opens
 * and the store lines it prints, which are marked with +, ~ or -. The first test follows one
 * session from refused selections through authorizing, viewing and cancelling links to filtering
 * groups by org. The second checks that a group pushed past its maximum is refused as a whole.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Authorizing admin orgs to shift groups, viewing and cancelling the links, the org filter, the maximum. */
public class ShiftGroupAuthTest {

    @Test
    public void authorizeViewCancelAndFilterByOrg() throws Exception {
        String out = JobRun.run("shiftgroup-data.json", "shiftgroup-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains("请选择数据。"));
        assertTrue(out, JobRun.step(out, "3 ").contains("未启用的数据不能授权。"));
        assertFalse(out, JobRun.step(out, "3 ").contains("showForm"));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"showFormId\":\"haos_orgtreelistf7\""));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"filters\":[\"id in [201, 202]\",\"iscurrentversion = true\"]"));
        String auth = JobRun.step(out, "6 ");
        // Splitting on the insert marker yields one more piece than there are inserts, so 3 means
        // three new links.
        assertEquals(out, 3, auth.split("store \\+ wts_shiftauthorg").length - 1);
        assertTrue(out, auth.contains("\"shiftgroup\":31,\"adminorg\":202}"));
        assertTrue(out, auth.contains("\"shiftgroup\":32,\"adminorg\":201}"));
        assertTrue(out, auth.contains("\"shiftgroup\":32,\"adminorg\":202}"));
        // Group 32's own row is rewritten with authstatus "1".
        assertTrue(out, auth.matches("(?s).*store ~ wts_shiftgroup \\{\"id\":32,[^\n]*\"authstatus\":\"1\".*"));
        assertTrue(out, auth.contains("操作成功。") && auth.contains("listData"));
        assertTrue(out, JobRun.step(out, "8 ").contains("\"billFormId\":\"wts_shiftauthorg\",\"filters\":[\"shiftgroup in [31]\"]"));
        String cancel = JobRun.step(out, "9 ");
        // Cancelling removes link 41 and reloads the list.
        assertTrue(out, cancel.contains("store - wts_shiftauthorg 41") && cancel.contains("listData"));
        // org 201 is now linked to group 32 only; org 203 to none
        assertTrue(out, JobRun.step(out, "10 ").contains("\"rows\":[{\"id\":32,") && !JobRun.step(out, "10 ").contains("\"id\":31,"));
        // Org 203 matches no group.
        assertTrue(out, JobRun.step(out, "11 ").contains("\"rows\":[]"));
    }

    @Test
    public void groupPastTheMaximumFailsAndNothingIsSaved() throws Exception {
        String out = JobRun.run("shiftgroup-data.json", "shiftgroup-max-script.json");
        String step = JobRun.step(out, "3 ");
        assertTrue(out, step.contains("\"message\":\"组一最多可分配2个行政组织。\""));
        // No store line is printed at all, so none of the requested links is saved.
        assertFalse(out, step.contains("store "));
    }
}
