/*
 * Gson model for live broadcast status: program title, live stream URL, page link and an "IsLive"
 * flag. Validation requires the flag to be present and non-empty, and isLive reads that same flag.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class Onair implements BaseModel {

    @SerializedName("ProgramTitle")
    public String programTitle;

    @SerializedName("LiveURL")
    public String liveUrl;

    @SerializedName("IsLive")
    public String isLive;

    @SerializedName("Link")
    public String link;

    public String getLink() {
        return link;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    /**
     * True only for an exact "Y". A missing IsLive key throws NullPointerException here, so
     * checkValidate should pass before this is called.
     */
    public boolean isLive() {
        return isLive.equals("Y");
    }

    /**
     * Only the live flag is checked. For example, "N" is valid, meaning it is well formed but not
     * live.
     */
    @Override
    public void checkValidate(@NonNull ValidateDataCallback callback) {
        if (isLive == null){
            callback.isInvalidate();
        } else {
            if (isLive.isEmpty()){
                callback.isInvalidate();
            } else {
                callback.isValidate();
            }
        }
    }
}
