/*
 * Tests the roster batch operations by running four scripts through JobRun on batch-data.json and
 * checking each numbered step's printed output. Saved rows are matched as store lines, board
 * refreshes as updatedata pushes, and outcomes by the messages and result-form counts shown. The
 * toolbar test also checks the view of the child form it opens, looked up through FormHost.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.host.FormHost;
import kd.bos.mvc.form.FormView;

/** Lock and unlock, date types, the board's toolbar and rosterDateTypeAdj: one data file. */
public class RosterBatchOperateTest {

    private static final String DATA = "batch-data.json";

    /** The step's store lines holding all the parts. */
    private static long rows(String step, String... parts) {
        // Counts the step's lines that begin with "store " and contain every part; e.g. rows(s, "+
        // wts_personroster", "2026-03-02") counts the stored wts_personroster lines for 2 March.
        return step.lines().filter(l -> l.startsWith("store ") && Arrays.stream(parts).allMatch(l::contains)).count();
    }

    @Test
    public void lockAndUnlockCells() throws Exception {
        String out = JobRun.run(DATA, "batch-lock-script.json");
        String s1 = JobRun.step(out, "1 ");
        assertTrue(out, s1.contains("锁定成功。") && s1.contains("\"event\":\"updatedata\""));
        // Locking stores one row for each rostertype value, 0 and 1, on 2 March.
        assertEquals(out, 1, rows(s1, "+ wts_personroster", "\"rostertype\":\"0\"", "\"islock\":true", "2026-03-02"));
        assertEquals(out, 1, rows(s1, "+ wts_personroster", "\"rostertype\":\"1\"", "\"islock\":true", "2026-03-02"));
        // locked again: nothing changes, the result form shows no success
        String s2 = JobRun.step(out, "2 ");
        // Already locked, so successNum is 0 and no row is stored.
        assertTrue(out, s2.contains("wts_rosterbatchopresult") && s2.contains("\"successNum\":0") && !s2.contains("store "));
        String s3 = JobRun.step(out, "3 ");
        assertTrue(out, s3.contains("解锁成功。"));
        // Both rows locked in step 1 are stored again, unlocked.
        assertEquals(out, 2, rows(s3, "+ wts_personroster", "\"islock\":false", "2026-03-02"));
        // Step 4 locks the org roster: one wts_orgroster row for admin org 301, shift 11, on 3
        // March.
        assertEquals(out, 1, rows(JobRun.step(out, "4 "), "+ wts_orgroster", "\"adminorg\":301,\"shift\":11,\"islock\":true", "2026-03-03"));
        // a day after the file's end fails validation
        String s5 = JobRun.step(out, "5 ");
        assertTrue(out, s5.contains("\"failNum\":1") && s5.contains("F002 李四 2026-03-16 排班日期不在考勤档案的有效期内。"));
        // A failed validation stores nothing.
        assertFalse(out, s5.contains("store "));
    }

    @Test
    public void changeDateTypeOfCells() throws Exception {
        String out = JobRun.run(DATA, "batch-datetype-script.json");
        String s1 = JobRun.step(out, "1 ");
        assertTrue(out, s1.contains("\"billFormId\":\"wtbd_datetype\"") && s1.contains("\"event\":\"cancelUpdate\""));
        // The picker offers the types 1001 and 1002 only.
        assertTrue(out, s1.contains("\"id\":1001") && s1.contains("\"id\":1002") && !s1.contains("\"id\":1003") && !s1.contains("\"id\":1004"));
        // the picked type goes to the plan and the actual roster of the day
        String s2 = JobRun.step(out, "2 ");
        assertEquals(out, 2, rows(s2, "+ wts_personroster", "\"datetype\":1002,\"dateproperty\":2", "2026-03-02"));
        assertTrue(out, s2.contains("\"opType\":\"datetypeadjust\",\"successNum\":2"));
        String s4 = JobRun.step(out, "4 ");
        // A date type refused with this message stores nothing.
        assertTrue(out, s4.contains("illegal params for the selected dateType.") && !s4.contains("store "));
    }

    @Test
    public void toolbarOpensChildFormsAndExports() throws Exception {
        String out = JobRun.run(DATA, "batch-toolbar-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains("\"showFormId\":\"wts_copyroster\""));
        String s2 = JobRun.step(out, "2 ");
        assertTrue(out, s2.contains("\"caption\":\"解锁行政组织排班\"") && s2.contains("\"rostertarget\":\"org\""));
        FormShowParameter child = FormHost.findView("wts_unlockorgroster").getFormShowParameter();
        FormView board = FormHost.findView("wts_rosterview");
        // The child form opened from the board has the board as parent and carries the board's
        // cached search_orgs as its custom parameter.
        assertEquals(board.getPageId(), child.getParentPageId());
        assertNotNull(child.getCustomParam("search_orgs"));
        assertEquals(board.getPageCache().get("search_orgs"), child.getCustomParam("search_orgs"));
        assertTrue(out, JobRun.step(out, "3 ").contains("\"event\":\"updatedata\""));
        String s5 = JobRun.step(out, "5 ");
        assertTrue(out, s5.contains("\"failNum\":1") && s5.contains("F002 李四 2026-03-20 超出有效期"));
        // a lock form returning stored rows, all locked: the toast and a refresh
        String s7 = JobRun.step(out, "7 ");
        assertTrue(out, s7.contains("锁定成功。") && s7.contains("\"event\":\"updatedata\"") && !s7.contains("\"showFormId\""));
        assertTrue(out, JobRun.step(out, "8 ").contains("\"billFormId\":\"wts_rosterlog\""));
        String s9 = JobRun.step(out, "9 ");
        // The filter travels as escaped JSON text inside the show parameters.
        assertTrue(out, s9.contains("\"showFormId\":\"wts_personrosterlist\"") && s9.contains("\"isImport\":false")
                && s9.contains("\\\"filterParam\\\":"));
        // The export parameter holds the file ids 501 and 502 as text.
        assertTrue(out, JobRun.step(out, "11 ").contains("\"exportrostertable\":\"[501,502]\""));
        String s13 = JobRun.step(out, "13 ");
        // Over 7 days, the export is cancelled with this message.
        assertTrue(out, s13.contains("导出排班的日期范围不能超过7天。") && s13.contains("\"cancelled\":true"));
        String s15 = JobRun.step(out, "15 ");
        assertTrue(out, s15.contains("暂无可导出的排班数据。") && s15.contains("\"cancelled\":true"));
    }

    @Test
    public void rosterDateTypeAdjFollowsTheRule() throws Exception {
        String out = JobRun.run(DATA, "batch-datetypeadj-script.json");
        String s1 = JobRun.step(out, "1 ");
        // Monday 2 March takes the rule's type on both rosters; Tuesday stays; 502 has no rosters
        assertEquals(out, 2, rows(s1, "wts_personroster", "\"datetype\":1002,\"dateproperty\":2", "2026-03-02"));
        // No line of the step mentions 3 March, so that day is untouched.
        assertEquals(out, 0, rows(s1, "2026-03-03"));
        // File 502 is reported as not executed.
        assertTrue(out, s1.contains("\"unExeFileIds\":[502]"));
    }
}
