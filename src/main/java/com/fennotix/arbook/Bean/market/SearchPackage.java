/*
 * Wraps a public linked list of search beans that callers fill and read directly.
 */
package com.fennotix.arbook.Bean.market;

import java.util.LinkedList;

/**
 * 热门标签的一行
 */
public class SearchPackage {
    public LinkedList<SearchBean> list = new LinkedList<>();
}
