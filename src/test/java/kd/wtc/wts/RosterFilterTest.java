package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/** J11 (filter panel defaults) and J12 (quick search) on files F001 (org 100, admin org 302) and F002 (org 200, 301). */
public class RosterFilterTest {

    /** The "state" line of a step: the page-cache values it recorded. */
    private static JSONObject state(String out, String step) {
        String s = JobRun.step(out, step);
        return JSON.parseObject(s.substring(s.indexOf("{\"action\":\"state\"")).split("\n")[0]);
    }

    private static String filter(JSONObject state, String key) {
        return QFilter.fromSerializedString(state.getString(key)).toString();
    }

    @Test
    public void filterPanelDefaultsAndTabSwitch() throws Exception {
        // user 1 may see org 200 only (context org 100)
        String out = JobRun.run("j11-data.json", "j11-script.json");
        JSONObject state = state(out, "1 ");
        assertEquals("[200]", state.getString("search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1) AND (atttag.attendstatus = 1)", filter(state, "cache_person_qfilter"));
        // the same tab keeps the embedded search form, another one replaces it
        assertFalse(out, JobRun.step(out, "2 ").contains("{"));
        String replaced = JobRun.step(out, "3 ");
        assertTrue(out, replaced.contains("{\"action\":\"close\",\"formId\":\"wts_rostersearch\""));
        assertTrue(out, replaced.contains("\"showFormId\":\"wts_rostersearch\""));
        assertTrue(out, replaced.contains("\"params\":{\"currentTab\":\"taborg\"}"));
        // a super user gets the default (context) org; an "org" parameter overrides it
        assertEquals("[100]", state(JobRun.run("j11-data.json", "j11-super-script.json"), "1 ").getString("search_orgs"));
        assertEquals("[200]", state(JobRun.run("j11-data.json", "j11-param-script.json"), "1 ").getString("search_orgs"));
    }

    @Test
    public void quickSearchSeedsDefaultsAndFiltersTheBoard() throws Exception {
        // seeded org 100 of the super user: its first bind shows only F001, though all files are visible
        String open = JobRun.step(JobRun.run("j11-data.json", "j11-super-script.json"), "open");
        assertTrue(open, open.contains("\"F001\"") && !open.contains("\"F002\""));
        // user 3 has no org ("0"): the org column is blank, both files show
        String out = JobRun.run("j11-data.json", "j12-script.json");
        open = JobRun.step(out, "open");
        assertTrue(open, open.contains("\"F001\"") && open.contains("\"F002\""));
        assertEquals("atttag.id = 1 AND (atttag.attendstatus = 1)", filter(state(out, "1 "), "cache_person_qfilter"));
        // a search on org 200 caches it and shows its person only
        String search = JobRun.step(out, "2 ");
        assertTrue(search, search.contains("\"key\":\"search\",\"success\":true") && search.contains("\"F002\"") && !search.contains("\"F001\""));
        JSONObject state = state(out, "3 ");
        assertEquals("[200]", state.getString("search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1)", filter(state, "cache_person_qfilter"));
    }

    @Test
    public void quickSearchOnTheOrgTab() throws Exception {
        String out = JobRun.run("j11-data.json", "j12-org-script.json");
        assertTrue(out, JobRun.step(out, "open").contains("\"rosterAdminOrgModelsList\":[[\"301\""));
        assertTrue(out, JobRun.step(out, "open").contains("\"totalOrg\":\"2\""));
        // "adminorg.id = 302" loses its prefix and narrows the org list
        assertEquals("id = 302", filter(state(out, "2 "), "cache_adminorg_qfilter"));
        String search = JobRun.step(out, "1 ");
        assertTrue(search, search.contains("\"rosterAdminOrgModelsList\":[[\"302\"") && search.contains("\"totalOrg\":\"1\""));
    }

    @Test
    public void quickSearchChoicesGetTheUsersLimits() throws Exception {
        // user 1: org 200, admin org 301
        String out = JobRun.run("j11-data.json", "j12-limits-script.json");
        assertTrue(out, JobRun.step(out, "1 ").contains("\"fieldName\":\"org.name\",\"qFilters\":\"[id in [200]]\""));
        assertTrue(out, JobRun.step(out, "2 ").contains("\"fieldName\":\"adminorg.name\",\"qFilters\":\"[id in [301]]\""));
        assertTrue(out, JobRun.step(out, "3 ").contains("\"qFilters\":\"[bussinessfield in 104010]\""));
        assertTrue(out, JobRun.step(out, "4 ").contains("\"fieldName\":\"org.name\",\"customQFilters\":\"[id in [200]]\""));
        assertTrue(out, JobRun.step(out, "5 ").contains("\"fieldName\":\"adminorg.id\",\"customQFilters\":\"[id in [301]]\""));
    }
}
