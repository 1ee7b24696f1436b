/*
 * 排班看板的被排班人：一条考勤档案（wtp_attfilebase）。id 为档案 boid，attFileId 为版本 id；
 * RosterSearchService 与 RosterTaskService 由档案行构造，toArray 为前端格式。
 */
package kd.wtc.wts.common.model;

import java.util.Date;

import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Every field is a String or Date with no initializer, so a model built by the no-arg constructor
 * is all null; the row constructor fills every field except img.
 */
public class RosterPersonModel {

    /** The attendance file's boid. */
    private String id;
    /** The attendance file version id. */
    private String attFileId;
    private String number;
    /**
     * Built with String.valueOf of the row's long, so after the row constructor this is always
     * decimal text such as "1024" and never null.
     */
    private String attPersonId;
    private String attPersonName;
    private String attPersonNumber;
    private String adminOrgName;
    /**
     * Converted the same way as attPersonId: String.valueOf of a long, so this id is never null
     * once read from a row.
     */
    private String affiliateAdminOrgId;
    private String affiliateAdminOrgName;
    private String orgName;
    private String positionName;
    private String jobName;
    private String empGroupName;
    private String attTagName;
    private Date startDate;
    private Date endDate;
    /**
     * The row constructor never sets img, so it stays null, and the last slot of toArray is null,
     * until setImg is called.
     */
    private String img;

    /**
     * Leaves every field null, for callers that fill the model through the setters.
     */
    public RosterPersonModel() {
    }

    /**
     * From an attendance-file row as the board queries it (boid, attperson, affiliateadminorg, ...).
     */
    public RosterPersonModel(DynamicObject attFileDy) {
        // id comes from the boid column and attFileId from the row's own id, so two rows of the
        // same file share id but differ in attFileId.
        this.id = attFileDy.getString("boid");
        this.attFileId = attFileDy.getString("id");
        this.number = attFileDy.getString("number");
        // The person is read through the dotted path "attperson.id", so the row must carry that
        // reference field or the lookup cannot resolve.
        this.attPersonId = String.valueOf(attFileDy.getLong("attperson.id"));
        this.attPersonName = attFileDy.getString("attperson.name");
        this.attPersonNumber = attFileDy.getString("attperson.number");
        // Only the affiliate org is read with its id as well as its name; for the admin org, org,
        // position, job, group and tag only the name is kept.
        this.adminOrgName = attFileDy.getString("adminorg.name");
        this.affiliateAdminOrgId = String.valueOf(attFileDy.getLong("affiliateadminorg.id"));
        this.affiliateAdminOrgName = attFileDy.getString("affiliateadminorg.name");
        this.orgName = attFileDy.getString("org.name");
        this.positionName = attFileDy.getString("position.name");
        this.jobName = attFileDy.getString("job.name");
        this.empGroupName = attFileDy.getString("empgroup.name");
        this.attTagName = attFileDy.getString("atttag.name");
        // The validity dates are stored as the row returns them, and a null date passes straight
        // into toArray slots 14 and 15.
        this.startDate = attFileDy.getDate("startdate");
        this.endDate = attFileDy.getDate("enddate");
    }

    /**
     * The attendance file's boid as a number (id).
     */
    @JSONField(serialize = false)
    public Long getAttFileBaseBoId() {
        // Both null and "" give null; any other text goes to Long.parseLong, so "123" gives 123L
        // and non-numeric text throws NumberFormatException. The serialize = false flag keeps this
        // derived value out of JSON beside id.
        return id == null || id.isEmpty() ? null : Long.parseLong(id);
    }

    /**
     * Client form: [id, attFileId, number, attPersonId, attPersonName, attPersonNumber,
     * adminOrgName, affiliateAdminOrgId, affiliateAdminOrgName, orgName, positionName, jobName,
     * empGroupName, attTagName, startDate, endDate, img].
     */
    public Object[] toArray() {
        // Positions are the format, 17 slots from id at 0 to img at 16, so inserting or reordering
        // a value shifts every later index the client reads.
        return new Object[]{id, attFileId, number, attPersonId, attPersonName, attPersonNumber, adminOrgName,
                affiliateAdminOrgId, affiliateAdminOrgName, orgName, positionName, jobName, empGroupName, attTagName,
                startDate, endDate, img};
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(String attFileId) {
        this.attFileId = attFileId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(String attPersonId) {
        this.attPersonId = attPersonId;
    }

    public String getAttPersonName() {
        return attPersonName;
    }

    public void setAttPersonName(String attPersonName) {
        this.attPersonName = attPersonName;
    }

    public String getAttPersonNumber() {
        return attPersonNumber;
    }

    public void setAttPersonNumber(String attPersonNumber) {
        this.attPersonNumber = attPersonNumber;
    }

    public String getAdminOrgName() {
        return adminOrgName;
    }

    public void setAdminOrgName(String adminOrgName) {
        this.adminOrgName = adminOrgName;
    }

    public String getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(String affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public String getAffiliateAdminOrgName() {
        return affiliateAdminOrgName;
    }

    public void setAffiliateAdminOrgName(String affiliateAdminOrgName) {
        this.affiliateAdminOrgName = affiliateAdminOrgName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getEmpGroupName() {
        return empGroupName;
    }

    public void setEmpGroupName(String empGroupName) {
        this.empGroupName = empGroupName;
    }

    public String getAttTagName() {
        return attTagName;
    }

    public void setAttTagName(String attTagName) {
        this.attTagName = attTagName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
