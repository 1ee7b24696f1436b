/*
 * Runs the org-view script and reads what each step pushed to the customcontrolap control. The
 * admin-org rows and day totals are reduced to compact text, so a whole expected board can be
 * compared in one assertion. pushed() picks a step's pushed value, orgRows() flattens each org row
 * to its names and day cells keyed by org id, and dayTimes() collects each day's actual rostered
 * time. Each test runs the script itself, so neither depends on state left by the other.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** The board's admin-org tab lists the permitted orgs' rosters and drills down into an org's people. */
public class RosterOrgViewTest {

    @Test
    public void orgTabListsPermittedOrgsAndDrillsDown() throws Exception {
        String out = JobRun.run("orgview-data.json", "orgview-script.json");
        // org 203 is not the user's; 202's 3 March cell takes the shift version valid that day (13, 7 hours)
        JSONObject open = pushed(JobRun.step(out, "open "));
        assertEquals("initdata", open.getString("event"));
        JSONObject args = open.getJSONObject("args");
        // Org 201 has shift 11 on day 02, and org 202 has 12 and 13 on days 02 and 03; every other
        // cell is empty.
        assertEquals("{201=一部 总部_一部: 01=null 02=11 03=null 04=null, 202=二部 总部_二部: 01=null 02=12 03=13 04=null}",
                orgRows(args).toString());
        assertEquals("2", args.getString("totalOrg"));
        // One total per day of the range, in day order.
        assertEquals("[0, 13, 7, 0]", dayTimes(args).toString());
        // the quick search's admin-org filter (number A2) keeps 202 only
        args = pushed(JobRun.step(out, "1 ")).getJSONObject("args");
        assertEquals("[202]", orgRows(args).keySet().toString());
        assertEquals("1", args.getString("totalOrg"));
        // the drill-down into 201 lists its one person
        JSONObject drill = pushed(JobRun.step(out, "2 "));
        assertEquals("onloadOrgPersonRoster", drill.getString("event"));
        JSONArray people = drill.getJSONObject("args").getJSONArray("rosterShiftModelList");
        assertEquals(1, people.size());
        // Index 2 of the first element of the first person row holds the file number.
        assertEquals("F001", people.getJSONArray(0).getJSONArray(0).getString(2));
    }

    @Test
    public void drillDownWithoutPeopleOrOutsideTheUsersOrgs() throws Exception {
        String out = JobRun.run("orgview-data.json", "orgview-script.json");
        String noPeople = JobRun.step(out, "3 ");
        assertTrue(out, noPeople.contains("\"message\":\"该行政组织下无考勤人员。\""));
        // A drill-down into an org without people still pushes a value, but flagged as having no
        // roster.
        assertFalse(pushed(noPeople).getJSONObject("args").getBooleanValue("existRoster"));
        String outside = JobRun.step(out, "4 ");
        assertTrue(out, outside.contains("\"message\":\"当前筛选条件下暂无考勤人员排班数据。\""));
        // Outside the user's orgs only a message comes back, and no person rows are pushed.
        assertFalse(outside, outside.contains("rosterShiftModelList"));
    }

    /** The value pushed to customcontrolap in a step. */
    private static JSONObject pushed(String step) {
        for (String line : step.split("\n")) {
            // Only the first line that names this control counts, and the whole line is parsed as
            // JSON.
            if (line.contains("\"control\":\"customcontrolap\"")) {
                return JSON.parseObject(line).getJSONObject("value");
            }
        }
        // A step that pushed nothing fails with its own text, so the output can be read straight
        // from the failure.
        throw new AssertionError("nothing pushed: " + step);
    }

    /** Org id -> "name long name: day=shift version id ...". */
    private static Map<String, String> orgRows(JSONObject args) {
        // A TreeMap sorts by the id string, so "201" precedes "202" and the expected text has a
        // fixed order.
        Map<String, String> rows = new TreeMap<>();
        for (Object o : args.getJSONArray("rosterAdminOrgModelsList")) {
            JSONArray row = (JSONArray) o;
            StringBuilder cells = new StringBuilder(row.getString(1) + " " + row.getString(2) + ":");
            for (Object c : row.getJSONArray(3)) {
                JSONArray cell = (JSONArray) c;
                // substring(8) keeps only the day part of a yyyy-MM-dd value, so "...-03" becomes
                // "03". It is followed by the cell's shift at index 2, or null.
                cells.append(' ').append(cell.getString(0).substring(8)).append('=').append(cell.getString(2));
            }
            rows.put(row.getString(0), cells.toString());
        }
        return rows;
    }

    private static List<Object> dayTimes(JSONObject args) {
        List<Object> times = new ArrayList<>();
        for (Object day : args.getJSONObject("rosterSum").getJSONArray("rosterSummaryList")) {
            times.add(((JSONObject) day).get("realRosterTime"));
        }
        return times;
    }
}
