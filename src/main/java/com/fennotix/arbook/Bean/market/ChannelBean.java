/*
 * Immutable holder of a channel's id, name, call name and sort id, whose equality and hash depend
 * on id alone.
 */
package com.fennotix.arbook.Bean.market;

/**
 * 书城频道，id 相同即为同一频道
 */
public class ChannelBean {
    private String id;
    private String name;
    private String call_name;
    private String sort_id;

    public ChannelBean(String id, String name, String call_name, String sort_id) {
        this.id = id;
        this.name = name;
        this.call_name = call_name;
        this.sort_id = sort_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCall_name() {
        return call_name;
    }

    public String getSort_id() {
        return sort_id;
    }

    @Override
    public boolean equals(Object o) {
        // A null id makes this false against every object, itself included, so contains or remove
        // cannot match such a bean in a collection.
        return o instanceof ChannelBean && id != null && id.equals(((ChannelBean) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because equals looks at id
        // only.
        return id == null ? 0 : id.hashCode();
    }
}
