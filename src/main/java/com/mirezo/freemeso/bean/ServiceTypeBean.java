package com.mirezo.freemeso.bean;

/**
 * A label of a tab row: its id and its shown name.
 */
public class ServiceTypeBean {
    /**
     * Kept as text and compared as given; the class adds no logic.
     */
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
