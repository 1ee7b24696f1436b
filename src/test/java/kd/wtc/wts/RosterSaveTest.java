package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;

/** Saving edited person cells on the board, and the validation rules that refuse cells. */
public class RosterSaveTest {

    /** The shift id of the stored roster of a file, day and type ("0" plan, "1" actual), or null. */
    static String shift(long fileBoId, String day, String rosterType) {
        for (DynamicObject dy : Store.rows("wts_personroster")) {
            if (dy.getLong("attfilebase.id") == fileBoId && rosterType.equals(dy.getString("rostertype"))
                    && day.equals(new SimpleDateFormat("yyyy-MM-dd").format(dy.getDate("rosterdate")))) {
                return String.valueOf(dy.getLong("shift.id"));
            }
        }
        return null;
    }

    @Test
    public void editedCellsAreSavedWithLogResultAndRefresh() throws Exception {
        String out = JobRun.run("save-data.json", "save-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains("暂无需要保存的数据。"));
        // the date type of the day comes back for both edited cells
        assertTrue(out, JobRun.step(out, "2 ").contains("\"opDateType\":[1001,1001]"));
        String save = JobRun.step(out, "3 ");
        assertTrue(save, save.contains("\"succrosternum\":1,\"succrosterpersonnum\":1,\"failrosternum\":0"));
        assertTrue(save, save.contains("\"showFormId\":\"wts_rosteropresult\""));
        assertTrue(save, save.contains("\"key\":\"refresh\"") && save.contains("\"event\":\"updatedata\""));
        assertEquals("12", shift(501, "2026-03-03", "0"));
        assertEquals("11", shift(501, "2026-03-03", "1"));
    }

    @Test
    public void overlapLockRangeAndRightRulesRefuseCells() throws Exception {
        String out = JobRun.run("save-data.json", "save-script.json");
        String save = JobRun.step(out, "5 ");
        // 501's night shift on the 4th runs into its early shift on the 5th
        assertTrue(save, save.contains("\"args\":[{\"id\":\"501\",\"rosterDate\":\"2026-03-04 00:00:00\",\"rosterType\":\"1\"}],\"event\":\"timeOverlap\""));
        assertTrue(save, save.contains("\"attfilebase\":501,\"attperson\":9001,\"subtaskid\":0,\"resultstatus\":\"2\",\"message\":\"班次时间与前后日期的班次时间重叠。\""));
        // 502: a locked roster on the 4th, a version in an admin org not permitted on the 12th, after the file ends on the 20th
        assertTrue(save, save.contains("\"message\":\"排班已锁定，不能修改。；无该考勤档案当日的排班权限。；排班日期不在考勤档案的有效期内。\""));
        assertFalse(save, save.contains("wts_personroster"));
        assertFalse(save, save.contains("\"key\":\"refresh\""));
        assertEquals("11", shift(502, "2026-03-04", "1"));
    }

    @Test
    public void frozenPeriodWithoutStartIsFrozenOnTheBoardAndOnSave() throws Exception {
        JSONObject data = JSON.parseObject(JobRun.read("save-data.json"));
        data.put("host_param", JSON.parseArray("[{\"key\":\"wts_enablefrozen\",\"value\":true}]"));
        data.put("wtp_attfrozenscope", JSON.parseArray("[{\"id\":1,\"attfilebase\":501,\"enddate\":\"2026-03-03\"}]"));
        String out = JobRun.runJson(data.toJSONString(), "{\"form\":\"wts_rosterview\",\"params\":{\"datepickerstart\":\"2026-03-01\","
                + "\"datepickerend\":\"2026-03-07\"},\"actions\":[{\"do\":\"customEvent\",\"key\":\"customcontrolap\",\"event\":\"changeShift\","
                + "\"args\":[{\"type\":\"tabperson\",\"attFileId\":\"501\",\"attPersonId\":\"9001\",\"opType\":\"1\",\"rosterInfoModel\":"
                + "{\"rosterDate\":\"2026-03-03\",\"rosterType\":\"1\",\"shiftBoId\":\"11\",\"addOrMod\":true}}]},"
                + "{\"do\":\"customEvent\",\"key\":\"customcontrolap\",\"event\":\"save\"}]}");
        // 501's plan cells: frozen up to the period's end, the 3rd
        String cells = JobRun.step(out, "open");
        assertTrue(cells, cells.contains("[\"2026-03-01\",\"0\",null,\"0\",null,false,false,false,false,\"\",null,null,\"\",null,true,")
                && cells.contains("[\"2026-03-04\",\"0\",null,\"0\",null,false,false,false,false,\"\",null,null,\"\",null,false,"));
        assertTrue(out, JobRun.step(out, "2 ").contains("\"message\":\"排班日期已冻结，不能修改。\""));
        assertEquals(null, shift(501, "2026-03-03", "1"));
    }

    @Test
    public void cellsLeftUntouchedAreNotSavedForAnyPerson() throws Exception {
        // 501 gets a shift on the 6th; 502's cell of that day comes back as it was: no roster, shift "0"
        JobRun.runJson(JobRun.read("save-data.json"), "{\"form\":\"wts_rosterview\",\"params\":{\"datepickerstart\":\"2026-03-01\","
                + "\"datepickerend\":\"2026-03-07\"},\"actions\":[{\"do\":\"customEvent\",\"key\":\"customcontrolap\",\"event\":\"changeShift\",\"args\":["
                + "{\"type\":\"tabperson\",\"attFileId\":\"501\",\"attPersonId\":\"9001\",\"opType\":\"1\",\"rosterInfoModel\":"
                + "{\"rosterDate\":\"2026-03-06\",\"rosterType\":\"1\",\"shiftBoId\":\"11\",\"addOrMod\":true}},"
                + "{\"type\":\"tabperson\",\"attFileId\":\"502\",\"attPersonId\":\"9002\",\"opType\":\"1\",\"rosterInfoModel\":"
                + "{\"rosterDate\":\"2026-03-06\",\"rosterType\":\"1\",\"shiftBoId\":\"0\",\"addOrMod\":false}}]},"
                + "{\"do\":\"customEvent\",\"key\":\"customcontrolap\",\"event\":\"save\"}]}");
        assertEquals("11", shift(501, "2026-03-06", "1"));
        assertEquals(null, shift(502, "2026-03-06", "1"));
    }
}
