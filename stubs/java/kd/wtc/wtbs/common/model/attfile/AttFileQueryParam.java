/* Stand-in for the suite's attendance-file query parameters (filter, boids, selected
 * properties, dates, history status, order); the query returns whole rows. */
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import kd.bos.orm.query.QFilter;

public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private QFilter qFilter;
    private Set<Long> setBoIds;
    private String properties;
    private Boolean beCurrent;
    private Boolean authCheck;
    private Date startDate;
    private Date endDate;
    private Set<String> hisStatus;
    /** The tag's attendance status code (atttag.attendstatus); null = any. */
    private String attStatus;
    private String orderBy;

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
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

    public Set<String> getHisStatus() {
        return hisStatus;
    }

    public void setHisStatus(Set<String> hisStatus) {
        this.hisStatus = hisStatus;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
