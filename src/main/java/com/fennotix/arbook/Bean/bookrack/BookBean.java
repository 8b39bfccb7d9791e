/*
 * Holds one book's catalogue and local-storage data, all as strings: name, id, introduction, cover
 * and download URLs, price, size, state, purchase flag, local file path and its parent path. It is
 * Serializable, so a whole instance can go through Java serialization. One constructor fills only
 * the catalogue fields, and another also fills the local paths and state; the other fields come
 * through setters. Equality and hash code use only book_id, so two beans with the same id count as
 * one in sets, maps and list lookups, whatever their other fields hold.
 */
package com.fennotix.arbook.Bean.bookrack;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or renaming fields changes it and stops older serialized instances from being read back.
 */
public class BookBean implements Serializable {
    private String book_Name;  //存储书名
    private String book_id;     //json的时候获取id
    private String introduction;    //简介
    private String face_url;    //图书封面的url
    private String download_url;    //图书下载的url
    private String price;
    private String s_id;
    private String sdcard_path; //文件存储到本地的路径
    private String parent_path; //跟本地路径有关联
    private String state;
    private String buy;
    private String size;

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getS_id() {
        return s_id;
    }

    public void setS_id(String s_id) {
        this.s_id = s_id;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Leaves every field null; callers fill the bean through setters.
     */
    public BookBean() {
    }

    public String getSdcard_path() {
        return sdcard_path;
    }

    public void setSdcard_path(String sdcard_path) {
        this.sdcard_path = sdcard_path;
    }

    /**
     * Catalogue-only form: sdcard_path, parent_path, state, introduction, price, s_id, buy and
     * size all stay null.
     */
    public BookBean(String book_Name, String book_id, String face_url, String download_url) {
        this.book_Name = book_Name;
        this.book_id = book_id;
        this.face_url = face_url;
        this.download_url = download_url;
    }

    /**
     * Covers the fields needed once a book is stored locally; introduction, price, s_id, buy and
     * size still stay null.
     */
    public BookBean(String book_Name, String book_id, String face_url, String download_url, String sdcard_path, String parent_path, String state) {
        this.book_Name = book_Name;
        this.book_id = book_id;
        this.face_url = face_url;
        this.download_url = download_url;
        this.sdcard_path = sdcard_path;
        this.parent_path = parent_path;
        this.state = state;
    }

    public String getBook_Name() {
        return book_Name;
    }

    public void setBook_Name(String book_Name) {
        this.book_Name = book_Name;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public String getFace_url() {
        return face_url;
    }

    public void setFace_url(String face_url) {
        this.face_url = face_url;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getParentPath() {
        return parent_path;
    }

    public void setParentPath(String parentPath) {
        this.parent_path = parentPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BookBean bookBean = (BookBean) o;

        // Two beans whose book_id are both null are equal. A null id never equals a non-null one,
        // and "12" equals "12" even if the names differ.
        return book_id != null ? book_id.equals(bookBean.book_id) : bookBean.book_id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: beans equal by id give the id's hash, or 0 when the id is null.
        return book_id != null ? book_id.hashCode() : 0;
    }
}
