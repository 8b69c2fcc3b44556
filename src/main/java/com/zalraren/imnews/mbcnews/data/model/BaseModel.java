/*
 * Contract for models that report whether their data is usable by calling isValidate or
 * isInvalidate instead of returning a value.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

public interface BaseModel {
    void checkValidate(@NonNull ValidateDataCallback callback);

    interface ValidateDataCallback {
        void isValidate();
        void isInvalidate();
    }
}
