/* Stand-in for the platform's base data field control: its picker (F7) with before/after listeners. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.host.FormHost;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> beforeListeners = new ArrayList<>();
    private final List<AfterF7SelectListener> afterListeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        beforeListeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        afterListeners.add(listener);
    }

    /**
     * The user picks rows: the picker's parameter goes through the before listeners (which may
     * cancel), its opening is recorded, the picker's list form opens (recording the rows it lists)
     * and closes, then the picked ids become the field value and the after listeners run. Returns
     * false when a listener cancelled.
     */
    public boolean select(Object[] pickedIds) {
        IDataEntityProperty property = getProperty();
        ListShowParameter parameter = new ListShowParameter();
        String refEntity = ((DynamicProperty) property).getRefEntity();
        parameter.setBillFormId(refEntity);
        String f7ListFormId = FormMetadataCache.getListFormConfig(refEntity).getF7ListFormId();
        parameter.setFormId(f7ListFormId != null ? f7ListFormId : "bos_listf7");
        parameter.setMultiSelect("mulref".equals(property.getType()));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The picker's preset filter, as the form's metadata declares it under "f7Filters".
        String preset = ((FormView) view).getF7Filter(key);
        if (preset != null) {
            parameter.getListFilterParameter().getQFilters().add(QFilter.fromSerializedString(preset));
        }
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(this, property, parameter);
        beforeListeners.forEach(l -> l.beforeF7Select(before));
        if (before.isCancel()) {
            return false;
        }
        List<QFilter> filters = parameter.getListFilterParameter().getQFilters();
        ((FormView) view).record("showF7", "control", key, "billFormId", parameter.getBillFormId(),
                "filters", filters == null ? null : filters.stream().map(String::valueOf).collect(Collectors.toList()),
                "customFilters", before.getCustomQFilters().stream().map(String::valueOf).collect(Collectors.toList()),
                "params", parameter.getCustomParams());
        // The picker lists its rows with the listener's custom filters too.
        parameter.getListFilterParameter().getQFilters().addAll(before.getCustomQFilters());
        parameter.setParentPageId(view.getPageId());
        FormView picker = FormHost.open(parameter);
        if (parameter.getCloseCallBack() != null) {
            // A picker given its own close callback returns the picked rows there instead.
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            Arrays.stream(pickedIds).forEach(id -> rows.add(new ListSelectedRow(id)));
            picker.returnDataToParent(rows);
            picker.close();
            return true;
        }
        picker.close();
        Object value = parameter.isMultiSelect() ? Arrays.asList(pickedIds) : (pickedIds.length == 0 ? null : pickedIds[0]);
        view.getModel().setValue(key, value);
        AfterF7SelectEvent after = new AfterF7SelectEvent(this);
        afterListeners.forEach(l -> l.afterF7Select(after));
        return true;
    }
}
