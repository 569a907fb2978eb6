/*
 * Holds the update_session text from a session_update answer, as Gson reads it, unparsed.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * The school's current session.
 */
public class SessionInfo {
    @SerializedName("update_session")
    private String updateSession;

    public String getUpdateSession() {
        return updateSession;
    }
}
