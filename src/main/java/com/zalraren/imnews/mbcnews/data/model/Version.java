/*
 * Gson model for update info. Each VersionInfo compares the server's build number and dotted
 * version name with the installed app's values from AppHelper, and reports an update when either
 * one is newer. Missing values read as "0", so they never count as newer than a non-negative
 * installed value.
 */
package com.zalraren.imnews.mbcnews.data.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import app.util.AppHelper;

import java.util.List;

public class Version {

    @SerializedName("Data")
    public List<VersionInfo> data;

    public List<VersionInfo> getData() {
        return data;
    }

    public class VersionInfo implements Comparable<String> , BaseModel{

        @SerializedName("BuildVersion")
        public String buildVersion;

        @SerializedName("Version")
        public String version;

        @SerializedName("UpdateOption")
        public String option;

        @SerializedName("Link")
        public String link;

        public String getBuildVersion() {
            // A missing value becomes "0", so compareTo parses it as 0.
            return buildVersion == null ? "0" : buildVersion;
        }

        public String getLink() {
            return link;
        }

        public String getOption() {
            return option;
        }

        public String getVersion() {
            return version == null ? "0" : version;
        }

        /**
         * Either check alone is enough. For example, server build "12" against installed "11"
         * returns true even when the version names are equal. Non-numeric parts in either value
         * throw NumberFormatException.
         */
        public boolean hasVersionUpdate(Context context) {
            boolean hasBuildVersionUpdate = compareTo(AppHelper.getVersionCode(context)) > 0;
            boolean hasVersionNameUpdate = compareToVersionName(AppHelper.getVersionName(context)) > 0;

            return hasBuildVersionUpdate || hasVersionNameUpdate;
        }

        // 자리수가 모자란 쪽은 0으로 보고 비교
        private int compareToVersionName(String o) {
            // Example: "1.2" against "1.2.1" gives a length of 3, and the third part compares 0
            // with 1, so the result is -1. Every part must be digits only; "1.2-beta" would make
            // parseInt throw.
            String[] vals1 = this.getVersion().split("\\.");
            String[] vals2 = o.split("\\.");
            int length = Math.max(vals1.length, vals2.length);
            for (int i = 0; i < length; i++) {
                int v1 = i < vals1.length ? Integer.parseInt(vals1[i]) : 0;
                int v2 = i < vals2.length ? Integer.parseInt(vals2[i]) : 0;
                if (v1 > v2)
                    return 1;
                else if (v1 < v2)
                    return -1;
            }

            return 0;
        }

        /**
         * Compares against an installed build number given as a String rather than against another
         * VersionInfo. For example, "12" against "9" gives a positive result numerically, not by
         * text order.
         */
        @Override
        public int compareTo(String o) {
            int v1 = Integer.parseInt(this.getBuildVersion());
            int v2 = Integer.parseInt(o);
            return Integer.compare(v1, v2);
        }

        @Override
        public void checkValidate(@NonNull ValidateDataCallback callback) {
            // getBuildVersion turns null into "0", so a missing BuildVersion passes as valid, and
            // only an empty string fails.
            if (getBuildVersion() == null){
                callback.isInvalidate();
            } else {
                if (getBuildVersion().isEmpty()){
                    callback.isInvalidate();
                } else {
                    callback.isValidate();
                }
            }
        }
    }
}
