/*
 * Holds a storage path, its display name and a checked flag; the path is fixed after construction,
 * while name and checked can change.
 */
package com.fennotix.arbook.Bean.login;

/**
 * 存储路径，name 为显示的名称
 */
public class PathBean {
    private String path;
    private String name;
    private boolean checked;

    /**
     * Leaves name null until setName is called.
     */
    public PathBean(String path, boolean checked) {
        this.path = path;
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
