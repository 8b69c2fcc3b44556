/*
 * One flash-news item with a title and a link, built either by Gson or directly through the
 * constructor. It counts as valid only when the title is non-empty.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class FlashNews implements BaseModel {

    @SerializedName("Title")
    public String title;

    @SerializedName("Link")
    public String link;

    public FlashNews(String title, String link){
        this.title = title;
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The link is not checked here. For example, title "x" with a null link calls isValidate, so
     * callers of getLink must still handle null.
     */
    @Override
    public void checkValidate(@NonNull ValidateDataCallback callback) {
        if (title == null){
            callback.isInvalidate();
        } else {
            if (title.isEmpty()){
                callback.isInvalidate();
            } else {
                callback.isValidate();
            }

        }
    }
}
