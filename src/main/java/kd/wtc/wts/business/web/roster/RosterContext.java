/*
 * Per-thread roster context: the attendance files and the stored person rosters of a set of
 * people over a date range, loaded once and read by the roster services while they work.
 * init pushes a context, exit pops it (an outer one becomes current again), remove drops all.
 * BatchRosterViewService and RosterSubTask open one around each save and drop it in finally;
 * RosterDataService and RosterTaskService read it through get(), null when none is open.
 */
package kd.wtc.wts.business.web.roster;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;

public class RosterContext {

    private static final ThreadLocal<Deque<RosterContext>> HOLDER = ThreadLocal.withInitial(ArrayDeque::new);

    /** file boid -> its file versions */
    private final Map<Long, List<DynamicObject>> attFileVersionMap = new HashMap<>(16);
    /** file boid -> day -> {plan, actual} stored rosters */
    private final Map<Long, Map<Date, DynamicObject[]>> rosterDyMap = new HashMap<>(16);

    private RosterContext(Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        Set<Long> boIds = attFileBoIds == null ? new HashSet<>(0) : new HashSet<>(attFileBoIds);
        if (boIds.isEmpty()) {
            return;
        }
        DynamicObject[] fileDys = new HRBaseServiceHelper("wtp_attfilebase")
                .query("id,boid,iscurrentversion,bsed,bsled,attperson,workschedule,datetypeadj",
                        new QFilter[]{new QFilter("boid", "in", boIds)}, "bsed");
        for (DynamicObject fileDy : fileDys) {
            attFileVersionMap.computeIfAbsent(fileDy.getLong("boid"), k -> new ArrayList<>(2)).add(fileDy);
        }
        if (startDate == null || endDate == null) {
            return;
        }
        for (DynamicObject rosterDy : WTCRosterService.getPersonRosterDyByAttFileBaseBoId(boIds, startDate, endDate, null)) {
            long boId = WTCDynamicObjectUtils.getBaseDataId(rosterDy, "attfilebase");
            DynamicObject[] dayDys = rosterDyMap.computeIfAbsent(boId, k -> new HashMap<>(32))
                    .computeIfAbsent(RosterDataService.day(rosterDy.getDate("rosterdate")), k -> new DynamicObject[2]);
            dayDys[RosterDataService.typeIndex(rosterDy.getString("rostertype"))] = rosterDy;
        }
    }

    /** Opens a context for the files and range of a roster log parameter. */
    public static RosterContext init(RosterAddLogParam param) {
        return init(param.attFileBaseIds, param.startDate, param.endDate);
    }

    public static RosterContext init(Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        RosterContext context = new RosterContext(attFileBoIds, startDate, endDate);
        HOLDER.get().push(context);
        return context;
    }

    /** The innermost context of this thread, or null when none is open. */
    public static RosterContext get() {
        return HOLDER.get().peek();
    }

    /** Drops every context of this thread. */
    public static void remove() {
        HOLDER.remove();
    }

    /** Closes the innermost context; an outer one, if any, becomes current again. */
    public static void exit() {
        Deque<RosterContext> deque = HOLDER.get();
        deque.poll();
        if (deque.isEmpty()) {
            HOLDER.remove();
        }
    }

    /** The stored rosters of a file on a day: index 0 plan, 1 actual; missing ones are null. */
    public DynamicObject[] getRosterDys(long attFileBoId, Date rosterDate) {
        Map<Date, DynamicObject[]> dayMap = rosterDyMap.get(attFileBoId);
        DynamicObject[] dys = dayMap == null ? null : dayMap.get(RosterDataService.day(rosterDate));
        return dys == null ? new DynamicObject[2] : dys;
    }

    public Map<Long, Map<Date, DynamicObject[]>> getRosterDyMap() {
        return rosterDyMap;
    }

    /** The file's current version (see RosterDataService.currentVersion), or null. */
    public DynamicObject getAttFileBoDy(long attFileBoId) {
        return RosterDataService.currentVersion(attFileVersionMap.get(attFileBoId));
    }

    /** The file version valid on the day (bsed to bsled), else the current one. */
    private DynamicObject getAttFileDy(long attFileBoId, Date date) {
        for (DynamicObject dy : RosterDataService.nvl(attFileVersionMap.get(attFileBoId))) {
            if (RosterValidateService.isValidOn(dy, date)) {
                return dy;
            }
        }
        return getAttFileBoDy(attFileBoId);
    }

    /** The day's date type: the actual roster's, else the plan roster's, else the work schedule's, else 0. */
    public long getDateTypeId(long attFileBoId, Date rosterDate) {
        DynamicObject[] dys = getRosterDys(attFileBoId, rosterDate);
        long dateTypeId = dys[1] == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(dys[1], "datetype");
        if (dateTypeId == 0L && dys[0] != null) {
            dateTypeId = WTCDynamicObjectUtils.getBaseDataId(dys[0], "datetype");
        }
        if (dateTypeId == 0L) {
            RosterWorkSchVO workSchVo = getWorkSchVo(attFileBoId, rosterDate);
            dateTypeId = workSchVo == null || workSchVo.getOriginDateType() == null ? 0L : workSchVo.getOriginDateType();
        }
        return dateTypeId;
    }

    /**
     * The day of the work schedule that the file's version valid that day uses: its holiday and
     * its date type and property (the day's original ones). Null without a schedule day.
     */
    public RosterWorkSchVO getWorkSchVo(long attFileBoId, Date rosterDate) {
        DynamicObject fileDy = getAttFileDy(attFileBoId, rosterDate);
        DynamicObject scheduleDy = fileDy == null ? null : fileDy.getDynamicObject("workschedule");
        if (scheduleDy == null) {
            return null;
        }
        Date day = RosterDataService.day(rosterDate);
        for (DynamicObject entry : scheduleDy.getDynamicObjectCollection("entryentity")) {
            Date workDate = entry.getDate("workdate");
            if (workDate != null && day.equals(RosterDataService.day(workDate))) {
                return new RosterWorkSchVO(entry.getString("holiday"), WTCDynamicObjectUtils.getBaseDataId(entry, "datetype"),
                        WTCDynamicObjectUtils.getBaseDataId(entry, "dateproperty"));
            }
        }
        return null;
    }

    /** The date-type adjustment rule of the file version valid that day, or null; the flag is not used here. */
    public DateTypeAdj getDateTypeAdj(long attFileBoId, Date rosterDate, boolean reload) {
        DynamicObject fileDy = getAttFileDy(attFileBoId, rosterDate);
        long adjId = fileDy == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(fileDy, "datetypeadj");
        return adjId == 0L ? null : DateTypeAdjService.getInstance().getDateTypeAdj(adjId);
    }
}
