/*
 * 排班看板翻页参数：页码、每页条数，下钻时的行政组织。RosterPlugin 从前端 pageChange 事件解析。
 */
package kd.wtc.wts.common.model.roster;

public class PageChangeDto {

    private int curPage;
    private int curPartPage;
    /** The admin org to list the people of (org view), or null. */
    private Long groupId;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public int getCurPartPage() {
        return curPartPage;
    }

    public void setCurPartPage(int curPartPage) {
        this.curPartPage = curPartPage;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
