/* Stand-in for the HR base platform's base data list plug-in base: the list plug-in base, nothing added. */
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public abstract class HRDataBaseList extends AbstractListPlugin {
}
