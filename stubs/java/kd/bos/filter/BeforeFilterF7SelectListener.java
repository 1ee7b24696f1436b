/* Stand-in for the platform's filter-container listener fired before a filter field's picker opens. */
package kd.bos.filter;

public interface BeforeFilterF7SelectListener {
    void beforeF7Select(BeforeFilterF7SelectEvent evt);
}
