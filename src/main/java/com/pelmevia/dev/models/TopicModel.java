/*
 * Holds a topic text, its period ID and the topic's JSON object, with a selection flag that starts
 * false. Every field is public and also has a getter and setter.
 */
package com.pelmevia.dev.models;

import org.json.JSONObject;

public class TopicModel {
    public String topic, periodID;
    public JSONObject topicObj;
    public boolean IsSelected;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPeriodID() {
        return periodID;
    }

    public void setPeriodID(String perriodID) {
        this.periodID = perriodID;
    }

    public JSONObject getTopicObj() {
        return topicObj;
    }

    public void setTopicObj(JSONObject topicObj) {
        this.topicObj = topicObj;
    }

    public boolean getIsSelected() {
        return IsSelected;
    }

    public void setIsSelected(boolean selected) {
        IsSelected = selected;
    }
}
