/*
 * Contact bean with one String per card field and a getter and setter for each, and no other
 * logic. Because it is Serializable, a filled instance can go into an Intent extra or a Bundle as
 * it is.
 */
package mail139.launcher.bean;

import java.io.Serializable;

/**
 * A contact card read from a scanned vCard.
 */
public class VcardInfo implements Serializable {
    /**
     * Every field starts as null and stays null unless its setter is called. Nothing here parses,
     * validates or trims the values.
     */
    private String name;
    private String org;
    private String title;
    private String email;
    private String fax;
    /**
     * telPhone, telWork and telHome are three separate number slots; nothing here merges them or
     * checks one against another.
     */
    private String telPhone;
    private String telWork;
    private String telHome;
    private String address;
    private String homepage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getTelWork() {
        return telWork;
    }

    public void setTelWork(String telWork) {
        this.telWork = telWork;
    }

    public String getTelHome() {
        return telHome;
    }

    public void setTelHome(String telHome) {
        this.telHome = telHome;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }
}
