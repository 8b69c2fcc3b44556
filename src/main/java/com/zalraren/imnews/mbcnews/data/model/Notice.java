/*
 * Gson model for a list of notices. Each static NoticeInfo holds text, an image, a link, a link
 * type and curation text. A notice counts as valid when it has usable content or an image.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Notice {

    @SerializedName("Data")
    public List<NoticeInfo> datas;

    public List<NoticeInfo> getDatas() {
        return datas;
    }

    public static class NoticeInfo implements BaseModel {
        @SerializedName("Title")
        public String title;

        @SerializedName("Content")
        public String content;

        @SerializedName("Link")
        public String link;

        @SerializedName("Image")
        public String image;

        @SerializedName("LinkType")
        public String linkType;

        @SerializedName("CurationText")
        public String curationText;

        public String getContent() {
            return content;
        }

        public String getCurationText() {
            // Null curation text reads as "", so callers can use the result without a null check.
            return curationText == null ? "" : curationText;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }

        /**
         * A missing link type counts as an outside link. Otherwise the result is true only for an
         * exact, case-sensitive match with "Out Link", and any other value returns false.
         */
        public boolean isOutLink(){
            if (linkType == null)
                return true;
            return linkType.equals("Out Link");
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * With content null, the notice is valid only when the image is non-empty. With content
         * present and the image null, it is valid only when the content is non-empty. With both
         * present it is valid even if both are "". For example, content null with image "" calls
         * isInvalidate, while content "" with image "" calls isValidate.
         */
        @Override
        public void checkValidate(@NonNull ValidateDataCallback callback) {
            if (getContent() == null){
                if (getImage() == null){
                    callback.isInvalidate();
                } else {
                    if (getImage().isEmpty()){
                        callback.isInvalidate();
                    } else {
                        callback.isValidate();
                    }
                }
            } else {
                if (getImage() == null){
                    if (getContent() == null){
                        callback.isInvalidate();
                    } else {
                        if (getContent().isEmpty()){
                            callback.isInvalidate();
                        } else {
                            callback.isValidate();
                        }
                    }
                } else {
                    // Both fields are present here, so the notice is accepted without checking
                    // whether either one is empty.
                    callback.isValidate();
                }
            }
        }
    }
}
