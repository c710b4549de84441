package com.raltafen.dba.paginator;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the maker's data-access library: a page number, from 1, and a page size.
 */
@Data
public class PageParam implements Serializable {
    private Integer pageNum;
    private Integer pageSize;
}
