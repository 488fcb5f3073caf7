/*
 * In the DAO tests, the find methods return a page of this shape: a query limited to one row still
 * reports count 3 while list holds that one row.
 */
package com.elranix.interlock.manager.dbo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of query results and the count of every row that matched the query, not only the
 * page. A new instance is empty: count 0 and an empty list.
 */
public class PageResult<T> {

    private int count = 0;
    private List<T> list = new ArrayList<T>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

}
