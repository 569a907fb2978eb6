/*
 * Holds Gson's reading of a student_fee answer: current fees, balances carried over, route and
 * hostel fares and miscellaneous charges, each a list under its JSON key. A key absent from the
 * answer leaves its getter returning null, not an empty list.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The API's answer to a student's fee query.
 */
public class FeesModel {
    @SerializedName("student_fees")
    private List<StudentFee> studentFees;
    @SerializedName("student_fees_balance")
    private List<StudentFeeBalance> studentFeesBalance;
    @SerializedName("route_fees")
    private List<RouteFees> routeFees;
    @SerializedName("hostel_fees")
    private List<HostelFees> hostelFees;
    @SerializedName("miscellaneous_fees")
    private List<Miscellaneous> miscellaneousFees;

    public List<StudentFee> getStudentFees() {
        return studentFees;
    }

    public List<StudentFeeBalance> getStudentFeesBalance() {
        return studentFeesBalance;
    }

    public List<RouteFees> getRouteFees() {
        return routeFees;
    }

    public List<HostelFees> getHostelFees() {
        return hostelFees;
    }

    public List<Miscellaneous> getMiscellaneousFees() {
        return miscellaneousFees;
    }
}
