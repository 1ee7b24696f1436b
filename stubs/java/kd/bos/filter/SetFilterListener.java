/* Stand-in for the platform's filter-container listener that limits a filter field's choices. */
package kd.bos.filter;

import kd.bos.form.events.SetFilterEvent;

public interface SetFilterListener {
    void setFilter(SetFilterEvent evt);
}
