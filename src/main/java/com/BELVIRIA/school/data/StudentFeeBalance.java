/*
 * Holds one carried-over balance: its id, name and amount, and the StudentFee entries behind it,
 * which carry the same amount_detail payment text as current fees. If the answer lacks the list,
 * it reads as null.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A balance carried over from a previous session, with the fees behind it.
 */
public class StudentFeeBalance {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("amount")
    private int amount;
    @SerializedName("student_fees_balance_master")
    private List<StudentFee> studentFeesBalanceMaster;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAmount() {
        return amount;
    }

    public List<StudentFee> getStudentFeesBalanceMaster() {
        return studentFeesBalanceMaster;
    }
}
