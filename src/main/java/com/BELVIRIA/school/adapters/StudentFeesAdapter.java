/*
 * Renders one of a student's fees in a fees_rv_item row: the month or fee type, the amount, fine,
 * discount and paid amount, and the balance still owed, worked out by the same rules that
 * StudentFeesActivity.getCalculationList uses to put unpaid fees first. The totals of the fee's
 * JSON amount detail are written back into the StudentFee (paid flag, paid and deducted amounts).
 * The Pay button sends the balance on to PayActivity, as StudentFeesBalanceAdapter's does.
 */
package com.BELVIRIA.school.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.R;
import com.BELVIRIA.school.data.StudentFee;
import com.BELVIRIA.school.utils.Constants;
import com.BELVIRIA.school.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds each StudentFee to a row and, while binding, writes the paid flag, paid amount, deducted
 * amount and fined flag back into that StudentFee.
 */
public class StudentFeesAdapter extends RecyclerView.Adapter<StudentFeesAdapter.ViewHolder> {

    public interface OnPayNowClickListener {
        void onPayNowClick(StudentFee studentFee);
    }

    private List<StudentFee> studentFees;
    private Context context;
    /**
     * Whether miscellaneous charges were added to the fees. Without them a monthly fee still
     * carries the 1 its miscellaneous stands at, and the rules take it off again.
     */
    private boolean miscellaneousAdded;

    /**
     * Keeps the caller's list itself; getItemCount and onBindViewHolder read it on every call, so
     * changes to it need the usual adapter notification.
     */
    public StudentFeesAdapter(Context context, List<StudentFee> studentFees, boolean miscellaneousAdded) {
        this.context = context;
        this.studentFees = studentFees;
        this.miscellaneousAdded = miscellaneousAdded;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fees_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StudentFee studentFee = studentFees.get(position);
        // A fee counts as monthly only when the monthsFeeGroupId set on it from outside equals its
        // own group id; left unset, that value is 0 and matches only a group id of 0.
        boolean monthly = studentFee.getMonthsFeeGroupId() == studentFee.getFeeGroupsId();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        int fine = studentFee.getFineAmount();
        int finalAmount = studentFee.getAmount();
        int setAmount = finalAmount;
        // isPaid here is the flag an earlier bind of this fee left (false before any), since
        // setPaid runs further down. Example: amount 1000 with miscellaneous 1 and no charges
        // added gives finalAmount 1001 and a shown amount of 1000.
        if (!studentFee.isPaid() && monthly) {
            finalAmount = finalAmount + studentFee.getMiscellaneous();
            setAmount = miscellaneousAdded ? finalAmount : finalAmount - 1;
        }
        int totalPaidAmount = 0, totalFineAmount = 0, totalDiscountAmount = 0, invoiceNo = 0;
        Date paidDate = null;
        try {
            String amountDetail = studentFee.getAmountDetail();
            // Null or empty detail marks the fee unpaid but keeps the paid and deducted amounts
            // from any earlier bind; "0" means no payments and changes none of these fields.
            if (amountDetail == null || amountDetail.isEmpty()) {
                studentFee.setPaid(false);
            } else if (!"0".equals(amountDetail)) {
                JSONObject amountDetailJson = new JSONObject(amountDetail);
                int totalDeductAmount = 0, maxKey = -1;
                // Each payment entry adds its amount to the paid total, amount plus fine to the
                // deducted total, and its fine and discount to their own totals; invoiceNo ends as
                // the inv_no of the last entry the iteration reaches.
                for (Iterator<String> it = amountDetailJson.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject item = amountDetailJson.getJSONObject(key);
                    int amountDiscount;
                    try {
                        // amount_discount arrives as text; anything unreadable, such as "x",
                        // counts as no discount.
                        amountDiscount = Integer.parseInt(item.getString("amount_discount"));
                    } catch (NumberFormatException e) {
                        amountDiscount = 0;
                    }
                    invoiceNo = item.getInt("inv_no");
                    int amountFine = item.getInt("amount_fine");
                    totalPaidAmount += item.getInt("amount");
                    totalDeductAmount += item.getInt("amount") + amountFine;
                    totalFineAmount += amountFine;
                    totalDiscountAmount += amountDiscount;
                    if (amountFine > 0) studentFee.setFined(true);
                    try {
                        // Keys compare as numbers, so "10" beats "9"; when no key is numeric,
                        // maxKey stays -1 and the fee has no payment date.
                        maxKey = Math.max(maxKey, Integer.parseInt(key));
                    } catch (NumberFormatException e) {
                        // Non-numeric keys carry no payment date
                    }
                }
                // The entry with the highest numeric key holds the latest payment date
                if (maxKey != -1) {
                    paidDate = dateFormat.parse(amountDetailJson.getJSONObject(String.valueOf(maxKey)).getString("date"));
                }
                // Only the summed amounts decide paid: 1500 and 500 against an amount of 2000 is
                // paid, whatever fines or discounts came with them.
                studentFee.setPaid(totalPaidAmount == studentFee.getAmount());
                studentFee.setPaidAmount(totalPaidAmount);
                studentFee.setDeductedAmount(totalDeductAmount);
            }
            // The due date must parse as yyyy-MM-dd even when there are no payments; a failure
            // ends at the rethrow below.
            Date feeDueDate = dateFormat.parse(studentFee.getDueDate());
            // The fine counts when the latest payment came after the due date, or nothing is
            // paid and the due date has passed; it is dropped when nothing is paid and not yet due.
            // A payment with no date counts as timely.
            boolean paid = studentFee.getPaidAmount() > 0;
            int setFineAmount = 0;
            if (paid ? paidDate != null && feeDueDate.before(paidDate) : feeDueDate.before(new Date())) {
                finalAmount = finalAmount + fine;
                // Fines recorded in the payments take precedence over the fee's own fine_amount.
                setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
            } else if (!paid) {
                // Zeroing the fine here keeps it out of the balances and the fine column below.
                fine = 0;
            }
            int setDiscountAmount = 0;
            if (monthly) {
                // The assigned discount shows only while the payments record none; other fees get
                // the recorded total further down.
                setDiscountAmount = studentFee.getAssigned_discount() != 0 && totalDiscountAmount <= 0 ? studentFee.getAssigned_discount() : totalDiscountAmount;
            }
            // Stays 0, and the button then reads Paid, unless the balance below is positive and
            // differs from the fine.
            int setPayAmount = 0;
            // Fully paid means the paid amounts equal finalAmount, which already holds any fine
            // that applies; the fee's own fine then shows when none was recorded, even for a
            // payment made on time.
            if (studentFee.getPaidAmount() == finalAmount) {
                setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                setDiscountAmount = totalDiscountAmount;
            } else {
                int balance;
                if (!monthly) {
                    setDiscountAmount = totalDiscountAmount;
                    // Example: amount 1000 with fine 50, overdue and unpaid, gives finalAmount
                    // 1050 and balance 1050 - 0 - 0 + 50 = 1100, which also becomes the shown
                    // amount.
                    balance = finalAmount - studentFee.getDeductedAmount() - totalDiscountAmount + fine;
                    setAmount = balance;
                } else if (totalDiscountAmount == 0 && totalFineAmount == 0) {
                    // Example: amount 1000, fine 50, overdue and unpaid, with miscellaneous 1 not
                    // added: 1051 - 0 - 0 - 1 = 1050 to pay.
                    balance = finalAmount - studentFee.getDeductedAmount() - studentFee.getAssigned_discount() - (miscellaneousAdded ? 0 : 1);
                } else {
                    // When discounts or fines were recorded, the fine comes off only if some fine
                    // was recorded.
                    balance = finalAmount - totalPaidAmount - totalDiscountAmount - (totalFineAmount == 0 ? 0 : fine);
                }
                // A balance that is only the fine counts as paid
                if (balance > 0 && balance != fine) {
                    setPayAmount = balance;
                    setFineAmount = totalFineAmount == 0 ? fine : totalFineAmount;
                }
            }
            // A fee of zero shows no fine.
            if (finalAmount == 0) {
                setFineAmount = 0;
            }
            holder.txtMonth.setText(studentFee.getType());
            holder.txtAmount.setText(String.valueOf(setAmount));
            holder.txtAmountFine.setText(String.valueOf(setFineAmount));
            holder.txtAmountDiscount.setText(String.valueOf(setDiscountAmount));
            // The paid column adds the recorded fines to the summed payment amounts.
            holder.txtAmountPaid.setText(String.valueOf(studentFee.getPaidAmount() + totalFineAmount));
            holder.txtAmountTotal.setText(String.valueOf(setPayAmount));
            if (setPayAmount > 0) {
                holder.btnPayNow.setText("Pay \u20B9" + setPayAmount + " now");
                int payAmount = setPayAmount, finalInvoiceNo = invoiceNo;
                holder.btnPayNow.setOnClickListener(view -> {
                    // Any stored onlinePayment value other than the exact text "false", an unset
                    // key included, goes on to pay; only "false" shows the pay-at-school message.
                    if (!Utility.getSharedPreferences(context, Constants.onlinePayment).equals("false")) {
                        StudentFeesBalanceAdapter.sendToPay(context, finalInvoiceNo, studentFee.getStudentFeesDepositId(), payAmount, studentFee.getFeeGroupsFeeTypeId(), studentFee.getId());
                    } else {
                        Toast.makeText(context, "You can pay your fees in school", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                holder.btnPayNow.setText("Paid");
                holder.btnPayNow.setOnClickListener(view -> Toast.makeText(context, "You Have Paid", Toast.LENGTH_SHORT).show());
            }
        } catch (JSONException | ParseException e) {
            // A malformed amount_detail, a payment without one of the keys read above, or an
            // unparsable date throws out of the bind unchecked instead of showing a row.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getItemCount() {
        return studentFees.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtMonth, txtAmount, txtAmountFine, txtAmountDiscount, txtAmountPaid, txtAmountTotal, btnPayNow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtMonth = itemView.findViewById(R.id.txtMonth);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            txtAmountFine = itemView.findViewById(R.id.txtAmountFine);
            txtAmountDiscount = itemView.findViewById(R.id.txtAmountDiscount);
            txtAmountPaid = itemView.findViewById(R.id.txtAmountPaid);
            txtAmountTotal = itemView.findViewById(R.id.txtAmountTotal);
            btnPayNow = itemView.findViewById(R.id.btnPayNow);
        }
    }
}
