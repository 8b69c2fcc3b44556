/*
 * Gson model for a list of match values under "Data". Validation checks only that the list exists
 * and has entries, not what the entries contain.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DetailUrl implements BaseModel {

    @SerializedName("Data")
    public List<MatchValue> data;

    public List<MatchValue> getData() {
        return data;
    }

    public class MatchValue {
        @SerializedName("MatchValue")
        public String value;

        public String getValue() {
            return value;
        }
    }

    /**
     * A null or empty list calls isInvalidate. A list with one entry whose value is null still
     * calls isValidate.
     */
    @Override
    public void checkValidate(@NonNull ValidateDataCallback callback) {
        if (data == null){
            callback.isInvalidate();
        } else {
            if (data.isEmpty()){
                callback.isInvalidate();
            } else {
                callback.isValidate();
            }
        }
    }
}
