package kd.wtc.wts;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A date field change sends the first and last day of its month to customcontrolap. */
public class MonthSwitchTest {

    @Test
    public void dateChangeSendsThatMonthsRange() throws Exception {
        String out = JobRun.run("monthdemo-data.json", "monthdemo-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains(
                "\"control\":\"customcontrolap\",\"data\":{\"args\":{\"date\":[\"2026-03-01 00:00:00\",\"2026-03-31 00:00:00\"]},\"event\":\"dateRange\""));
        // a leap-year February ends on the 29th
        assertTrue(out, JobRun.step(out, "2 ").contains("[\"2024-02-01 00:00:00\",\"2024-02-29 00:00:00\"]"));
    }
}
