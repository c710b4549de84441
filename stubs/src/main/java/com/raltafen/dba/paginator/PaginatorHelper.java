package com.raltafen.dba.paginator;

import com.github.pagehelper.PageRowBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's data-access library: PageHelper's interceptor turns the bounds into a
 * LIMIT and a count, and fills in the total.
 */
public class PaginatorHelper {

    public static PageRowBounds makePageRowBounds(PageParam param) {
        return new PageRowBounds((param.getPageNum() - 1) * param.getPageSize(), param.getPageSize());
    }

    public static <T> Page<T> convertListToPage(List<T> list, PageRowBounds bounds) {
        return new Page<>(bounds.getTotal(), new ArrayList<>(list));
    }
}
