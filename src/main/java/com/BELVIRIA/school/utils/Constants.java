/*
 * Names the keys that writers and readers must share: sessionId, studentSessionId and
 * onlinePayment are stored preference keys, and the four date keys match the fare JSON names. The
 * rest name extras for PayActivity, which reads sentToPayAmount and StudentInvoiceNo as ints that
 * default to 0.
 */
package com.BELVIRIA.school.utils;

/**
 * Keys of the stored preferences and of the extras sent to PayActivity.
 */
public class Constants {
    public static final String sessionId = "session_id";
    public static final String studentSessionId = "student_session_id";
    public static final String onlinePayment = "onlinePayment";
    public static final String transport_route_created_at = "transport_route_created_at";
    public static final String transport_route_deleted_at = "transport_route_deleted_at";
    public static final String hostel_rooms_created_at = "hostel_rooms_created_at";
    public static final String hostel_rooms_deleted_at = "hostel_rooms_deleted_at";
    public static final String StudentInvoiceNo = "StudentInvoiceNo";
    public static final String studentDepositeFeeID = "studentDepositeFeeID";
    public static final String sentToPayAmount = "sentToPayAmount";
    public static final String sentToPayFeeGroupId = "sentToPayFeeGroupId";
    public static final String sentToPayFeeMasterID = "sentToPayFeeMasterID";
}
