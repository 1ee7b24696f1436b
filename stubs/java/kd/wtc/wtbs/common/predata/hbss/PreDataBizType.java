/* Stand-in for the suite's preset business fields: the time-management business field id. */
package kd.wtc.wtbs.common.predata.hbss;

public final class PreDataBizType {

    public static final Long PD_104010L = 104010L;

    private PreDataBizType() {
    }
}
