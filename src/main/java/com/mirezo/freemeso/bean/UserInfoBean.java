/*
 * Holds the profile fields read from the server's user info; all four are strings and stay null
 * until set.
 */
package com.mirezo.freemeso.bean;

/**
 * The signed-in user's profile as the server's user info returns it.
 */
public class UserInfoBean {

    private String name;
    private String phone;
    /**
     * Company and post names are shown as given; nothing here checks or formats them.
     */
    private String companyName;
    private String postName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }
}
