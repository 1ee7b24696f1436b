/*
 * Runs the list data file through two scripts and checks the job's output step by step. The first
 * script covers the rows shown on opening with their shift times, a confirmed discard, operation
 * results, a warning confirm and an audit. The second compares swap-date searches with the shift
 * range.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shift-swap bill list's shift time columns, discard confirm, unified operations and swap-date search. */
public class SwShiftBillListTest {

    @Test
    public void listShowsShiftTimesAndRunsUnifiedOperations() throws Exception {
        String out = JobRun.run("swshiftlist-data.json", "swshiftlist-script.json");
        // newest bill first; a missing after shift gives an empty time
        assertTrue(out, JobRun.step(out, "open").contains("\"rows\":[{\"id\":72,\"billno\":\"B2\",\"attfilebase\":\"\",\"toattfilebase\":\"\","
                + "\"swdate\":\"2026-03-12\",\"beforeshift\":\"\",\"beforeshifttime\":\"09:00-18:00\",\"aftershift\":\"\",\"aftershifttime\":\"\"}"));
        // The 22:00 to 06:00 shift crosses midnight, and its time is expected with a "(+1)"
        // suffix.
        assertTrue(out, JobRun.step(out, "open").contains("\"swdate\":\"2026-03-05\",\"beforeshift\":\"\",\"beforeshifttime\":\"08:00-17:00\","
                + "\"aftershift\":\"\",\"aftershifttime\":\"22:00-06:00(+1)\""));
        // Step 2 must ask for confirmation for the one selected record before anything is
        // discarded.
        assertTrue(out, JobRun.step(out, "2 ").contains("废弃选中的1条记录后将无法恢复，是否继续？"));
        String discard = JobRun.step(out, "3 ");
        assertTrue(out, discard.contains("废弃成功。") && discard.contains("listData") && discard.contains("\"billstatus\":\"D\""));
        // Step 3 must hold the success text, the refreshed list with status D, and a discard entry
        // marked cancelled, all together.
        assertTrue(out, discard.contains("\"key\":\"discard\",\"cancelled\":true"));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"action\":\"showOperationResult\""));
        // Step 5 must report its result without printing any store line.
        assertFalse(out, JobRun.step(out, "5 ").contains("store "));
        assertTrue(out, JobRun.step(out, "7 ").contains("\"callBackId\":\"bill_warning_confirm\""));
        assertTrue(out, JobRun.step(out, "8 ").contains("审核成功。") && JobRun.step(out, "8 ").contains("{\"id\":72,\"billno\":\"B2\",\"org\":0,\"billstatus\":\"C\""));
    }

    @Test
    public void swapDateSearchIsCheckedAgainstTheShiftRange() throws Exception {
        String out = JobRun.run("swshiftlist-data.json", "swshiftlist-range-script.json");
        String inRange = JobRun.step(out, "1 ");
        assertTrue(out, inRange.contains("\"filters\":\"[entryentity.swdate >= 2026-03-05 00:00:00 AND (entryentity.swdate <= 2026-03-06 00:00:00)]\""));
        // Bill 72's swap date, 2026-03-12, is past the 2026-03-06 upper bound of the filter, so it
        // must be absent, and an in-range search raises no tip.
        assertFalse(out, inRange.contains("\"id\":72") || inRange.contains("showTipNotification"));
        String outOfRange = JobRun.step(out, "2 ");
        assertTrue(out, outOfRange.contains("showTipNotification") && outOfRange.contains("\"values\":[{\"Value\":[\"63\"]"));
    }
}
