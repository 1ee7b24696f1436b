/* Stand-in for the platform's base data show parameter: opens one base data row by primary key, with its right flag. */
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;
    private boolean hasRight;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
