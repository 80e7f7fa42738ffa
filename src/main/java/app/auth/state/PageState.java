/*
 * Holds a page index, a page size and a label. The label starts as an empty string, not null,
 * until setLabel replaces it.
 */
package app.auth.state;

public final class PageState {
    public int pageIndex;
    public String label;
    public int pageSize;
    public PageState(int pageIndex, int pageSize) {
        this.label = "";
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public final int getPageIndex() {
        return this.pageIndex;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getPageSize() {
        return this.pageSize;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
