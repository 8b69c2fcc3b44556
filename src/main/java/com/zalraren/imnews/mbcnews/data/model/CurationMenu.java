/*
 * Gson model for a curation menu. Each Curation is also a Room entity in the "curations" table, so
 * one object holds the parsed JSON fields and the local columns. Text getters turn null into "" or
 * "N". A curation marked Default "Y" always counts as active, whatever its stored flag says.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurationMenu {

    @SerializedName("Data")
    public List<Curation> datas;

    public List<Curation> getDatas() {
        return datas;
    }

    // entity = db 테이블의 한 행, id = int, bgColor = String , title = String, link = String, isActive = boolean
    @Entity(tableName = "curations")
    public static class Curation {
        /**
         * Room assigns this id on insert when it is 0. It has no SerializedName, so Gson can fill
         * it only from a JSON key named "id".
         */
        @PrimaryKey(autoGenerate = true)
        public int id;

        @Nullable @ColumnInfo(name = "title") @SerializedName("Title")
        public String title;

        @Nullable @ColumnInfo(name = "link") @SerializedName("Link")
        public String link;

        /**
         * The key strings here must match the server's JSON exactly; changing their spelling
         * leaves these fields null.
         */
        @Nullable @ColumnInfo(name = "titleImage") @SerializedName("TitleImgae")
        public String titleImage;

        @Nullable @ColumnInfo(name = "titleImageOff") @SerializedName("TitleImgaeOff")
        public String titleImageOff;

        @Nullable @ColumnInfo(name = "bgColor") @SerializedName("Bgcolor")
        public String bgcolor;

        /**
         * Has no SerializedName, so Gson can fill it only from a JSON key named "isActive".
         * Otherwise it is a local column changed through setActive.
         */
        @ColumnInfo(name = "isActive")
        public boolean isActive;

        /**
         * A primitive, so it reads 0 when the JSON has no "priority" key.
         */
        @NonNull @ColumnInfo(name = "priority") @SerializedName("priority")
        public int priority;

        @Nullable @ColumnInfo(name = "defaultBool") @SerializedName("Default")
        public String defaultBool;

        public String getBgcolor() {
            return bgcolor;
        }

        public String getDefaultBool() {
            // A missing Default is treated as "N", so isActiveCuration falls back to the stored
            // isActive flag.
            return defaultBool == null ? "N" : defaultBool;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title == null ? "" : title;
        }

        public String getTitleImage() {
            return titleImage == null ? "" : titleImage;
        }

        @Nullable
        public String getTitleImageOff() {
            return titleImageOff == null ? "" : titleImageOff;
        }

        /**
         * The comparison is exact and case-sensitive. For example, Default "Y" with isActive false
         * returns true, while Default "y" or null returns isActive.
         */
        public boolean isActiveCuration() {
            if (getDefaultBool().equals("Y"))
                return true;
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setPriority(@Nullable int priority) {
            this.priority = priority;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
