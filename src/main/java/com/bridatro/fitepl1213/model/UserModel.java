/*
 * Carries a user's profile as the server sent it, with every value stored as a raw string and no
 * parsing or validation. It is Serializable, filled from a JSON object in the constructor, and
 * editable through setters that accept any value, null included.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UserModel implements Serializable {

    private static final long serialVersionUID = 970609994930448957L;

    /**
     * Kept as a string, although Team parses the same userid key into an int.
     */
    private String userid;
    private String firstname;
    private String lastname;
    private String email;
    private String image;
    private String password;
    /**
     * Badge id stays a string here, while Team converts its badgeid with Integer.parseInt.
     */
    private String badgeid;
    /**
     * The send-email and send-push values are kept as given, with no conversion to boolean.
     */
    private String sendemail;
    private String sendpush;
    private String teamname;
    /**
     * Date of birth is stored exactly as received, with no date format checked.
     */
    private String dob;
    private String supports;
    private String twitter;
    private String mobile;
    private String promocode;
    /**
     * supportsTeam and supportsId come from the separate keys supportsteam and supportsid and are
     * independent of the supports value.
     */
    private String supportsTeam;
    private String supportsId;

    /**
     * Absent keys become empty strings, but a null object leaves every field null because none has
     * an initialiser, so callers cannot assume non-null values.
     */
    public UserModel(JSONObject json) {
        if (json != null) {
            this.setUserid(json.optString("userid", ""));
            this.setFirstname(json.optString("firstname", ""));
            this.setLastname(json.optString("lastname", ""));
            this.setEmail(json.optString("email", ""));
            this.setImage(json.optString("image", ""));
            this.setPassword(json.optString("password", ""));
            this.setBadgeid(json.optString("badgeid", ""));
            this.setSendemail(json.optString("sendemail", ""));
            this.setSendpush(json.optString("sendpush", ""));
            this.setTeamname(json.optString("teamname", ""));
            this.setDob(json.optString("dob", ""));
            this.setSupports(json.optString("supports", ""));
            this.setTwitter(json.optString("twitter", ""));
            this.setMobile(json.optString("mobile", ""));
            this.setPromocode(json.optString("promocode", ""));
            this.setSupportsTeam(json.optString("supportsteam", ""));
            this.setSupportsId(json.optString("supportsid", ""));
        }
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getBadgeid() {
        return badgeid;
    }

    public void setBadgeid(String badgeid) {
        this.badgeid = badgeid;
    }

    public String getSendemail() {
        return sendemail;
    }

    public void setSendemail(String sendemail) {
        this.sendemail = sendemail;
    }

    public String getSendpush() {
        return sendpush;
    }

    public void setSendpush(String sendpush) {
        this.sendpush = sendpush;
    }

    public String getTeamname() {
        return teamname;
    }

    public void setTeamname(String teamname) {
        this.teamname = teamname;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getSupports() {
        return supports;
    }

    public void setSupports(String supports) {
        this.supports = supports;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public String getSupportsTeam() {
        return supportsTeam;
    }

    public void setSupportsTeam(String supportsTeam) {
        this.supportsTeam = supportsTeam;
    }

    public String getSupportsId() {
        return supportsId;
    }

    public void setSupportsId(String supportsId) {
        this.supportsId = supportsId;
    }

}
