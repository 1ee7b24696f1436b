/* Stand-in for the HR base platform's base data edit form plug-in base: the form plug-in base, nothing added. */
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class HRDataBaseEdit extends AbstractFormPlugin {
}
