package kd.wtc.wts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/** The board's filter and quick search on files F001 (org 100) and F002 (org 200); user 1 may see org 200 and admin org 301. */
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
        String out = JobRun.run("filter-data.json", "filter-script.json");
        assertEquals("[200]", state(out, "1 ", "search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1) AND (atttag.attendstatus = 1)", state(out, "1 ", "cache_person_qfilter"));
        // the same tab keeps the embedded search form, another one replaces it
        has(out, "2 ", "!{");
        has(out, "3 ", "{\"action\":\"close\",\"formId\":\"wts_rostersearch\"", "\"showFormId\":\"wts_rostersearch\"", "\"params\":{\"currentTab\":\"taborg\"}");
        // super user 2: the default (context) org 100; an "org" parameter overrides it
        assertEquals("[100]", state(JobRun.run("filter-data.json", "filter-super-script.json"), "1 ", "search_orgs"));
        assertEquals("[200]", state(JobRun.run("filter-data.json", "filter-param-script.json"), "1 ", "search_orgs"));
    }

    @Test
    public void quickSearchSeedsDefaultsAndFiltersTheBoard() throws Exception {
        // the super user's seeded org 100: the first bind shows F001 only
        has(JobRun.run("filter-data.json", "filter-super-script.json"), "open", "\"F001\"", "!\"F002\"");
        // user 3 has no org ("0"): a blank org column, both files
        String out = JobRun.run("filter-data.json", "search-script.json");
        has(out, "open", "\"F001\"", "\"F002\"");
        assertEquals("atttag.id = 1 AND (atttag.attendstatus = 1)", state(out, "1 ", "cache_person_qfilter"));
        has(out, "2 ", "\"key\":\"search\",\"success\":true", "\"F002\"", "!\"F001\"");
        assertEquals("[200]", state(out, "3 ", "search_orgs"));
        assertEquals("org.id = 200 AND (atttag.id = 1)", state(out, "3 ", "cache_person_qfilter"));
    }

    @Test
    public void quickSearchOnTheOrgTab() throws Exception {
        String out = JobRun.run("filter-data.json", "search-org-script.json");
        has(out, "open", "\"rosterAdminOrgModelsList\":[[\"301\"", "\"totalOrg\":\"2\"");
        // "adminorg.id = 302" loses its prefix and narrows the orgs
        assertEquals("id = 302", state(out, "2 ", "cache_adminorg_qfilter"));
        has(out, "1 ", "\"rosterAdminOrgModelsList\":[[\"302\"", "\"totalOrg\":\"1\"");
    }

    @Test
    public void fuzzyTextAndOrgPickOnBothTabs() throws Exception {
        // j12-data: user 1 of orgs 100 and 200; F001 (张三) in org 100, F002 (李四) and F003 (王五) in admin org 202 (销售部) of org 200
        String out = JobRun.run("search-data.json", "search-fuzzy-script.json");
        has(out, "1 ", "\"rosterAdminOrgModelsList\":[[\"202\"", "\"totalOrg\":\"1\"");
        // the org column of wts_orgroster sets the people's org: drilling into 202 lists its files
        has(out, "3 ", "\"F002\"", "\"F003\"", "!该行政组织下无考勤人员");
        assertEquals("[200]", state(out, "4 ", "search_orgs"));
        assertEquals("销 ftlike name,number", state(out, "4 ", "cache_adminorg_qfilter"));
        // person tab: the fuzzy text narrows org 200's people, whose org value the container keeps
        out = JobRun.run("search-data.json", "search-fuzzy-export-script.json");
        has(out, "1 ", "\"F002\"", "\"F003\"");
        has(out, "2 ", "\"F003\"", "!\"F002\"", "!\"F001\"");
        // the roster list opened for export reads the fuzzy text through the roster's file
        has(out, "3 ", "\"attfilebase\":\"F003\"", "!\"attfilebase\":\"F002\"");
    }

    @Test
    public void quickSearchChoicesGetTheUsersLimits() throws Exception {
        String out = JobRun.run("filter-data.json", "search-limits-script.json");
        has(out, "1 ", "\"fieldName\":\"org.name\",\"qFilters\":\"[id in [200]]\"");
        has(out, "2 ", "\"fieldName\":\"adminorg.name\",\"qFilters\":\"[id in [301]]\"");
        has(out, "3 ", "\"qFilters\":\"[bussinessfield in 104010]\"");
        has(out, "4 ", "\"fieldName\":\"org.name\",\"customQFilters\":\"[id in [200]]\"");
        has(out, "5 ", "\"fieldName\":\"adminorg.id\",\"customQFilters\":\"[id in [301]]\"");
    }
}
