/* Stand-in for the suite's attendance-file picker query parameters: adds the org-rights switch and the affiliate admin org. */
package kd.wtc.wtbs.common.model.attfile;

public class AttFileF7QueryParam extends AttFileQueryParam {

    private static final long serialVersionUID = 1L;

    /** When true the user's rights also limit a plain page query. */
    private boolean orgAuthCheck = true;
    private Long affiliateAdminOrgId;

    public boolean isOrgAuthCheck() {
        return orgAuthCheck;
    }

    public void setOrgAuthCheck(boolean orgAuthCheck) {
        this.orgAuthCheck = orgAuthCheck;
    }

    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }
}
