/*
 * Carries one fee as the student_fee answer gives it, plus figures the app works out for it. Gson
 * fills the fields that have JSON names, and monthsFeeGroupId and miscellaneous are set from
 * outside. StudentFeesAdapter writes paid, fined, paidAmount and deductedAmount while binding, so
 * these hold defaults until then. Of the API fields, only amount can be changed afterward.
 */
package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * One fee of a student. amount_detail is JSON text of the payments made ({"1": {amount,
 * amount_discount, amount_fine, inv_no, date}, ...}), or "0". The fields without a JSON name are
 * worked out by the app; miscellaneous stands at 1 until miscellaneous charges are added.
 */
public class StudentFee {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("code")
    private String code;
    @SerializedName("amount")
    private int amount;
    @SerializedName("fine_amount")
    private int fineAmount;
    @SerializedName("due_date")
    private String dueDate;
    @SerializedName("fee_groups_id")
    private int feeGroupsId;
    @SerializedName("fee_groups_feetype_id")
    private int feeGroupsFeeTypeId;
    /**
     * The JSON key keeps the API's spelling "deposite"; a different name here would leave the
     * field at 0.
     */
    @SerializedName("student_fees_deposite_id")
    private int studentFeesDepositId;
    /**
     * Shown as a monthly fee's discount while its payments record none, and taken off its balance
     * when they record neither a discount nor a fine.
     */
    @SerializedName("assigned_discount")
    private int assigned_discount;
    @SerializedName("amount_detail")
    private String amountDetail;
    /**
     * Stays 0 until set; the adapter treats the fee as monthly only when this equals feeGroupsId.
     */
    private int monthsFeeGroupId;
    /**
     * The adapter adds this to an unpaid monthly fee and takes 1 off again when no charges were
     * added, so the default of 1 nets to nothing.
     */
    private int miscellaneous = 1;
    private boolean paid;
    private boolean fined;
    private int paidAmount;
    /**
     * Holds the sum of payment amounts plus their fines, while paidAmount holds the amounts alone:
     * a payment of 1000 with a fine of 50 gives 1050 and 1000.
     */
    private int deductedAmount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getFineAmount() {
        return fineAmount;
    }

    public String getDueDate() {
        return dueDate;
    }

    public int getFeeGroupsId() {
        return feeGroupsId;
    }

    public int getFeeGroupsFeeTypeId() {
        return feeGroupsFeeTypeId;
    }

    public int getStudentFeesDepositId() {
        return studentFeesDepositId;
    }

    public int getAssigned_discount() {
        return assigned_discount;
    }

    public String getAmountDetail() {
        return amountDetail;
    }

    public int getMonthsFeeGroupId() {
        return monthsFeeGroupId;
    }

    public void setMonthsFeeGroupId(int monthsFeeGroupId) {
        this.monthsFeeGroupId = monthsFeeGroupId;
    }

    public int getMiscellaneous() {
        return miscellaneous;
    }

    public void setMiscellaneous(int miscellaneous) {
        this.miscellaneous = miscellaneous;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setFined(boolean fined) {
        this.fined = fined;
    }

    public int getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(int paidAmount) {
        this.paidAmount = paidAmount;
    }

    public int getDeductedAmount() {
        return deductedAmount;
    }

    public void setDeductedAmount(int deductedAmount) {
        this.deductedAmount = deductedAmount;
    }
}
