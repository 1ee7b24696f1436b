/* Stand-in for the HR import event after existing records are loaded: one array of records per row. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterLoadEntityEventArgs {
    private List<DynamicObject[]> listDys;

    public AfterLoadEntityEventArgs(List<DynamicObject[]> listDys) {
        this.listDys = listDys;
    }

    public List<DynamicObject[]> getListDys() {
        return listDys;
    }

    public void setListDys(List<DynamicObject[]> listDys) {
        this.listDys = listDys;
    }
}
