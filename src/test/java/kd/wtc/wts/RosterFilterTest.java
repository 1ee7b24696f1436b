package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/** J11 and J12 on files F001 (org 100) and F002 (org 200); user 1 may see org 200 and admin org 301. */
public class RosterFilterTest {

    /** Whether a step printed each text (a leading "!": did not). */
    static void has(String out, String step, String... texts) {
        String s = JobRun.step(out, step);
        for (String t : texts) {
            assertTrue(out, t.startsWith("!") != s.contains(t.replaceFirst("^!", "")));
        }
    }

    /** A page-cache value that a step's "state" action recorded; filters as text. */
    static String state(String out, String step, String key) {
        String s = JobRun.step(out, step);
        String value = JSON.parseObject(s.substring(s.indexOf("{\"action\":\"state\"")).split("\n")[0]).getString(key);
        return key.contains("qfilter") ? QFilter.fromSerializedString(value).toString() : value;
    }

    @Test
    public void filterPanelDefaultsAndTabSwitch() throws Exception {
        String out = JobRun.run("j11-data.json", "j11-script.json");
        assertEquals("[200]", state(out, "1 ", "search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1) AND (atttag.attendstatus = 1)", state(out, "1 ", "cache_person_qfilter"));
        // the same tab keeps the embedded search form, another one replaces it
        has(out, "2 ", "!{");
        has(out, "3 ", "{\"action\":\"close\",\"formId\":\"wts_rostersearch\"", "\"showFormId\":\"wts_rostersearch\"", "\"params\":{\"currentTab\":\"taborg\"}");
        // super user 2: the default (context) org 100; an "org" parameter overrides it
        assertEquals("[100]", state(JobRun.run("j11-data.json", "j11-super-script.json"), "1 ", "search_orgs"));
        assertEquals("[200]", state(JobRun.run("j11-data.json", "j11-param-script.json"), "1 ", "search_orgs"));
    }

    @Test
    public void quickSearchSeedsDefaultsAndFiltersTheBoard() throws Exception {
        // the super user's seeded org 100: the first bind shows F001 only
        has(JobRun.run("j11-data.json", "j11-super-script.json"), "open", "\"F001\"", "!\"F002\"");
        // user 3 has no org ("0"): a blank org column, both files
        String out = JobRun.run("j11-data.json", "j12-script.json");
        has(out, "open", "\"F001\"", "\"F002\"");
        assertEquals("atttag.id = 1 AND (atttag.attendstatus = 1)", state(out, "1 ", "cache_person_qfilter"));
        has(out, "2 ", "\"key\":\"search\",\"success\":true", "\"F002\"", "!\"F001\"");
        assertEquals("[200]", state(out, "3 ", "search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1)", state(out, "3 ", "cache_person_qfilter"));
    }

    @Test
    public void quickSearchOnTheOrgTab() throws Exception {
        String out = JobRun.run("j11-data.json", "j12-org-script.json");
        has(out, "open", "\"rosterAdminOrgModelsList\":[[\"301\"", "\"totalOrg\":\"2\"");
        // "adminorg.id = 302" loses its prefix and narrows the orgs
        assertEquals("id = 302", state(out, "2 ", "cache_adminorg_qfilter"));
        has(out, "1 ", "\"rosterAdminOrgModelsList\":[[\"302\"", "\"totalOrg\":\"1\"");
    }

    @Test
    public void quickSearchChoicesGetTheUsersLimits() throws Exception {
        String out = JobRun.run("j11-data.json", "j12-limits-script.json");
        has(out, "1 ", "\"fieldName\":\"org.name\",\"qFilters\":\"[id in [200]]\"");
        has(out, "2 ", "\"fieldName\":\"adminorg.name\",\"qFilters\":\"[id in [301]]\"");
        has(out, "3 ", "\"qFilters\":\"[bussinessfield in 104010]\"");
        has(out, "4 ", "\"fieldName\":\"org.name\",\"customQFilters\":\"[id in [200]]\"");
        has(out, "5 ", "\"fieldName\":\"adminorg.id\",\"customQFilters\":\"[id in [301]]\"");
    }
}
