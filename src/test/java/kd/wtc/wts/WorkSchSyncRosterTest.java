package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Plan rosters synced from work schedules (701 for file 501, 702 for 502) through the roster task. */
public class WorkSchSyncRosterTest {

    @Test
    public void confirmedSyncWritesPlanRostersOfLinkedFiles() throws Exception {
        String out = JobRun.run("sync-data.json", "sync-script.json");
        assertTrue(out, JobRun.step(out, "3 ").contains("\"message\":\"执行同步操作后现有的计划排班数据将会被覆盖，是否继续？\""));
        assertEquals("## 4 confirm", JobRun.step(out, "4 "));
        // Yes on 3 March: one plan roster per file; 501's stored one of that day is overwritten
        String day = JobRun.step(out, "7 ");
        assertTrue(day, day.contains("store - wts_personroster 1\n") && day.split("store \\+ wts_personroster").length == 3);
        // syncall disables the range and clears the dates: the schedules' whole range 2 to 5 March is synced
        assertTrue(out, JobRun.step(out, "8 ").contains("\"enable\":false,\"keys\":[\"daterangefield\"]"));
        assertFalse(out, JobRun.step(out, "9 ").contains("startdate"));
        String all = JobRun.step(out, "10 ");
        assertTrue(all, all.contains("\"succrosternum\":2,") && all.contains("\"startdate\":\"2026-03-02\",\"enddate\":\"2026-03-05\""));
        assertTrue(all, all.contains("\"showFormId\":\"wts_rosteropresult\""));
        assertEquals("11", RosterSaveTest.shift(501, "2026-03-02", "0"));
        assertEquals("11", RosterSaveTest.shift(501, "2026-03-03", "0"));
        assertEquals("12", RosterSaveTest.shift(501, "2026-03-04", "0"));
        assertEquals("12", RosterSaveTest.shift(502, "2026-03-03", "0"));
        assertNull(RosterSaveTest.shift(502, "2026-03-04", "0"));
        assertEquals("11", RosterSaveTest.shift(502, "2026-03-05", "0"));
        // the result form's "success" goes on to the parent, and the form closes
        String back = JobRun.step(out, "11 ");
        assertTrue(back, back.matches("(?s).*\"returnDataToParent\",\"formId\":\"wts_workschsyncroster\"[^\n]*\"data\":\"success\".*")
                && back.contains("\"action\":\"close\",\"formId\":\"wts_workschsyncroster\""));
    }

    @Test
    public void missingParamsAndUnlinkedSchedulesFail() throws Exception {
        // schedule 703 is linked to no file
        String out = JobRun.run("sync-data.json", "sync-error-script.json");
        assertTrue(out, JobRun.step(out, "2 ").contains("\"message\":\"system param exception.\""));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"message\":\"该日期范围内所选工作日程表未被考勤档案关联，无法执行同步计划排班。\""));
        assertFalse(out, out.contains("wts_personroster") || out.contains("wts_rosterlog"));
        out = JobRun.run("sync-data.json", "sync-noids-script.json");
        assertTrue(out, JobRun.step(out, "3 ").contains("\"message\":\"system param exception.\""));
    }
}
