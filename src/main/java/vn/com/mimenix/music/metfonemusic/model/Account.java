/*
 * Holds account values mapped by Gson and adds no behaviour over MediaItem. The package fields
 * keep their JSON spelling, while the phone, name and avatar_url keys are renamed to Java-style
 * fields.
 */
package vn.com.mimenix.music.metfonemusic.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.MediaItem;

public class Account extends MediaItem implements Serializable {
    public String id;
    @SerializedName("package_id")
    public String package_id;
    @SerializedName("package_code")
    public String package_code;
    @SerializedName("package_title")
    public String package_title;
    @SerializedName("phone")
    public String phoneNumber;
    @SerializedName("name")
    public String accountName;
    @SerializedName("avatar_url")
    public String avatar;
}
