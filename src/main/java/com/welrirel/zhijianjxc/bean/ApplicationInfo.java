/*
 * Holds one record shaped for Gson JSON mapping, with a getter and setter per field and no other
 * logic. Four snake_case JSON keys are mapped onto camelCase fields through @SerializedName, and
 * the remaining fields match keys of the same name.
 */
package com.welrirel.zhijianjxc.bean;

import com.google.gson.annotations.SerializedName;

public class ApplicationInfo {

    private String webdir;

    /**
     * Gson reads the key named in the annotation, not the field name, so the field can be renamed
     * without affecting parsing, while changing the annotation string stops the key from being
     * read.
     */
    @SerializedName("version_info_and_size")
    private String versionInfoAndSize;
    private String addition2;
    private String addition1;
    /**
     * When a key is absent from the JSON, Gson leaves an int field such as this at its Java
     * default of 0 and a String field at null.
     */
    @SerializedName("adv_type")
    private int advType;
    @SerializedName("version_code")
    private int versionCode;
    @SerializedName("version_txt")
    private String versionTxt;
    @SerializedName("ad_id")
    private String adID;

    public String getWebdir() {
        return webdir;
    }

    public void setWebdir(String webdir) {
        this.webdir = webdir;
    }

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getVersionInfoAndSize() {
        return versionInfoAndSize;
    }

    public void setVersionInfoAndSize(String versionInfoAndSize) {
        this.versionInfoAndSize = versionInfoAndSize;
    }

    public String getAddition2() {
        return addition2;
    }

    public void setAddition2(String addition2) {
        this.addition2 = addition2;
    }

    public String getAddition1() {
        return addition1;
    }

    public void setAddition1(String addition1) {
        this.addition1 = addition1;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionTxt() {
        return versionTxt;
    }

    public void setVersionTxt(String versionTxt) {
        this.versionTxt = versionTxt;
    }

}
