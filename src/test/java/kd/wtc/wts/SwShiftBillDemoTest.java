/*
 * Runs two scripts over one data file and checks the job's output step by step. The bill script's
 * steps 1 to 3 must carry the skip-validation variable and step 4 must not. The dialog script must
 * open the toattfilebase picker with no filters.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The shift-swap bill form's skip-validation option and the dialog's unfiltered picker. */
public class SwShiftBillDemoTest {

    /**
     * Matched as an exact substring, so key order, quoting and the value 120 must match the
     * printed JSON.
     */
    private static final String SKIP = "\"ignore_wts_swshift_validate_types\":\"120\"";

    @Test
    public void saveSubmitAndSubmitEffectCarryTheSkipOption() throws Exception {
        String out = JobRun.run("swshiftdemo-data.json", "swshiftdemo-bill-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains(SKIP));
        assertTrue(out, JobRun.step(out, "2 ").contains(SKIP));
        assertTrue(out, JobRun.step(out, "3 ").contains(SKIP));
        assertFalse(out, JobRun.step(out, "4 ").contains(SKIP));
    }

    @Test
    public void toAttFileBasePickerOpensWithoutFilters() throws Exception {
        String out = JobRun.run("swshiftdemo-data.json", "swshiftdemo-dialog-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains("\"control\":\"toattfilebase\",\"billFormId\":\"wtp_attfilebase\",\"filters\":[]"));
    }
}
