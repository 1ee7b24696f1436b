/*
 * Tests the roster board's person view by running board scripts through JobRun and reading the
 * JSON pushed to the customcontrolap control. push finds a step's push by event, and rows turns
 * its rosterShiftModelList into one compact string per person, so a whole page is compared with a
 * single list. The tests cover the opening month, an extension that disables cells, a user without
 * visible files, date range changes, paging with unsaved edits, and column filters, the F7 picker
 * and the shift link.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The roster board's person view, dates, paging and filters. */
public class RosterBoardPersonTest {

    /** The args of the step's push of event to customcontrolap, or null. */
    private static JSONObject push(String out, String step, String event) {
        // Scans the step's lines in order and takes the first that targets customcontrolap with
        // this event; the whole line is parsed as JSON and its value.args returned.
        for (String line : JobRun.step(out, step).split("\n")) {
            if (line.contains("\"control\":\"customcontrolap\"") && line.contains("\"event\":\"" + event + "\"")) {
                return JSON.parseObject(line).getJSONObject("value").getJSONObject("args");
            }
        }
        // Null means the step pushed no such event, which the assertNull checks rely on.
        return null;
    }

    /** Per person: "number cells[day:shift..] (plan, then actual) stop[days]" over the pushed cells. */
    private static List<String> rows(JSONObject args) {
        List<String> rows = new ArrayList<>();
        // Each entry is an array: element 0 is the person, whose element 2 is the file number;
        // element 1 holds the plan cells and element 2 the actual cells.
        for (Object o : args.getJSONArray("rosterShiftModelList")) {
            JSONArray row = (JSONArray) o;
            StringBuilder sb = new StringBuilder(row.getJSONArray(0).getString(2));
            List<String> stop = new ArrayList<>();
            for (int t = 1; t <= 2; t++) {
                List<String> shifts = new ArrayList<>();
                for (Object c : row.getJSONArray(t)) {
                    JSONArray cell = (JSONArray) c;
                    // Element 0 of a cell is its date text; from index 8 on it gives the day, e.g.
                    // "02" for 2026-03-02.
                    String day = cell.getString(0).substring(8);
                    // Element 3 is the shift id; cells holding "0" are left out, so only rostered
                    // days appear.
                    if (!"0".equals(cell.getString(3))) {
                        shifts.add(day + ":" + cell.getString(3));
                    }
                    // Element 8 of a plan cell marks the days listed after stop.
                    if (t == 1 && cell.getBooleanValue(8)) {
                        stop.add(day);
                    }
                }
                // Each part prints the cell count, then the shifts; e.g. "F001 31[02:11] 31[02:12]
                // stop[]" is 31 plan cells with shift 11 on the 2nd and 31 actual cells with shift
                // 12 on the 2nd.
                sb.append(' ').append(row.getJSONArray(t).size()).append(shifts);
            }
            rows.add(sb.append(" stop").append(stop).toString());
        }
        return rows;
    }

    @Test
    public void openingShowsTheVisiblePeopleDayByDay() throws Exception {
        String out = JobRun.run("board-data.json", "board-open-script.json");
        JSONObject init = push(out, "open", "initdata");
        // Opening shows 31 days.
        assertEquals(31, init.getJSONArray("dateList").size());
        // F002's plan cells are flagged from the 16th to the 31st.
        assertEquals(List.of("F001 31[02:11] 31[02:12] stop[]",
                "F002 31[03:12] 31[] stop[16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31]"), rows(init));
        JSONObject sum = init.getJSONObject("rosterSum");
        assertEquals(14, sum.getIntValue("planRosterSumTime"));
        JSONObject day2 = sum.getJSONArray("rosterSummaryList").getJSONObject(1);
        // Entry 1 of rosterSummaryList is the second day: plan time 8, actual time 6, one person.
        assertEquals("8,6,1", day2.get("planRosterTime") + "," + day2.get("realRosterTime") + "," + day2.get("realRosterPersonNum"));
        // shift group G1 (shift 11) is authorized to the user's admin org 300; G2 (shift 12) only to 301
        assertEquals("[\"11\"]", init.getJSONObject("shiftInfoMap").getString("all"));
        assertEquals("{\"300\":[\"11\"]}", init.getString("shiftGroupAuthMap"));
    }

    @Test
    public void cellsRefusedByAValidationExtensionAreDisabled() throws Exception {
        JSONObject data = JSON.parseObject(JobRun.read("board-data.json"));
        // Registers a validation extension class under the host parameter ext.wts_roster_validate,
        // then runs the unchanged open script on this data.
        data.put("host_param", JSON.parseArray("[{\"key\":\"ext.wts_roster_validate\",\"value\":\"kd.wtc.wts.RosterValidateExt\"}]"));
        JSONArray row = push(JobRun.runJson(data.toJSONString(), JobRun.read("board-open-script.json")), "open", "initdata")
                .getJSONArray("rosterShiftModelList").getJSONArray(0);
        // F001's plan cell of the 1st is disabled (code 1); its actual cell and the 2nd are not
        assertEquals("1,,,", row.getJSONArray(1).getJSONArray(0).getString(9) + "," + row.getJSONArray(2).getJSONArray(0).getString(9)
                + "," + row.getJSONArray(1).getJSONArray(1).getString(9) + "," + row.getJSONArray(2).getJSONArray(1).getString(9));
    }

    @Test
    public void openingWithoutVisibleFileGivesTheEmptyPage() throws Exception {
        String out = JobRun.run("board-data.json", "board-empty-script.json");
        // The empty-page message is shown, and an empty page with total 0 is pushed.
        assertTrue(out, JobRun.step(out, "open").contains("当前筛选条件下暂无考勤人员排班数据。"));
        JSONObject init = push(out, "open", "initdata");
        assertEquals(0, init.getJSONArray("rosterShiftModelList").size());
        assertEquals(0, init.getJSONObject("paginationData").getIntValue("total"));
        // an empty admin-org list permits no admin org: no file, no usable shift
        JSONObject data = JSON.parseObject(JobRun.read("board-data.json"));
        data.getJSONArray("bos_user").add(JSON.parseObject("{\"id\":3,\"permorgs\":[100],\"permadminorgs\":[],\"orgid\":100}"));
        // Adds user 3 and runs the open script as that user by inserting "user":3 before each
        // "form" key.
        out = JobRun.runJson(data.toJSONString(), JobRun.read("board-open-script.json").replace("{\"form\"", "{\"user\":3,\"form\""));
        init = push(out, "open", "initdata");
        assertEquals(0, init.getJSONArray("rosterShiftModelList").size());
        assertEquals("[]", init.getJSONObject("shiftInfoMap").getString("all"));
    }

    @Test
    public void dateChangeLoadsTheNewRangeWithinTheMonthLimit() throws Exception {
        String out = JobRun.run("board-data.json", "board-dates-script.json");
        JSONObject feb = push(out, "1 ", "updatedata");
        // The February range starts on 1 February and gives 28 cells per row, none with a shift.
        assertEquals("2026-02-01,7", feb.getJSONArray("dateList").getString(0));
        assertEquals(List.of("F001 28[] 28[] stop[]", "F002 28[] 28[] stop[]"), rows(feb));
        String tooLong = JobRun.step(out, "2 ");
        assertTrue(out, tooLong.contains("所选择的日期范围应小于或等于3个月。"));
        // A range over 3 months is refused with the message, and no updatedata is pushed.
        assertNull(push(out, "2 ", "updatedata"));
        // with an unsaved edit it asks first; Yes applies the range
        assertTrue(out, JobRun.step(out, "4 ").contains("\"callBackId\":\"dateChange\""));
        // After Yes, the 7-day range is pushed.
        assertEquals(7, push(out, "5 ", "updatedata").getJSONArray("dateList").size());
    }

    @Test
    public void pageChangeShowsTheNextPersonAndAsksAboutUnsavedEdits() throws Exception {
        String out = JobRun.run("board-data.json", "board-paging-script.json");
        JSONObject page2 = push(out, "1 ", "updatedata");
        // Page 2 holds only F002.
        assertEquals(List.of("F002 7[03:12] 7[] stop[]"), rows(page2));
        assertEquals(2, page2.getJSONObject("paginationData").getIntValue("curPage"));
        assertTrue(out, JobRun.step(out, "3 ").contains("\"callBackId\":\"pageChange\""));
        assertNull(push(out, "3 ", "updatedata"));
        // The answer in step 4 pushes cancelUpdate and no new data.
        assertTrue(out, push(out, "4 ", "cancelUpdate") != null && push(out, "4 ", "updatedata") == null);
        // Step 6 shows F001 again.
        assertEquals(List.of("F001 7[02:11] 7[02:12] stop[]"), rows(push(out, "6 ", "updatedata")));
    }

    @Test
    public void columnFilterPickerAndOperationsNarrowThePeople() throws Exception {
        String out = JobRun.run("board-data.json", "board-filter-script.json");
        assertEquals(List.of("F002 7[03:12] 7[] stop[]"), rows(push(out, "1 ", "updatedata")));
        assertEquals(2, rows(push(out, "2 ", "updatedata")).size());
        String f7 = JobRun.step(out, "3 ");
        // before F7: the date scope, the user's file rights and the cached person filter
        assertTrue(f7, f7.contains("\"dateScope\"") && f7.contains("org.id in [100] AND (affiliateadminorg.id in [300])")
                && f7.contains("atttag.attendstatus = 1"));
        // the picker lists the versions meeting the range: not F002's 2019 version nor F004, ended in 2025
        String listed = f7.substring(f7.indexOf("\"action\":\"listData\""));
        // Only the text from the listData action on is searched, so ids elsewhere in the step
        // don't count.
        assertTrue(f7, listed.contains("{\"id\":501,") && listed.contains("{\"id\":502,")
                && !listed.contains("{\"id\":512,") && !listed.contains("{\"id\":504,"));
        assertEquals(List.of("F001 7[02:11] 7[02:12] stop[]"), rows(push(out, "3 ", "updatedata")));
        assertEquals(1, rows(push(out, "4 ", "updatedata")).size());
        // Step 4's push carries no hasRightShiftModelList key.
        assertFalse(push(out, "4 ", "updatedata").containsKey("hasRightShiftModelList"));
        assertEquals("[\"11\"]", push(out, "5 ", "updatedata").getJSONObject("shiftInfoMap").getString("all"));
        // Step 6 opens shift 11 in wtbd_shift in view mode.
        assertTrue(out, JobRun.step(out, "6 ").contains("\"showFormId\":\"wtbd_shift\"")
                && JobRun.step(out, "6 ").contains("\"pkId\":11,\"status\":\"VIEW\""));
    }
}
