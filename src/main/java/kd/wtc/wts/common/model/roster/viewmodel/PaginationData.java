/*
 * 排班看板分页信息：RosterSearchService（空页时 RosterPlugin）以 paginationData 推给前端。
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All four values are set once by the constructor and read through getters; the class has no
 * setters.
 */
public class PaginationData {

    /** Page sizes the pager offers; the first is the default. */
    public static final List<Integer> DEFAULT_PART_PAGE_LIST = Collections.unmodifiableList(Arrays.asList(20, 50, 100));

    private int curPage;
    private int curPartPage;
    private int total;
    /**
     * Stored as given, so passing DEFAULT_PART_PAGE_LIST shares that unmodifiable list, and any
     * attempt to modify it through the getter throws.
     */
    private List<Integer> partPageList;

    /**
     * Stores the numbers unchecked, so curPage is not bounded by total here; for example, (3, 20,
     * 45, list) is kept as is.
     */
    public PaginationData(int curPage, int curPartPage, int total, List<Integer> partPageList) {
        this.curPage = curPage;
        this.curPartPage = curPartPage;
        this.total = total;
        this.partPageList = partPageList;
    }

    public int getCurPage() {
        return curPage;
    }

    public int getCurPartPage() {
        return curPartPage;
    }

    public int getTotal() {
        return total;
    }

    public List<Integer> getPartPageList() {
        return partPageList;
    }
}
