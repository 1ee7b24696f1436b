/* Stand-in for the suite's page of query results: page number (as the query was asked), size, total and the rows. */
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.List;

public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int currentPage;
    private final int pageSize;
    private final int totalRecord;
    private final List<T> listRecords;

    public Page(int currentPage, int pageSize, int totalRecord, List<T> listRecords) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.totalRecord = totalRecord;
        this.listRecords = listRecords;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public List<T> getListRecords() {
        return listRecords;
    }
}
