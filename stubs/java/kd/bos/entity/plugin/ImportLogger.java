/* Stand-in for the platform's import logger: the sheet's last row index and the per-row logs. */
package kd.bos.entity.plugin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImportLogger {
    private final int lastRowIndex;
    private final Map<Integer, List<ImportLog>> logCache = new LinkedHashMap<>();

    public ImportLogger(int lastRowIndex) {
        this.lastRowIndex = lastRowIndex;
    }

    public int getLastRowIndex() {
        return lastRowIndex;
    }

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    /** One log entry of a sheet row. */
    public static class ImportLog {
    }
}
