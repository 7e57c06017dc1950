/*
 * Keeps one transfer-history entry as the server sent it, with every value as an unparsed string,
 * so unlike TeamTransfer it never fails on bad data. It is Serializable and mutable through plain
 * setters that store whatever they receive.
 */
package com.bridatro.fitepl1213.model;

import java.io.Serializable;

import org.json.JSONObject;

public class TeamTransferModel implements Serializable {

    private static final long serialVersionUID = 970609424930748957L;

    private String userteamplayertransferid;
    private String playerid;
    private String forename;
    private String surname;
    private String position;
    private String teamabbr;
    /**
     * Numeric values such as cost and points stay strings here; callers must parse them and handle
     * "" themselves.
     */
    private String cost;
    /**
     * Raw transfer type as received, with no check that it is "in" or "out".
     */
    private String transfertype;
    private String points;

    /**
     * Missing keys become empty strings, but a null object leaves every field null because the
     * fields have no initialisers. No key is required, so construction cannot fail on content.
     */
    public TeamTransferModel(JSONObject json) {
        if (json != null) {
            this.setUserteamplayertransferid(json.optString("userteamplayertransferid", ""));
            this.setPlayerid(json.optString("playerid", ""));
            this.setForename(json.optString("forename", ""));
            this.setSurname(json.optString("surname", ""));
            this.setPosition(json.optString("position", ""));
            this.setTeamabbr(json.optString("teamabbr", ""));
            this.setCost(json.optString("cost", ""));
            this.setTransfertype(json.optString("transfertype", ""));
            this.setPoints(json.optString("points", ""));
        }
    }

    public String getUserteamplayertransferid() {
        return userteamplayertransferid;
    }

    public void setUserteamplayertransferid(String userteamplayertransferid) {
        this.userteamplayertransferid = userteamplayertransferid;
    }

    public String getPlayerid() {
        return playerid;
    }

    public void setPlayerid(String playerid) {
        this.playerid = playerid;
    }

    public String getForename() {
        return forename;
    }

    public void setForename(String forename) {
        this.forename = forename;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTeamabbr() {
        return teamabbr;
    }

    public void setTeamabbr(String teamabbr) {
        this.teamabbr = teamabbr;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getTransfertype() {
        return transfertype;
    }

    public void setTransfertype(String transfertype) {
        this.transfertype = transfertype;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

}
