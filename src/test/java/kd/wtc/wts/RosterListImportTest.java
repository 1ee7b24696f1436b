package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The roster lists and the roster imports. */
public class RosterListImportTest {

    /** The ids of the rows that a step's list query returned, in order. */
    private static String listIds(String step) {
        Matcher rows = Pattern.compile("\"action\":\"listData\".*\"rows\":\\[(.*)]}").matcher(step);
        assertTrue(step, rows.find());
        Matcher id = Pattern.compile("\\{\"id\":(\\d+)").matcher(rows.group(1));
        StringBuilder ids = new StringBuilder();
        while (id.find()) {
            ids.append(ids.length() == 0 ? "" : ",").append(id.group(1));
        }
        return ids.toString();
    }

    @Test
    public void exportListShowsBoardFilteredRostersAndChecksExport() throws Exception {
        String out = JobRun.run("list-data.json", "list-export-script.json");
        // on-job people of org 100 from 1 to 7 March, actual rows only, F002 before F001
        assertEquals(out, "3,2", listIds(JobRun.step(out, "1 ")));
        assertTrue(out, JobRun.step(out, "1 ").contains("\"visible\":false,\"keys\":[\"baritemap\",\"barhrimport\"]"));
        assertTrue(out, JobRun.step(out, "2 ").contains("导出排班的日期范围不能超过1天。"));
        assertEquals(out, "", listIds(JobRun.step(out, "3 ")));
        assertTrue(out, JobRun.step(out, "4 ").contains("暂无可导出的排班数据。"));
    }

    @Test
    public void exportListKeepsQuickFilterValuesOnRefresh() throws Exception {
        // the board's org 200 and employee group 1 become the list's quick-filter values, kept by its refresh
        String out = JobRun.run("search-data.json", "list-refresh-script.json");
        assertEquals(out, "2", listIds(JobRun.step(out, "2 ")));
        assertEquals(out, "2", listIds(JobRun.step(out, "3 ")));
    }

    @Test
    public void imptListLeavesOutHiddenVersionsAndRefusesLongRange() throws Exception {
        String out = JobRun.run("list-data.json", "imptlist-script.json");
        // row 6 lies in F003's version of org 200, row 4 after the range, row 9 is not current
        assertEquals(out, "5,3,1,2,7,8", listIds(JobRun.step(out, "open")));
        assertTrue(out, JobRun.step(out, "1 ").contains("所选择的日期范围应小于或等于3个月。"));
        assertFalse(out, JobRun.step(out, "1 ").contains("listData"));
        assertEquals(out, "5,3,1,2,7,8", listIds(JobRun.step(out, "2 ")));
    }

    @Test
    public void batchImportSavesCurrentRowsAndLimitsDatesPerFile() throws Exception {
        String out = JobRun.run("list-data.json", "import-script.json");
        String first = JobRun.step(out, "1 ");
        assertTrue(out, first.contains("\"operation\":\"save\""));
        assertTrue(out, first.contains("store + wts_personroster {\"id\":100000000004,\"boid\":100000000004,\"iscurrentversion\":true,\"attfilebase\":501,"));
        assertTrue(out, first.contains("store + wts_personroster {\"id\":100000000005,\"boid\":100000000005,\"iscurrentversion\":true,\"attfilebase\":502,"));
        String second = JobRun.step(out, "2 ");
        assertTrue(out, second.contains("\"error\":\"同一考勤档案单次导入的日期不能超过1天。\""));
        assertFalse(out, second.contains("store "));
    }

    @Test
    public void hrImportLoadsCurrentDistinctRowsAndSavesOnce() throws Exception {
        String out = JobRun.run("list-data.json", "hrimport-script.json");
        assertTrue(out, out.contains("\"loadFilters\":\"[iscurrentversion = true]\""));
        // duplicates 7 and 8 leave 8; the overwrite and the new row go in one save
        assertTrue(out, out.contains("\"operations\":{\"save\":[8,100000000004]}"));
        // datetype is cleared on the overwritten row, and non-current row 9 is not loaded
        assertTrue(out, out.contains("store ~ wts_personroster {\"id\":8,"));
        assertTrue(out, out.matches("(?s).*\"id\":8,[^\n]*\"datetype\":0,.*"));
        assertTrue(out, out.contains("store + wts_personroster {\"id\":100000000004,\"boid\":100000000004,\"iscurrentversion\":true,"));
        // the same sheet again overwrites that current row, and the list shows it once
        assertTrue(out, JobRun.step(out, "2 ").contains("\"operations\":{\"save\":[8,100000000004]}")
                && !JobRun.step(out, "2 ").contains("store "));
        assertEquals(out, "5,6,3,100000000004,4,1,2,7,8", listIds(JobRun.step(out, "3 ")));
    }
}
