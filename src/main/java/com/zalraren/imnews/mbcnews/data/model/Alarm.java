/*
 * Gson model for an alarm response. "Data" holds program info and a list of topics, and the
 * program holds a topic list of its own. Program title and content never read back as null, while
 * the lists and topic fields are returned exactly as parsed. A topic counts as valid only when its
 * topic name is non-empty.
 */
package com.zalraren.imnews.mbcnews.data.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Alarm {

    @SerializedName("Data")
    public AlarmInfo data;

    public AlarmInfo getData() {
        return data;
    }

    public class AlarmInfo {

        @SerializedName("Program")
        public ProgramInfo program;

        @SerializedName("List")
        public List<TopicInfo> alarmList;

        /**
         * No null substitution is done here, unlike ProgramInfo's text getters, so callers must
         * handle a null list.
         */
        public List<TopicInfo> getAlarmList() {
            return alarmList;
        }

        public ProgramInfo getProgram() {
            return program;
        }
    }

    public class ProgramInfo {
        @SerializedName("Content")
        public String content;

        @SerializedName("Title")
        public String title;

        @SerializedName("List")
        public List<TopicInfo> topicList;

        /**
         * Writes "" back into the field when it is null, so later direct reads of the field also
         * see "" instead of null.
         */
        public String getContent() {
            if (content == null)
                content = "";
            return content;
        }

        public String getTitle() {
            if (title == null)
                title = "";
            return title;
        }

        public List<TopicInfo> getTopicList() {
            return topicList;
        }
    }

    public class TopicInfo implements BaseModel {

        @SerializedName("Topic")
        public String topicName;

        @SerializedName("Title")
        public String topicTitle;

        @SerializedName("Content")
        public String topicContent;


        /**
         * Only the topic name is checked, and exactly one callback fires. For example, a null or
         * "" name calls isInvalidate, while "news" calls isValidate even if the title and content
         * are null.
         */
        @Override
        public void checkValidate(@NonNull ValidateDataCallback callback) {
            if (getTopicName() == null) {
                callback.isInvalidate();
            } else {
                if (getTopicName().isEmpty()) {
                    callback.isInvalidate();
                } else {
                    callback.isValidate();
                }
            }
        }

        public String getTopicName() {
            return topicName;
        }

        public String getTopicTitle() {
            return topicTitle;
        }

        public String getTopicContent() {
            return topicContent;
        }
    }
}
