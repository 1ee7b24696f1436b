/*
 * Stand-in for the suite's history-version helper. A history entity keeps one row per version:
 * boid names the business object, bsed/bsled bound the version (null = open), iscurrentversion
 * marks the current one.
 */
package kd.wtc.wtbs.business.history.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Store;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    public static QFilter isCurrentVersion(boolean current) {
        return new QFilter("iscurrentversion", "=", current);
    }

    public static long genLongId() {
        return ID.genLongId();
    }

    /**
     * boid -> the versions of those objects valid on some day of [startDate, endDate], by bsed.
     * The properties argument names the fields the caller reads; the rows carry all fields.
     */
    public static Map<Long, List<DynamicObject>> queryHisVersionDyMap(String entity, Collection<Long> boIds, Date startDate,
                                                                      Date endDate, String properties) {
        DynamicObject[] rows = Store.query(entity, new QFilter[]{new QFilter("boid", "in", boIds)}, null);
        return Arrays.stream(rows)
                .filter(dy -> overlaps(dy, startDate, endDate))
                .sorted(Comparator.comparing(dy -> dy.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())))
                .collect(Collectors.groupingBy(dy -> dy.getLong("boid"), LinkedHashMap::new, Collectors.toList()));
    }

    /** The version of boId valid on date (of overlapping ones the latest to start), or null. */
    public static DynamicObject getCurrVersionDy(Map<Long, List<DynamicObject>> hisMap, long boId, Date date) {
        List<DynamicObject> versions = hisMap.get(boId);
        if (versions == null) {
            return null;
        }
        return versions.stream().filter(dy -> overlaps(dy, date, date)).reduce((first, second) -> second).orElse(null);
    }

    /** Whether the version [bsed, bsled] shares a day with [startDate, endDate]; null bounds are open. */
    public static boolean overlaps(DynamicObject version, Date startDate, Date endDate) {
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        return (endDate == null || bsed == null || !WTCDateUtils.getZeroDate(bsed).after(WTCDateUtils.getZeroDate(endDate)))
                && (startDate == null || bsled == null || !WTCDateUtils.getZeroDate(bsled).before(WTCDateUtils.getZeroDate(startDate)));
    }
}
