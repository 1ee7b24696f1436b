/* Stand-in for the suite's copy of Commons Lang's StringUtils: hands every call on to commons-lang3. */
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
