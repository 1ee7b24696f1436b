package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.host.FormHost;
import kd.bos.host.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.formplugin.web.roster.service.RosterSearchService;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * J25: RosterViewService's calls for other roster forms, on the stand-in form wts_rostercalls
 * (RosterCallsPlugin), plan rosters off; user 1 may see orgs 200, 201 and admin orgs 301, 302.
 */
public class RosterCallsTest {
    private static String out;

    @BeforeClass
    public static void run() throws Exception {
        out = JobRun.run("j25-data.json", "j25-script.json");
    }

    @Test
    public void rosterTypeAndOrgCalls() {
        // setRosterType: only the actual item, set and disabled; initOrgId takes search_orgs [200]
        String open = JobRun.step(out, "open");
        assertTrue(out, open.contains("\"control\":\"rostertype\",\"items\":{\"1\":\"实际排班\"}}"));
        assertTrue(out, open.contains("\"enable\":false,\"keys\":[\"rostertype\"]"));
        assertTrue(out, JobRun.step(out, "1 ").contains("\"rostertype\":\"1\",\"org\":{\"id\":200,"));
        // the org picker gets the user's orgs; picking 201 caches it and asks first
        String pick = JobRun.step(out, "2 ");
        assertTrue(out, pick.contains("\"customFilters\":[\"id in [200, 201]\"]"));
        assertTrue(out, pick.contains("\"message\":\"组织切换，将清除单据信息，是否确认切换？\",\"options\":\"OKCancel\",\"callBackId\":\"org\""));
        // after Yes, initOrgId prefers the cached org over search_orgs
        assertTrue(out, JobRun.step(out, "4 ").contains("\"org\":{\"id\":201,"));
        // dealAdminOrgF7CustomParam: the user's admin orgs and the file-entity parameters
        String adminOrg = JobRun.step(out, "5 ");
        assertTrue(out, adminOrg.contains("\"customFilters\":[\"id in [301, 302]\"]"));
        assertTrue(out, adminOrg.contains("\"customHREntityNumber\":\"wtp_attfilebase\""));
    }

    @Test
    public void logTabFieldAndDateCalls() {
        String[] tabs = {"taball", "tabsuccess", "tabfail", "tabpageap"};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(out, JobRun.step(out, (6 + i) + " ").contains("\"control\":\"tabap\",\"tab\":\"" + tabs[i] + "\""));
        }
        assertFalse(out, JobRun.step(out, "10 ").contains("activeTab"));
        String mustInput = JobRun.step(out, "11 ");
        assertTrue(out, mustInput.contains("\"control\":\"org\",\"mustInput\":true") && mustInput.contains("\"control\":\"rostertype\",\"mustInput\":true"));
        assertTrue(out, JobRun.step(out, "12 ").contains("\"control\":\"datecustomcontrolap\",\"data\":{\"startDate\":\"2026-03-01\"}"));
    }

    @Test
    public void rosterViewParamsOpenTheBoardOnTheDefaultPersons() {
        String board = JobRun.step(out, "13 ");
        assertTrue(out, board.contains("\"showFormId\":\"wts_rosterview\"") && board.contains("\"show\":{\"showType\":\"MainNewTabPage\","
                + "\"params\":{\"default_filter_persons\":\"[\\\"502\\\"]\",\"org\":\"0\"}}"));
        assertTrue(out, board.contains("\"rosterShiftModelList\":[[[\"502\"") && !board.contains("\"F001\""));
    }

    @Test
    public void shiftGroupInfoListsTheShiftsOfAllAuthorizedGroups() {
        Map<String, Object> result = new HashMap<>();
        RosterViewService.getInstance().handleShiftGrpInfo(result);
        // groups 41 (shift 11, org 301) and 42 (shift 12, org 302); group 43 (shift 13) is disabled
        assertEquals("[\"11\",\"12\"]", JSON.toJSONString(((Map<?, ?>) result.get("shiftInfoMap")).get("all")));
        String shifts = JSON.toJSONString(result.get("shiftModelList"));
        assertTrue(shifts, shifts.startsWith("[[\"11\",\"11\",\"S1\",\"早班\"") && shifts.contains("],[\"12\",\"12\",\"S2\",\"晚班\"") && !shifts.contains("S3"));
    }

    @Test
    public void viewLessSearchesGiveTheViewFormsRows() throws Exception {
        IFormView view = FormHost.findView("wts_rosterview");
        Date start = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-01");
        Date end = new SimpleDateFormat("yyyy-MM-dd").parse("2026-03-02");
        List<DynamicObject> files = Arrays.asList(Store.query("wtp_attfilebase", new QFilter[0], "number"));
        Page<DynamicObject> page = new Page<>(1, 20, files.size(), files);
        RosterSearchService search = RosterSearchService.getInstance();
        String rows = JSON.toJSONString(search.searchPersonRoster(page, start, end, new HashMap<>()).get("rosterShiftModelList"));
        assertEquals(rows, JSON.toJSONString(search.searchPersonRoster(view, page, start, end, new HashMap<>()).get("rosterShiftModelList")));
        assertTrue(rows, rows.contains("[\"2026-03-02\",\"1\",\"11\""));
        AuthorizedOrgResult orgs = ShiftGroupService.getInstance().getAuthorizedAdminOrgResult(new HashMap<>());
        String orgRows = JSON.toJSONString(search.searchAdminOrgRoster(orgs, start, end, null, new HashMap<>()).get("rosterAdminOrgModelsList"));
        assertEquals(orgRows, JSON.toJSONString(search.searchAdminOrgRoster(view, orgs, start, end, null, new HashMap<>()).get("rosterAdminOrgModelsList")));
        assertTrue(orgRows, orgRows.contains("[\"2026-03-02\",\"1\",\"12\""));
    }
}
