/*
 * Holds a name, uuid and icon URL read leniently from a JSON object, plus an isTeam flag that only
 * its setter changes.
 */
package com.bridatro.fitepl1213.model;

import org.json.JSONObject;

public class TeamSupportedModel {

    private String uuid = "";
    private String name = "";
    private String iconUrl = "";

    private boolean isTeam = false;

    public boolean isTeam() {
        return isTeam;
    }

    public void setTeam(boolean isTeam) {
        this.isTeam = isTeam;
    }

    /**
     * A null object or missing keys leave the empty-string defaults; the icon URL comes from the
     * "image" key.
     */
    public TeamSupportedModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            setName(jsonObject.optString("name", ""));
            setUuid(jsonObject.optString("uuid", ""));
            setIconUrl(jsonObject.optString("image", ""));
        }

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}
