/*
 * Runs one scripted session of the roster view form once for the whole class and checks what its
 * steps printed, then calls the roster view, search and shift group services directly. run() fills
 * the shared out string before any test starts. Each has(...) check finds one step of that output
 * by key, and a leading "!" means the text must be absent. The tests only read that output, so
 * their order does not matter. The last two tests use the form view and the stored rows as they
 * stand after that run.
 */
package kd.wtc.wts;

import static kd.wtc.wts.RosterFilterTest.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** RosterViewService's public calls on the stand-in form wts_rostercalls, plan rosters off; user 1 may see orgs 200, 201 and admin orgs 301, 302. */
public class RosterCallsTest {
    /**
     * Output of the class-level run, read by every test and never changed.
     */
    private static String out;

    @BeforeClass
    public static void run() throws Exception {
        out = JobRun.run("calls-data.json", "calls-script.json");
    }

    @Test
    public void rosterTypeAndOrgCalls() {
        // The open step must offer a single roster type item and disable the rostertype field.
        has(out, "open", "\"control\":\"rostertype\",\"items\":{\"1\":\"实际排班\"}}", "\"enable\":false,\"keys\":[\"rostertype\"]");
        // initOrgId takes search_orgs [200]; after a picked org is confirmed, the cached one
        has(out, "1 ", "\"rostertype\":\"1\",\"org\":{\"id\":200,");
        // Step 2 opens the org picker limited by a custom filter to orgs 200 and 201, with its
        // answer coming back under the callback id org.
        has(out, "2 ", "\"customFilters\":[\"id in [200, 201]\"]", "\"callBackId\":\"org\"");
        // By step 4 the org field holds 201 instead of the initial 200.
        has(out, "4 ", "\"org\":{\"id\":201,");
        // dealAdminOrgF7CustomParam
        has(out, "5 ", "\"customFilters\":[\"id in [301, 302]\"]", "\"customHREntityNumber\":\"wtp_attfilebase\"");
    }

    @Test
    public void logTabFieldAndDateCalls() {
        String[] tabs = {"taball", "tabsuccess", "tabfail", "tabpageap"};
        for (int i = 0; i < tabs.length; i++) {
            // For i = 0 to 3 this checks steps 6 to 9; for example, i = 2 expects step 8 to switch
            // tabap to tabfail. The trailing space in each key keeps "1 " from being a prefix of
            // "10 ".
            has(out, (6 + i) + " ", "\"control\":\"tabap\",\"tab\":\"" + tabs[i] + "\"");
        }
        // The leading "!" requires that step 10 prints no activeTab at all.
        has(out, "10 ", "!activeTab");
        has(out, "11 ", "\"control\":\"org\",\"mustInput\":true", "\"control\":\"rostertype\",\"mustInput\":true");
        has(out, "12 ", "\"control\":\"datecustomcontrolap\",\"data\":{\"startDate\":\"2026-03-01\"}");
    }

    @Test
    public void rosterViewParamsOpenTheBoardOnTheDefaultPersons() {
        // The params carry the default persons as a JSON string inside JSON, hence the doubled
        // escapes. The board rows must start with file 502 and never show number F001.
        has(out, "13 ", "\"showType\":\"MainNewTabPage\",\"params\":{\"default_filter_persons\":\"[\\\"502\\\"]\",\"org\":\"0\"}",
                "\"rosterShiftModelList\":[[[\"502\"", "!\"F001\"");
    }

    @Test
    public void shiftGroupInfoListsTheShiftsOfAllAuthorizedGroups() {
        Map<String, Object> result = new HashMap<>();
        RosterViewService.getInstance().handleShiftGrpInfo(result);
        assertEquals("[\"11\",\"12\"]", JSON.toJSONString(((Map<?, ?>) result.get("shiftInfoMap")).get("all")));
        String shifts = JSON.toJSONString(result.get("shiftModelList"));
        assertTrue(shifts, shifts.startsWith("[[\"11\",\"11\",\"S1\"") && shifts.contains("],[\"12\",\"12\",\"S2\""));
    }

    @Test
    public void viewLessSearchesGiveTheViewFormsRows() {
        IFormView view = FormHost.findView("wts_rosterview");
        // The deprecated Date constructor counts years from 1900 and months from zero, so 126, 2,
        // 1 is day one of the third month, and end is the next day.
        Date start = new Date(126, 2, 1), end = new Date(126, 2, 2);
        List<DynamicObject> files = Arrays.asList(Store.query("wtp_attfilebase", new QFilter[0], "number"));
        // One page that holds every stored attendance file, with the list size as its count.
        Page<DynamicObject> page = new Page<>(1, 20, files.size(), files);
        RosterSearchService search = RosterSearchService.getInstance();
        String rows = JSON.toJSONString(search.searchPersonRoster(page, start, end, new HashMap<>()).get("rosterShiftModelList"));
        // The overload without a view must return the same person rows as the overload given the
        // roster view form.
        assertEquals(rows, JSON.toJSONString(search.searchPersonRoster(view, page, start, end, new HashMap<>()).get("rosterShiftModelList")));
        // Among those rows is the type "1" cell of the second day, with shift 11.
        assertTrue(rows, rows.contains("[\"2026-03-02\",\"1\",\"11\""));
        AuthorizedOrgResult orgs = ShiftGroupService.getInstance().getAuthorizedAdminOrgResult(new HashMap<>());
        String orgRows = JSON.toJSONString(search.searchAdminOrgRoster(orgs, start, end, null, new HashMap<>()).get("rosterAdminOrgModelsList"));
        // The admin-org rows must likewise match between the two overloads, with shift 12 on the
        // second day.
        assertEquals(orgRows, JSON.toJSONString(search.searchAdminOrgRoster(view, orgs, start, end, null, new HashMap<>()).get("rosterAdminOrgModelsList")));
        assertTrue(orgRows, orgRows.contains("[\"2026-03-02\",\"1\",\"12\""));
    }
}
