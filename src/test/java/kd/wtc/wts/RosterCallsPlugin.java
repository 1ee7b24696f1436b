/*
 * A form plug-in that routes its events to RosterViewService: new data sets the roster type and
 * org, and the F7 pickers on org and adminorg are prepared by the service. The closed callback
 * goes to dealOrgSelectedClosed, and a Yes to the org confirm runs initOrgId again. openBoard
 * shows the roster board for the given file boids.
 */
package kd.wtc.wts;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/** A stand-in for another roster form, whose events use RosterViewService's public calls. */
public class RosterCallsPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Both F7 fields share this plug-in as listener; beforeF7Select tells them apart by property
     * name.
     */
    @Override
    public void registerListener(EventObject e) {
        ((BasedataEdit) getControl("org")).addBeforeF7SelectListener(this);
        ((BasedataEdit) getControl("adminorg")).addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        RosterViewService.getInstance().setRosterType(getView(), "rostertype");
        RosterViewService.getInstance().initOrgId(getView());
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        if ("org".equals(e.getProperty().getName())) {
            RosterViewService.getInstance().dealOrgBeforeF7(e, true, this);
        } else {
            // Any field other than org, here adminorg, gets the service's custom params and
            // filters.
            RosterViewService.getInstance().dealAdminOrgF7CustomParam(e.getFormShowParameter().getCustomParams(), e.getCustomQFilters());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        RosterViewService.getInstance().dealOrgSelectedClosed(e, this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // Only a Yes to the confirm whose callback id is org re-runs initOrgId.
        if ("org".equals(e.getCallBackId()) && e.getResult() == MessageBoxResult.Yes) {
            RosterViewService.getInstance().initOrgId(getView());
        }
    }

    public void openBoard(List<String> attFileBoIds) {
        // The board's show parameters are built by the service from these boids.
        getView().showForm(RosterViewService.getInstance().getRosterViewParams(attFileBoIds));
    }
}
