package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.mvc.form.FormView;

/** J7, J20, J19: admin-org cells saved through the background roster task, and the task's detail form. */
public class RosterTaskTest {

    @Test
    public void orgCellsAreSavedAndTheTaskRostersTheOrgsPeople() throws Exception {
        String out = JobRun.run("j6-data.json", "j7-script.json");
        String save = JobRun.step(out, "2 ");
        assertTrue(save, save.contains("\"adminorg\":201,\"shift\":11,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-04\""));
        assertTrue(save, save.contains("\"adminorg\":201,\"shift\":11,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-06\""));
        String logId = String.valueOf(Store.rows("wts_rostertask").get(0).getPkValue());
        assertTrue(save, save.contains("\\\"mainTaskId\\\":\\\"" + logId + "\\\""));
        assertTrue(save, save.contains("\"showFormId\":\"wts_rosteropresult\"") && save.contains("\"params\":{\"logId\":\"" + logId + "\"}"));
        assertEquals("11", RosterSaveTest.shift(501, "2026-03-06", "0"));
        assertEquals("11", RosterSaveTest.shift(502, "2026-03-06", "1"));
        // the locked org roster of the 7th fails; confirming saves the other cell and rosters only its day
        assertTrue(out, JobRun.step(out, "4 ").contains("\"showFormId\":\"wtc_operconfirm\"")
                && JobRun.step(out, "4 ").contains("\"failList\":[\"一部 2026-03-07：排班已锁定，不能修改。\"]"));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"adminorg\":201,\"shift\":12,\"islock\":false,\"plancomplete\":false,\"rosterdate\":\"2026-03-02\""));
        assertEquals("12", RosterSaveTest.shift(502, "2026-03-02", "1"));
        assertNull(RosterSaveTest.shift(502, "2026-03-07", "1"));
    }

    @Test
    public void taskPagesTheFilesAndTotalsTheLog() throws Exception {
        JobRun.run("j6-data.json", "j7-script.json");
        DynamicObject subTask = Store.rows("wts_rostersubtask").get(0);
        DynamicObject log = Store.find("wts_rosterlog", subTask.get("taskid"));
        assertEquals(2, subTask.getInt("attfilenum"));
        assertEquals("completed", subTask.getString("status"));
        // 501 rostered, 502's locked actual roster of the 4th fails (its plan roster is saved)
        assertEquals(1, log.getInt("succrosternum"));
        assertEquals(1, log.getInt("failrosternum"));
        assertEquals(0, log.getInt("unexerosternum"));
        DynamicObject entry = log.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(subTask.getLong("id"), entry.getLong("subtaskid"));
        assertEquals("排班已锁定，不能修改。", entry.getString("message"));
        assertEquals("11", RosterSaveTest.shift(502, "2026-03-04", "0"));
        // the second task: 501's night shift of the 2nd runs into its plan shift of the 3rd
        DynamicObject log2 = Store.find("wts_rosterlog", Store.rows("wts_rostersubtask").get(1).get("taskid"));
        assertEquals("班次时间与前后日期的班次时间重叠。", log2.getDynamicObjectCollection("entryentity").get(0).getString("message"));
    }

    @Test
    public void taskDetailListsSubtasksAndTheLogsCounts() throws Exception {
        JobRun.run("j6-data.json", "j7-script.json");
        FormHost.drainLog();
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("wts_rostertask");
        parameter.setPkId(Store.rows("wts_rostertask").get(0).getPkValue());
        FormView view = FormHost.open(parameter);
        String shown = FormHost.drainLog().toString();
        DynamicObject task = view.getModel().getDataEntity();
        assertTrue(shown, shown.contains("\"visible\":false,\"keys\":[\"flexpanelap\"]"));
        assertEquals(1, task.getDynamicObjectCollection("entryentity").size());
        assertEquals(2, task.getInt("totalattfile"));
        assertEquals(1, task.getInt("succeedattfile"));
        assertEquals(1, task.getInt("failedattperson"));
        assertEquals("行政组织排班", task.getString("category"));
        FormView fresh = FormHost.open("wts_rostertask", null);
        String freshShown = FormHost.drainLog().toString();
        assertTrue(freshShown, freshShown.contains("\"visible\":true,\"keys\":[\"flexpanelap\"]"));
        assertEquals(0, fresh.getModel().getDataEntity().getDynamicObjectCollection("entryentity").size());
    }
}
