/*
 * Mutable search-history record of id, key and date whose equality and hash rest on search_key
 * alone, so two records with the same key but a different id or date are equal.
 */
package com.fennotix.arbook.Bean.market;

/**
 * 搜索记录，search_key 相同即为同一条记录
 */
public class SearchBean {
    private String id;
    private String search_key;
    private String date;

    /**
     * Leaves every field null; fill them through the setters.
     */
    public SearchBean() {
    }

    public SearchBean(String search_key, String date) {
        this.search_key = search_key;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        // A null search_key equals no record, itself included.
        return o instanceof SearchBean && search_key != null && search_key.equals(((SearchBean) o).search_key);
    }

    @Override
    public int hashCode() {
        return search_key == null ? 0 : search_key.hashCode();
    }
}
