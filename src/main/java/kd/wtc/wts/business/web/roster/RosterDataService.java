/*
 * Data access of the roster board: the user's rights on orgs and attendance files, file versions,
 * shift versions, person and admin-org rosters, and the save paths (direct and background task).
 * The roster plug-ins, BatchRosterViewService, the roster task and the services beside it call it.
 * day(), days(), nvl() and currentVersion() are the helpers they share; filling cells
 * (handleRosterWorkSchInfoData) reads the open RosterContext.
 */
package kd.wtc.wts.business.web.roster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.datetype.DateTypeService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.ShiftHisModel;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;
import kd.wtc.wts.formplugin.web.roster.task.RosterTask;

public class RosterDataService {

    private static final Log LOG = LogFactory.getLog(RosterDataService.class);

    private static final RosterDataService INS = WTCAppContextHelper.getBean(RosterDataService.class);

    public static RosterDataService getInstance() {
        return INS;
    }

    // ---------------------------------------------------------------- rights

    static boolean isSuperUser() {
        return PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /** The admin orgs the current user may use; null when the user is not limited. */
    static List<Long> permAdminOrgIds() {
        HasPermOrgResult adminOrgs = PermissionServiceHelper.getPermAdminOrgs(RequestContext.get().getCurrUserId());
        return adminOrgs.hasAllOrgPerm() ? null : adminOrgs.getHasPermOrgs();
    }

    static List<Long> permOrgIds() {
        HasPermOrgResult orgs = PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId());
        return orgs.hasAllOrgPerm() ? null : orgs.getHasPermOrgs();
    }

    static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    /** The id of a ref or long field of a row (also when the referenced row is not loaded), 0 when empty. */
    static long idOf(DynamicObject dy, String field) {
        return dy == null || !dy.containsProperty(field) ? 0L : WTCDynamicObjectUtils.getBaseDataId(dy, field);
    }

    /** The orgs the user may roster in the form: all for a super user or an unlimited user. */
    public HasPermOrgResult getRosterPermResult(FormShowParameter showParameter) {
        return PermissionServiceHelper.getPermOrgs(RequestContext.get().getCurrUserId());
    }

    /** The default org of the form: the context org when the user may use it, else the first permitted one. */
    public long getDefaultOrgId(FormShowParameter showParameter) {
        List<Long> orgIds = permOrgIds();
        return orgIds == null ? RequestContext.get().getOrgId() : PermissionFilterUtil.getDefaultMainOrgId(orgIds);
    }

    public long getDefaultOrgId() {
        return getDefaultOrgId(null);
    }

    /** The filter on wtp_attfilebase for the files the user may see; no limit: a filter that is always true. */
    public QFilter getRosterFileRightQFilter(FormShowParameter showParameter) {
        QFilter filter = fileRightQFilter("org.id", "affiliateadminorg.id");
        return filter == null ? new QFilter("id", "is not null", null) : filter;
    }

    /** The right filter on wtp_attfilebase fields (their plain names), null when the user is not limited. */
    public QFilter getAttFileAuthQFilter() {
        return fileRightQFilter("org", "affiliateadminorg");
    }

    private QFilter fileRightQFilter(String orgProp, String adminOrgProp) {
        List<Long> orgIds = permOrgIds();
        List<Long> adminOrgIds = permAdminOrgIds();
        QFilter filter = orgIds == null ? null : new QFilter(orgProp, "in", orgIds);
        if (adminOrgIds != null) {
            QFilter adminOrgFilter = new QFilter(adminOrgProp, "in", adminOrgIds);
            filter = filter == null ? adminOrgFilter : filter.and(adminOrgFilter);
        }
        return filter;
    }

    /** Whether the user may see one attendance file version. */
    static boolean hasFileVersionRight(DynamicObject fileDy) {
        List<Long> orgIds = permOrgIds();
        List<Long> adminOrgIds = permAdminOrgIds();
        return (orgIds == null || orgIds.contains(idOf(fileDy, "org")))
                && (adminOrgIds == null || adminOrgIds.contains(idOf(fileDy, "affiliateadminorg")));
    }

    /**
     * Files that may be used: their data status (on the given ref path of the queried entity) is
     * empty or one of the usable history states (those the board's file queries admit).
     */
    public QFilter getAttFileUsableQFilter(String prefix) {
        String path = prefix == null || prefix.isEmpty() ? "datastatus" : prefix + ".datastatus";
        return new QFilter(path, "in", Arrays.asList("0", "1", "2")).or(new QFilter(path, "is null", null));
    }

    // ---------------------------------------------------------------- files, shifts, orgs, persons

    /**
     * The versions of the files (by boid) that overlap the range, ordered by start. With
     * checkRight only the versions the user may see (the host keeps one set of rights, whatever
     * the app id); a file without such a version is left out.
     */
    public Map<Long, List<DynamicObject>> getAttFileVersionsMap(Collection<Long> attFileBoIds, Date startDate, Date endDate,
                                                                boolean checkRight, String appId) {
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return new HashMap<>(0);
        }
        Map<Long, List<DynamicObject>> versionMap = WTCHisServiceHelper.queryHisVersionDyMap("wtp_attfilebase",
                new ArrayList<>(attFileBoIds), startDate, endDate, null);
        if (checkRight) {
            versionMap.values().forEach(versions -> versions.removeIf(dy -> !hasFileVersionRight(dy)));
            versionMap.values().removeIf(List::isEmpty);
        }
        return versionMap;
    }

    /** The shift versions valid in the range, by shift boid. */
    public Map<Long, ShiftHisModel> getRosterShiftBOHisVersionMap(Set<Long> shiftBoIds, Date startDate, Date endDate) {
        Map<Long, ShiftHisModel> result = new HashMap<>(16);
        if (shiftBoIds == null || shiftBoIds.isEmpty()) {
            return result;
        }
        Set<Long> boIds = shiftBoIds.stream().filter(id -> id != null && id != 0L).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> hisMap = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", boIds, startDate, endDate, null);
        hisMap.forEach((boId, dys) -> result.put(boId,
                new ShiftHisModel(dys.stream().map(ShiftModel::dyoConvertModel).collect(Collectors.toList()))));
        return result;
    }

    /**
     * The long names of the admin orgs, from the admin-org detail (else the HR admin org); the
     * org's own name when it has no long name.
     */
    public Map<Long, String> getAdminOrgLongNameMap(List<Long> adminOrgIds) {
        Map<Long, String> result = new HashMap<>(16);
        for (String entity : new String[]{"haos_adminorgdetail", "haos_adminorghr"}) {
            List<Long> missing = adminOrgIds == null ? new ArrayList<>(0)
                    : adminOrgIds.stream().filter(id -> !result.containsKey(id)).collect(Collectors.toList());
            if (missing.isEmpty()) {
                break;
            }
            for (DynamicObject dy : new HRBaseServiceHelper(entity).query("id,name,longname",
                    new QFilter[]{new QFilter("id", "in", missing)})) {
                String longName = dy.getString("longname");
                result.put(dy.getLong("id"), longName == null || longName.isEmpty() ? dy.getString("name") : longName);
            }
        }
        return result;
    }

    public boolean isEnableFrozen() {
        return RosterSysParamQueryUtil.isEnableFrozen();
    }

    public boolean isEnablePlanRoster() {
        return RosterSysParamQueryUtil.isEnablePlanRoster();
    }

    /** The head picture path of each attendance person; the default picture when there is none. */
    public Map<Long, String> queryPersonImgMap(List<Long> attPersonIds) {
        Map<Long, String> result = new HashMap<>(16);
        if (attPersonIds == null || attPersonIds.isEmpty()) {
            return result;
        }
        DynamicObject[] dys = new HRBaseServiceHelper("hrpi_person")
                .query("id,headsculpture", new QFilter[]{new QFilter("id", "in", attPersonIds)});
        for (DynamicObject dy : dys) {
            String img = dy.getString("headsculpture");
            result.put(dy.getLong("id"), img == null || img.isEmpty() ? "/images/pc/emotion/default_person_82_82.png" : img);
        }
        return result;
    }

    /** Attendance file boid -> the attendance person of the file's current version (see currentVersion). */
    public Map<Long, Long> queryAttPersonIds(Collection<Long> attFileBoIds) {
        Map<Long, Long> result = new LinkedHashMap<>(16);
        queryCurrentFileVersions(attFileBoIds).forEach((boId, dy) -> result.put(boId, idOf(dy, "attperson")));
        return result;
    }

    /** Attendance file boid -> the file's current version (see currentVersion). */
    public Map<Long, DynamicObject> queryCurrentFileVersions(Collection<Long> attFileBoIds) {
        // every version of each file, by start
        Map<Long, List<DynamicObject>> versionMap = attFileBoIds == null || attFileBoIds.isEmpty() ? new HashMap<>(0)
                : WTCHisServiceHelper.queryHisVersionDyMap("wtp_attfilebase", attFileBoIds, null, null,
                "id,boid,iscurrentversion,bsed,attperson,startdate,enddate");
        Map<Long, DynamicObject> result = new LinkedHashMap<>(versionMap.size());
        versionMap.forEach((boId, versions) -> result.put(boId, currentVersion(versions)));
        return result;
    }

    /**
     * The boids of the attendance files with a version in the admin orgs (and in the org when not
     * 0); the roster task checks each day's version.
     */
    public List<Long> queryAdminOrgIds(List<Long> adminOrgIds, long orgId) {
        if (adminOrgIds == null || adminOrgIds.isEmpty()) {
            return new ArrayList<>(0);
        }
        QFilter filter = new QFilter("affiliateadminorg.id", "in", adminOrgIds);
        if (orgId != 0L) {
            filter.and(new QFilter("org.id", "=", orgId));
        }
        Set<Long> boIds = new LinkedHashSet<>();
        for (DynamicObject dy : new HRBaseServiceHelper("wtp_attfilebase").query("boid", new QFilter[]{filter})) {
            boIds.add(dy.getLong("boid"));
        }
        return new ArrayList<>(boIds);
    }

    // ---------------------------------------------------------------- admin-org rosters

    /** The stored admin-org rosters in the range: admin org -> day -> roster. */
    public Map<Long, Map<Date, DynamicObject>> queryOrgRosterData(Collection<Long> adminOrgIds, Date startDate, Date endDate) {
        Map<Long, Map<Date, DynamicObject>> result = new HashMap<>(16);
        if (adminOrgIds == null || adminOrgIds.isEmpty() || startDate == null || endDate == null) {
            return result;
        }
        for (DynamicObject dy : WTCRosterService.getAdminOrgRosterDy(new ArrayList<>(adminOrgIds), startDate, endDate, null)) {
            result.computeIfAbsent(idOf(dy, "adminorg"), k -> new HashMap<>(32)).put(day(dy.getDate("rosterdate")), dy);
        }
        return result;
    }

    /** Saves admin-org rosters; each becomes the current roster of its org and day. */
    public void saveAdminOrgRoster(List<DynamicObject> orgRosterDys) {
        if (orgRosterDys == null || orgRosterDys.isEmpty()) {
            return;
        }
        for (DynamicObject dy : orgRosterDys) {
            if (idOf(dy, "id") == 0L) {
                dy.set("id", ID.genLongId());
            }
            if (dy.containsProperty("boid") && idOf(dy, "boid") == 0L) {
                dy.set("boid", dy.getPkValue());
            }
        }
        WTCRosterService.saveRosterData(orgRosterDys.toArray(new DynamicObject[0]));
    }

    // ---------------------------------------------------------------- person roster save path

    /**
     * Fills each cell's shift and date-type data: an empty shift becomes "0"; a cell without a
     * date type takes the stored one of the day (the same roster type, else the day's), each cell
     * gets the date property of its type, and a holiday cell without holiday data takes the
     * holiday and original date type of the work schedule. Needs an open RosterContext.
     */
    public void handleRosterWorkSchInfoData(List<RosterShiftModel> rosterShiftModels) {
        RosterContext context = RosterContext.get();
        Map<RosterInfoModel, Long> cellDateTypeIds = new HashMap<>(64);
        for (RosterShiftModel model : rosterShiftModels) {
            long attFileBoId = model.getRosterPerson().getAttFileBaseBoId();
            for (RosterInfoModel cell : cells(model)) {
                if (cell.getShiftBoId() == null || cell.getShiftBoId().isEmpty()) {
                    cell.setShiftBoId("0");
                }
                long dateTypeId = cell.getDateType() == null ? 0L : cell.getDateType();
                if (dateTypeId == 0L && context != null && cell.getRosterDate() != null) {
                    DynamicObject stored = context.getRosterDys(attFileBoId, cell.getRosterDate())[typeIndex(cell.getRosterType())];
                    dateTypeId = stored == null ? 0L : WTCDynamicObjectUtils.getBaseDataId(stored, "datetype");
                    dateTypeId = dateTypeId != 0L ? dateTypeId : context.getDateTypeId(attFileBoId, cell.getRosterDate());
                }
                if (dateTypeId != 0L) {
                    cellDateTypeIds.put(cell, dateTypeId);
                }
            }
        }
        if (cellDateTypeIds.isEmpty()) {
            return;
        }
        Map<Long, DateType> dateTypeMap = DateTypeService.getInstance().getDateTypeMapByIds(new HashSet<>(cellDateTypeIds.values()));
        for (RosterShiftModel model : rosterShiftModels) {
            long attFileBoId = model.getRosterPerson().getAttFileBaseBoId();
            for (RosterInfoModel cell : cells(model)) {
                DateType dateType = dateTypeMap.get(cellDateTypeIds.get(cell));
                if (dateType == null) {
                    continue;
                }
                cell.setDateType(dateType);
                cell.setDateAttribute(dateType.getDateAttribute());
                if (dateType.getDateAttribute() == DateAttribute.HOLIDAY && context != null
                        && (cell.getHoliday() == null || cell.getHoliday().isEmpty())) {
                    RosterWorkSchVO workSchVo = context.getWorkSchVo(attFileBoId, cell.getRosterDate());
                    if (workSchVo != null) {
                        cell.setHoliday(workSchVo.getHoliday());
                        cell.setOriginDateType(workSchVo.getOriginDateType());
                        cell.setOriginDateProp(workSchVo.getOriginDateProp());
                    }
                }
            }
        }
    }

    /**
     * Saves edited person rosters: converts the cells to roster rows, validates them, saves the
     * valid rows in one transaction and writes the roster log. The result carries the log id.
     */
    public RosterValidateResult saveRosterData(List<RosterShiftModel> rosterShiftModels, RosterAddLogParam rosterAddLogParam) {
        beforeValidateData(rosterShiftModels);
        List<DynamicObject> rosterDys = convertRosterModel2Dys(rosterShiftModels);
        afterGenRosterData(rosterAddLogParam, rosterDys);
        RosterValidateResult result = RosterValidateService.getInstance().validateRosters(rosterDys, rosterAddLogParam);
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, true);
        long logId = toLong(rosterLog.getPkValue());
        TXHandle tx = TX.required();
        try {
            if (result.getSuccessList() != null && !result.getSuccessList().isEmpty()) {
                beforeSaveRosterData(result, rosterAddLogParam);
                WTCRosterService.saveRosterData(result.getSuccessList().toArray(new DynamicObject[0]));
                afterSaveRosterData(result, rosterAddLogParam);
            }
        } catch (Exception ex) {
            tx.markRollback();
            LOG.warn("RosterDataService.saveRosterData.error", ex);
            throw ex;
        } finally {
            tx.close();
        }
        RosterLogService.getInstance().addLogDetail(logId, 0L, rosterShiftModels, result, new Date(), rosterAddLogParam);
        result.setLogBillId(logId);
        return result;
    }

    /**
     * Starts the background roster task for the files of the log parameter. The task pages the
     * files, rosters each page (the source names where the shift models come from) and ends with
     * the log's totals; its close calls closeCallBack.
     */
    public void saveRosterDataWithTask(RosterAddLogParam rosterAddLogParam, IFormView view, CloseCallBack closeCallBack,
                                       String jobName, DynamicObject rosterLog, String source) {
        RosterTask.dispatch(rosterAddLogParam, view, closeCallBack, jobName, toLong(rosterLog.getPkValue()), source);
    }

    /** Drops cells without a date, sorts each list by date and fills the cells' shift and date-type data. */
    public void beforeValidateData(List<RosterShiftModel> rosterShiftModels) {
        for (RosterShiftModel model : rosterShiftModels) {
            for (List<RosterInfoModel> list : Stream.of(model.getPlanRosterList(), model.getRealRosterList())
                    .filter(Objects::nonNull).collect(Collectors.toList())) {
                list.removeIf(cell -> cell == null || cell.getRosterDate() == null);
                Collections.sort(list);
            }
        }
        handleRosterWorkSchInfoData(rosterShiftModels);
    }

    /**
     * Turns every cell into a new wts_personroster row. A stored roster of the same day and type
     * is the base (lock, source, plan data are kept); the cell gives the shift and date data.
     */
    public List<DynamicObject> convertRosterModel2Dys(List<RosterShiftModel> rosterShiftModels) {
        RosterContext context = RosterContext.get();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_personroster");
        List<DynamicObject> result = new ArrayList<>(64);
        for (RosterShiftModel model : rosterShiftModels) {
            long attFileBoId = model.getRosterPerson().getAttFileBaseBoId();
            String attPersonId = model.getRosterPerson().getAttPersonId();
            DynamicObject attFileDy = context == null ? null : context.getAttFileBoDy(attFileBoId);
            for (RosterInfoModel cell : cells(model)) {
                Date rosterDate = day(cell.getRosterDate());
                String rosterType = RosterTypeEnum.ACTUAL.getValue().equals(cell.getRosterType())
                        ? RosterTypeEnum.ACTUAL.getValue() : RosterTypeEnum.PLAN.getValue();
                DynamicObject stored = context == null ? null : context.getRosterDys(attFileBoId, rosterDate)[typeIndex(rosterType)];
                DynamicObject dy = helper.generateEmptyDynamicObject();
                if (stored != null) {
                    HRDynamicObjectUtils.copy(stored, dy, Collections.singleton("id"));
                }
                dy.set("id", ID.genLongId());
                // a row written by an operation is not one completed from the plan
                dy.set("plancomplete", false);
                dy.set("attfilebase", attFileBoId);
                long personId = attPersonId == null || attPersonId.isEmpty() ? 0L : Long.parseLong(attPersonId);
                dy.set("attperson", personId != 0L ? personId : idOf(attFileDy, "attperson"));
                dy.set("rostertype", rosterType);
                dy.set("rosterdate", rosterDate);
                dy.set("shift", cell.getShiftBoId() == null || cell.getShiftBoId().isEmpty() ? 0L : Long.parseLong(cell.getShiftBoId()));
                if (cell.getDateType() != null && cell.getDateType() != 0L) {
                    dy.set("datetype", cell.getDateType());
                    if (cell.getDateAttribute() != null) {
                        dy.set("dateproperty", cell.getDateAttribute().getId());
                    }
                }
                if (cell.getHoliday() != null) {
                    dy.set("holiday", cell.getHoliday());
                }
                if (cell.getOriginDateType() != null && cell.getOriginDateType() != 0L) {
                    dy.set("orgindatetype", cell.getOriginDateType());
                }
                if (cell.getOriginDateProp() != null && cell.getOriginDateProp() != 0L) {
                    dy.set("orgindateproperty", cell.getOriginDateProp());
                }
                result.add(dy);
            }
        }
        return result;
    }

    /** Stamps the rows with the source of the operation and marks them as current versions. */
    public void afterGenRosterData(RosterAddLogParam rosterAddLogParam, List<DynamicObject> rosterDys) {
        String source = rosterAddLogParam == null ? null : rosterAddLogParam.rosterSource;
        for (DynamicObject dy : rosterDys) {
            if (source != null && !source.isEmpty() && dy.containsProperty("rostersource")) {
                dy.set("rostersource", source);
            }
            if (dy.containsProperty("iscurrentversion")) {
                dy.set("iscurrentversion", true);
            }
        }
    }

    /** Of several valid rows for one file, day and roster type only the last one is saved. */
    public void beforeSaveRosterData(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterAddLogParam) {
        DynamicObject[] distinct = WTCRosterService.getDistinctDys(rosterValidateResult.getSuccessList().toArray(new DynamicObject[0]));
        if (distinct.length != rosterValidateResult.getSuccessList().size()) {
            rosterValidateResult.setSuccessList(new ArrayList<>(Arrays.asList(distinct)));
        }
    }

    /** After a save the plan and actual rosters of each saved day carry the same date type (see syncRosterDateType). */
    public void afterSaveRosterData(RosterValidateResult rosterValidateResult, RosterAddLogParam rosterAddLogParam) {
        syncRosterDateType(rosterValidateResult.getSuccessList());
    }

    /**
     * Keeps plan and actual rosters of a day on one date type: the other stored roster of each
     * saved row's day gets the row's date type, date property and holiday, when it is unlocked and
     * different (a saved plan roster only passes them to an actual roster without a shift).
     */
    public void syncRosterDateType(List<DynamicObject> savedRosterDys) {
        if (savedRosterDys == null || savedRosterDys.isEmpty()) {
            return;
        }
        Map<String, DynamicObject> savedMap = new HashMap<>(savedRosterDys.size());
        Set<Long> boIds = new HashSet<>();
        Date start = null;
        Date end = null;
        for (DynamicObject dy : savedRosterDys) {
            Date date = day(dy.getDate("rosterdate"));
            long boId = WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase");
            savedMap.put(boId + "_" + date.getTime() + "_" + dy.getString("rostertype"), dy);
            boIds.add(boId);
            start = start == null || date.before(start) ? date : start;
            end = end == null || date.after(end) ? date : end;
        }
        List<DynamicObject> toSave = new ArrayList<>(16);
        for (DynamicObject other : WTCRosterService.getPersonRosterDyByAttFileBaseBoId(boIds, start, end, null)) {
            String otherType = other.getString("rostertype");
            String key = WTCDynamicObjectUtils.getBaseDataId(other, "attfilebase") + "_" + day(other.getDate("rosterdate")).getTime()
                    + "_" + (RosterTypeEnum.ACTUAL.getValue().equals(otherType) ? RosterTypeEnum.PLAN.getValue() : RosterTypeEnum.ACTUAL.getValue());
            DynamicObject saved = savedMap.get(key);
            // an actual roster leads; a plan roster only leads an empty actual roster
            if (saved == null || savedMap.containsKey(key.substring(0, key.length() - 1) + otherType)
                    || other.getBoolean("islock")
                    || (RosterTypeEnum.ACTUAL.getValue().equals(otherType) && WTCDynamicObjectUtils.getBaseDataId(other, "shift") != 0L)
                    || WTCDynamicObjectUtils.getBaseDataId(saved, "datetype") == WTCDynamicObjectUtils.getBaseDataId(other, "datetype")) {
                continue;
            }
            other.set("datetype", WTCDynamicObjectUtils.getBaseDataId(saved, "datetype"));
            other.set("dateproperty", WTCDynamicObjectUtils.getBaseDataId(saved, "dateproperty"));
            other.set("holiday", saved.getString("holiday"));
            toSave.add(other);
        }
        if (!toSave.isEmpty()) {
            WTCRosterService.saveRosterData(toSave.toArray(new DynamicObject[0]));
        }
    }

    // ---------------------------------------------------------------- helpers

    static List<RosterInfoModel> cells(RosterShiftModel model) {
        List<RosterInfoModel> cells = new ArrayList<>();
        if (model.getPlanRosterList() != null) {
            cells.addAll(model.getPlanRosterList());
        }
        if (model.getRealRosterList() != null) {
            cells.addAll(model.getRealRosterList());
        }
        return cells;
    }

    /** Index of a roster type in RosterContext's day array: 1 actual, 0 plan. */
    static int typeIndex(String rosterType) {
        return RosterTypeEnum.ACTUAL.getValue().equals(rosterType) ? 1 : 0;
    }

    /** A file's current version among its versions ordered by start, else the one that starts last; null for none. */
    public static DynamicObject currentVersion(List<DynamicObject> versions) {
        return versions == null || versions.isEmpty() ? null : versions.stream().filter(dy -> dy.getBoolean("iscurrentversion"))
                .findFirst().orElse(versions.get(versions.size() - 1));
    }

    public static Date day(Date date) {
        return WTCDateUtils.getZeroDate(date);
    }

    /** Every day of the range, from its first to its last; none when a bound is missing. */
    public static List<Date> days(Date startDate, Date endDate) {
        List<Date> days = new ArrayList<>(32);
        for (Date day = day(startDate); day != null && endDate != null && !day.after(day(endDate)); day = WTCDateUtils.addDays(day, 1)) {
            days.add(day);
        }
        return days;
    }

    public static <T> List<T> nvl(List<T> list) {
        return list == null ? new ArrayList<>(0) : list;
    }
}
