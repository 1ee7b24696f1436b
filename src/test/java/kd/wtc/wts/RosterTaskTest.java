/*
 * Runs the save and sync scripts against the host store and checks the rows they leave behind.
 * These are the admin-org rosters saved on the board, the person rosters that the background task
 * derives from them, the counters on the task, subtasks and log, and the task detail form. A task
 * and its log share one id, which is why a subtask's taskid finds rows in both wts_rostertask and
 * wts_rosterlog. RosterSaveTest.shift reads person rosters back by file, day and type. Each test
 * starts its own run and reads Store.rows afterwards.
 */
package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** Admin-org cells saved through the background roster task, its counters, and the task's detail form. */
public class RosterTaskTest {

    @Test
    public void orgCellsAreSavedAndTheTaskRostersTheOrgsPeople() throws Exception {
        String out = JobRun.run("save-data.json", "orgsave-task-script.json");
        String save = JobRun.step(out, "2 ");
        // Step 2 stores unlocked admin-org rosters of org 201 with shift 11 on two days.
        assertTrue(save, save.contains("\"adminorg\":201,\"shift\":11,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-04\""));
        assertTrue(save, save.contains("\"adminorg\":201,\"shift\":11,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-06\""));
        String logId = String.valueOf(Store.rows("wts_rostertask").get(0).getPkValue());
        // The task id sits inside a JSON string in the output, so its quotes appear escaped.
        assertTrue(save, save.contains("\\\"mainTaskId\\\":\\\"" + logId + "\\\""));
        assertTrue(save, save.contains("\"showFormId\":\"wts_rosteropresult\"") && save.contains("\"params\":{\"logId\":\"" + logId + "\"}"));
        // Both files of the org get shift 11 on day 6: 501 in its plan roster and 502 in its
        // actual roster.
        assertEquals("11", RosterSaveTest.shift(501, "2026-03-06", "0"));
        assertEquals("11", RosterSaveTest.shift(502, "2026-03-06", "1"));
        // the locked org roster of the 7th fails; confirming saves the other cell and rosters only its day
        assertTrue(out, JobRun.step(out, "4 ").contains("\"showFormId\":\"wtc_operconfirm\"")
                && JobRun.step(out, "4 ").contains("\"failList\":[\"一部 2026-03-07：排班已锁定，不能修改。\"]"));
        // After confirming, only the unlocked cell of day 2 is stored, and the locked day 7 gets
        // no person roster.
        assertTrue(out, JobRun.step(out, "5 ").contains("\"adminorg\":201,\"shift\":12,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-02\""));
        assertEquals("12", RosterSaveTest.shift(502, "2026-03-02", "1"));
        assertNull(RosterSaveTest.shift(502, "2026-03-07", "1"));
    }

    @Test
    public void taskPagesTheFilesAndTotalsTheLog() throws Exception {
        JobRun.run("save-data.json", "orgsave-task-script.json");
        DynamicObject subTask = Store.rows("wts_rostersubtask").get(0);
        DynamicObject log = Store.find("wts_rosterlog", subTask.get("taskid"));
        // Both files of the org ran in this one subtask.
        assertEquals(2, subTask.getInt("runattfile"));
        assertEquals("completed", subTask.getString("status"));
        // 501 rostered, 502's locked actual roster of the 4th fails (its plan roster is saved)
        assertEquals(1, log.getInt("succrosternum"));
        assertEquals(1, log.getInt("failrosternum"));
        assertEquals(0, log.getInt("unexerosternum"));
        // Entry 1 carries the lock message and points back to the subtask.
        DynamicObject entry = log.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(subTask.getLong("id"), entry.getLong("subtaskid"));
        assertEquals("排班已锁定，不能修改。", entry.getString("message"));
        // Refusal works per cell: 502's plan roster of day 4 is saved even though its actual
        // roster was refused.
        assertEquals("11", RosterSaveTest.shift(502, "2026-03-04", "0"));
        // the second task: 501's night shift of the 2nd runs into its plan shift of the 3rd
        DynamicObject log2 = Store.find("wts_rosterlog", Store.rows("wts_rostersubtask").get(1).get("taskid"));
        // The second subtask's log holds the overlap message as its first entry.
        assertEquals("班次时间与前后日期的班次时间重叠。", log2.getDynamicObjectCollection("entryentity").get(0).getString("message"));
    }

    /** 150 files of 120 people (9000 to 9029 have two) on work schedule 701, synced for 3 March in two pages. */
    private static void syncOf150Files() throws Exception {
        JSONObject data = JSON.parseObject(JobRun.read("sync-data.json"));
        JSONArray files = new JSONArray();
        for (int i = 0; i < 150; i++) {
            // attperson wraps at 120; for example, i = 125 gives person 9005. So files i and i +
            // 120 share a person whenever i is below 30.
            files.add(new JSONObject(Map.of("id", 1000 + i, "boid", 1000 + i, "iscurrentversion", true, "attperson", 9000 + i % 120,
                    "org", 100, "startdate", "2020-01-01", "enddate", "2999-12-31", "workschedule", 701)));
        }
        // These 150 files replace the file list of the base data.
        data.put("wtp_attfilebase", files);
        JobRun.runJson(data.toJSONString(), JobRun.read("sync-script.json"));
    }

    @Test
    public void subtasksCountTheirPagesAndTheTaskTheWholeBatch() throws Exception {
        syncOf150Files();
        List<DynamicObject> subTasks = Store.rows("wts_rostersubtask").subList(0, 2);
        List<String> counts = new ArrayList<>();
        for (DynamicObject subTask : subTasks) {
            counts.add(subTask.getInt("totalattfile") + "/" + subTask.getInt("totalattperson") + " "
                    + subTask.getInt("runattfile") + "/" + subTask.getInt("runattperson"));
        }
        // With the files taken in order, files 0 to 99 map to 100 distinct people. Files 100 to
        // 149 map to 9100..9119 plus 9000..9029, which is 50 people. Each subtask still reports
        // the batch totals of 150 files and 120 people.
        assertEquals(List.of("150/120 100/100", "150/120 50/50"), counts);
        DynamicObject task = Store.find("wts_rostertask", subTasks.get(0).get("taskid"));
        // The task itself keeps the batch totals but shows no run count.
        assertEquals("150/120 0", task.getInt("totalattfile") + "/" + task.getInt("totalattperson") + " " + task.getInt("runattfile"));
        // the log's date range
        assertEquals("2026-03-03 2026-03-03", Store.toMap(task).get("calstartdate") + " " + Store.toMap(task).get("calenddate"));
    }

    @Test
    public void taskDetailOpensTheStoredTaskWithItsSubtasksAndTheLogsHeader() throws Exception {
        syncOf150Files();
        JSONObject stored = new JSONObject();
        // The three entities are copied as maps into a fresh data set, so the detail form opens on
        // those stored rows alone.
        for (String entity : new String[]{"wts_rosterlog", "wts_rostertask", "wts_rostersubtask"}) {
            stored.put(entity, Store.rows(entity).stream().map(Store::toMap).collect(Collectors.toList()));
        }
        List<DynamicObject> subTasks = Store.rows("wts_rostersubtask");
        String out = JobRun.runJson(stored.toJSONString(), "{\"form\":\"wts_rostertask\",\"pkId\":" + subTasks.get(0).get("taskid")
                + ",\"actions\":[{\"do\":\"state\",\"fields\":[\"entryentity\",\"totalattfile\",\"succeedattfile\",\"category\"]}]}");
        assertTrue(out, out.contains("\"visible\":false,\"keys\":[\"flexpanelap\"]"));
        // Given a pkId, the panel is hidden, the entry lists both subtasks (each with entry id 0),
        // and both file counters read 150.
        assertTrue(out, out.contains("\"entryentity\":[{\"id\":0,\"subtask\":" + subTasks.get(0).getPkValue() + "},{\"id\":0,\"subtask\":"
                + subTasks.get(1).getPkValue() + "}],\"totalattfile\":150,\"succeedattfile\":150,\"category\":\"同步计划排班\""));
        out = JobRun.runJson(stored.toJSONString(), "{\"form\":\"wts_rostertask\",\"actions\":[{\"do\":\"state\",\"fields\":[\"entryentity\"]}]}");
        // Without a pkId, the panel shows and the entry stays empty.
        assertTrue(out, out.contains("\"visible\":true,\"keys\":[\"flexpanelap\"]") && out.contains("\"entryentity\":[]"));
    }
}
