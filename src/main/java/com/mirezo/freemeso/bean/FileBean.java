/*
 * Carries one file's name, path and date text from the code that lists files to the code that
 * shows them; nothing is checked or derived.
 */
package com.mirezo.freemeso.bean;

/**
 * A local file offered for import: its name, its path and its date as shown.
 */
public class FileBean {
    private String name;
    private String path;
    private String creatTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }
}
