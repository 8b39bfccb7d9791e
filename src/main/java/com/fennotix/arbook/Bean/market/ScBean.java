/*
 * Holds a store book's id, image, name, code, price, shop url, label and category; equality and
 * hash use id only, so two beans with the same id count as one book in sets and lists.
 */
package com.fennotix.arbook.Bean.market;

/**
 * 书城中的图书，id 相同即为同一本书
 */
public class ScBean {
    private String id;
    private String image;
    private String name;
    private String code;
    private String price;
    private String shop_url;
    private String lable;
    private String category;

    /**
     * Full form, for when every field is known.
     */
    public ScBean(String id, String image, String name, String code, String price, String shop_url, String lable, String category) {
        this.id = id;
        this.image = image;
        this.name = name;
        this.code = code;
        this.price = price;
        this.shop_url = shop_url;
        this.lable = lable;
        this.category = category;
    }

    /**
     * Short form: the arguments come in the order id, image, price, name, which differs from the
     * full constructor, and code, shop_url, lable and category stay null.
     */
    public ScBean(String id, String image, String price, String name) {
        this.id = id;
        this.image = image;
        this.price = price;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getShop_url() {
        return shop_url;
    }

    @Override
    public boolean equals(Object o) {
        // False whenever this id is null, even against itself.
        return o instanceof ScBean && id != null && id.equals(((ScBean) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
