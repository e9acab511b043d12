/*
 * Holds every component added to a paged grid and serves the slice belonging to the current page,
 * countPerPage per page, with pages numbered from 1. Callers add components, then use setPage,
 * which clamps into range. Only page navigation and counting are implemented; the rows-per-page,
 * row-mapping, offset and paging-state members throw UnsupportedOperationException.
 */
package com.taltalix.paging;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class PaginatedPopGridModel implements PaginatedModel {
    private int countPerPage;
    private int currentPage;
    private List<Component> components;

    public PaginatedPopGridModel(int countPerPage) {
        this.countPerPage = countPerPage;
        this.currentPage = 1;
        this.components = new ArrayList<>();
    }

    /**
     * Returns the index range [countPerPage*(page-1), min(countPerPage*page, size)) as a subList
     * view of the backing list. Example: 20 per page, 45 components, page 3 gives 40..45, which is
     * 5 components. An empty list on page 1 gives an empty slice.
     */
    public List<Component> getCurrentPageComponents() {
        int first = getFirstShownElementNumber();
        int last = getLastShownElementNumber();
        return components.subList(first, last);
    }

    /**
     * Also true at exactly one full page, for example 20 of 20.
     */
    public boolean isLessThanOnePage() {
        return components.size() <= countPerPage;
    }

    public void addComponent(Component component) {
        components.add(component);
    }

    private int getFirstShownElementNumber() {
        return countPerPage * (currentPage - 1);
    }

    private int getLastShownElementNumber() {
        int last = countPerPage * currentPage;
        if (last > components.size()) return components.size();
        return last;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void setPage(int page) {
        currentPage = verifyPage(page);
    }

    /**
     * Clamps to the last page first and then to 1. Since getLastPageNumber is at least 1, the
     * result lies in 1..last: 0 becomes 1, and 9 with 3 pages becomes 3.
     */
    @Override
    public int verifyPage(int page) {
        if (page > getLastPageNumber()) {
            page = getLastPageNumber();
        }
        if (page < 1) {
            page = 1;
        }
        return page;
    }

    @Override
    public int getRowsPerPage() {
        throw new UnsupportedOperationException("getRowsPerPage is unsupported");
    }

    @Override
    public void setRowsPerPage(int rowsPerPage) {
        throw new UnsupportedOperationException("setRowsPerPage is unsupported");
    }

    /**
     * Ceiling division: 45 components at 20 per page is 2.25, which rounds up to 3. An empty grid
     * computes 0 but reports 1, so page 1 always exists.
     */
    @Override
    public int getLastPageNumber() {
        int lastPageNumber = (int) Math.ceil((double) components.size() / countPerPage);
        if (lastPageNumber == 0) {
            return 1;
        }
        return lastPageNumber;
    }

    @Override
    public int getActualRow(int row) {
        throw new UnsupportedOperationException("getActualRow is unsupported");
    }

    @Override
    public int getRelativeRow(int actualRow) {
        throw new UnsupportedOperationException("getRelativeRow is unsupported");
    }

    @Override
    public int getPageNumberForActualRow(int row) {
        throw new UnsupportedOperationException("getPageNumberForActualRow is unsupported");
    }

    @Override
    public int getOffset() {
        throw new UnsupportedOperationException("getOffset is unsupported");
    }

    @Override
    public void enablePaging() {
        throw new UnsupportedOperationException("enablePaging is unsupported");
    }

    @Override
    public boolean isPagingEnabled() {
        throw new UnsupportedOperationException("isPagingEnabled is unsupported");
    }

    @Override
    public boolean isPageChanging() {
        throw new UnsupportedOperationException("isPageChanging is unsupported");
    }

    @Override
    public void setPageChanging(boolean value) {
        throw new UnsupportedOperationException("setPageChanging is unsupported");
    }
}
