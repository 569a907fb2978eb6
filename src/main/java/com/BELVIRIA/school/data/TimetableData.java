/*
 * Holds one timetable period as text: day, subject, start and end times, and room. Gson fills it
 * by the JSON names, and the constructor builds one directly; nothing checks or parses the values,
 * so time format and order are whatever the source gave.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * One period of the timetable.
 */
public class TimetableData {
    @SerializedName("day")
    private String day;
    @SerializedName("subject")
    private String subject;
    @SerializedName("time_from")
    private String timeFrom;
    @SerializedName("time_to")
    private String timeTo;
    @SerializedName("room_no")
    private String roomNo;

    public TimetableData(String day, String subject, String timeFrom, String timeTo, String roomNo) {
        this.day = day;
        this.subject = subject;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.roomNo = roomNo;
    }

    public String getDay() {
        return day;
    }

    public String getSubject() {
        return subject;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public String getRoomNo() {
        return roomNo;
    }
}
