/* Stand-in for the krest base library (outside code no registry serves): called members only. */
package com.elranix.krest.base;

import java.util.ArrayList;
import java.util.List;

/** One page of rows and the count of all rows that matched. */
public class PaginationList<T> {

    private int totRowCount;
    private List<T> list = new ArrayList<T>();

    public PaginationList() {
    }

    public PaginationList(int totRowCount, List<T> list) {
        this.totRowCount = totRowCount;
        this.list = list;
    }

    public int getTotRowCount() { return totRowCount; }
    public void setTotRowCount(int totRowCount) { this.totRowCount = totRowCount; }
    public List<T> getList() { return list; }
    public void setList(List<T> list) { this.list = list; }
}
