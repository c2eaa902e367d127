package com.ca.mdo.security;

import org.json.JSONObject;

/**
 * DTO to hold the Event data to be encrypted and event type
 *
 */
public class CaMDOEncrypterDTO {

    private JSONObject eventData;
    private String type;

    public JSONObject getEventData() {
        return eventData;
    }

    public String getType() {
        return type;
    }

    public void setEventData(JSONObject eventData) {
        this.eventData = eventData;
    }

    public void setType(String type) {
        this.type = type;
    }
}
