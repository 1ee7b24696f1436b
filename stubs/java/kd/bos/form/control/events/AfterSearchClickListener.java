/* Stand-in for the platform's filter-container search listener. */
package kd.bos.form.control.events;

public interface AfterSearchClickListener {
    void click(SearchClickEvent evt);
}
