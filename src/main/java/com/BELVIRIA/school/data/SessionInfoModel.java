package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The API's answer to the session update query.
 */
public class SessionInfoModel {
    @SerializedName("session_info")
    private List<SessionInfo> sessionInfo;

    public List<SessionInfo> getSessionInfo() {
        return sessionInfo;
    }
}
