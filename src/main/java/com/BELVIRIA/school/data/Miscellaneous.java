package com.BELVIRIA.school.data;

import com.google.gson.annotations.SerializedName;

/**
 * Miscellaneous charges: up to four amounts and, for each, the months it applies to, both '='-separated.
 */
public class Miscellaneous {
    @SerializedName("concatenated_miscellaneous_fees")
    private String concatenatedMiscellaneousFees;
    @SerializedName("concatenated_miscellaneous_months")
    private String concatenatedMiscellaneousMonths;

    public String getConcatenatedMiscellaneousFees() {
        return concatenatedMiscellaneousFees;
    }

    public String getConcatenatedMiscellaneousMonths() {
        return concatenatedMiscellaneousMonths;
    }
}
