/*
 * Holds one hostel fare as Gson reads it: fare_amount and the room's created and deleted dates,
 * kept as the answer's raw text with no parsing or checking here.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * A hostel room fare, charged each month from its start date.
 */
public class HostelFees {
    @SerializedName("fare_amount")
    private int fareAmount;
    @SerializedName("hostel_rooms_created_at")
    private String hostelCreate;
    @SerializedName("hostel_rooms_deleted_at")
    private String hostelDelete;

    public int getFareAmount() {
        return fareAmount;
    }

    public String getHostelCreate() {
        return hostelCreate;
    }

    public String getHostelDelete() {
        return hostelDelete;
    }
}
