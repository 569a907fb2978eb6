/*
 * Drives the student fees screen end to end under Robolectric, with a MockWebServer answering from
 * a JSON fixture that each test may edit before the screen requests it. open(studentSessionId)
 * starts the server, launches the activity with "21" as the second argument (the session id the
 * server's answers are checked against), and looks up the fees and balance lists. The no-argument
 * open also waits until both lists have adapters, meaning both answers have been applied. Rows are
 * read as text through FeesScreen.rows, or as views after layOut so their pay buttons can be
 * clicked, and extras reduces the Intent sent to PayActivity to five integers for comparison.
 * Every test must assign server, because tearDown shuts it down unconditionally.
 */
package com.BELVIRIA.school;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.adapters.StudentFeesBalanceAdapter;
import com.BELVIRIA.school.data.StudentFeeBalance;
import com.BELVIRIA.school.students.NewDashboard;
import com.BELVIRIA.school.students.StudentFeesActivity;
import com.BELVIRIA.school.utils.Constants;
import com.BELVIRIA.school.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fees screen's jobs, each through the real activity with MockWebServer as the school's API.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentFeesActivityTest {
    /**
     * Fixture the server answers from; it is rebuilt in setUp, so edits made by one test, such as
     * emptying student_fees or changing session_id, never leak into the next.
     */
    private JSONObject data;
    private MockWebServer server;
    private StudentFeesActivity activity;
    /**
     * fees is the main fee list and balance the previous-session balance list, both looked up once
     * the activity is open.
     */
    private RecyclerView fees, balance;

    @Before
    public void setUp() throws Exception {
        data = FeesScreen.fixture();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server each test started, so the next test's serve call does not collide with
        // it.
        server.shutdown();
    }

    private void open() throws Exception {
        open("101");
        // Waiting on both adapters is what makes the row reads below deterministic, since each
        // list only gets an adapter once its response has been handled.
        FeesScreen.waitFor(() -> fees.getAdapter() != null && balance.getAdapter() != null);
    }

    private void open(String studentSessionId) throws Exception {
        server = FeesScreen.serve(data);
        activity = FeesScreen.open(studentSessionId, "21");
        fees = activity.findViewById(R.id.fees_rv);
        balance = activity.findViewById(R.id.feesBalance_rv);
    }

    private View row(RecyclerView list, int position) {
        // A RecyclerView has no child views until it is measured and laid out, so getChildAt would
        // return null without this step.
        FeesScreen.layOut(list);
        return list.getChildAt(position);
    }

    /** Invoice number, deposit id, amount, fee type id and row id sent to PayActivity. */
    private static List<Integer> extras(Intent pay) {
        // Each missing extra reads as -1, so a wrong or absent key shows up as -1 in the compared
        // list rather than throwing.
        return Arrays.asList(pay.getIntExtra(Constants.StudentInvoiceNo, -1), pay.getIntExtra(Constants.studentDepositeFeeID, -1),
                pay.getIntExtra(Constants.sentToPayAmount, -1), pay.getIntExtra(Constants.sentToPayFeeGroupId, -1), pay.getIntExtra(Constants.sentToPayFeeMasterID, -1));
    }

    @Test
    public void feesLoadWithFaresAndChargesUnpaidFirst() throws Exception {
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.feePB).getVisibility());
        // Each row's pay text is amount plus fine minus discount minus paid, for example JULY:
        // 1000 + 50 - 100 - 0 = 950.
        assertEquals(Arrays.asList(
                "APRIL: amount 1000, fine 50, discount 0, paid 1000, Paid",
                "JUNE: amount 1300, fine 50, discount 0, paid 0, Pay ₹1350 now",
                "JULY: amount 1000, fine 50, discount 100, paid 0, Pay ₹950 now",
                "AUG: amount 1500, fine 50, discount 0, paid 0, Pay ₹1550 now",
                "SEP: amount 1500, fine 50, discount 0, paid 0, Pay ₹1550 now",
                "Exam Fee: amount 2200, fine 100, discount 0, paid 0, Pay ₹2200 now",
                "Library Fee: amount 300, fine 0, discount 0, paid 0, Pay ₹300 now",
                "OCT: amount 3000, fine 0, discount 0, paid 0, Pay ₹3000 now",
                "NOV: amount 3000, fine 0, discount 0, paid 0, Pay ₹3000 now",
                "DEC: amount 3200, fine 0, discount 0, paid 0, Pay ₹3200 now",
                "JAN: amount 3000, fine 0, discount 0, paid 0, Pay ₹3000 now",
                "FEB: amount 2500, fine 0, discount 0, paid 0, Pay ₹2500 now",
                "MARCH: amount 2500, fine 0, discount 0, paid 0, Pay ₹2500 now",
                "MAY: amount 1000, fine 50, discount 0, paid 1050, Paid",
                "Transport Card: amount 20, fine 20, discount 0, paid 420, Paid"), FeesScreen.rows(fees));
    }

    @Test
    public void onlyBalanceMasterEntriesAboveOneShow() throws Exception {
        open();
        assertEquals(View.VISIBLE, balance.getVisibility());
        // The balance entry owes 2500 - 1000 paid = 1500, and it is the only entry that passes the
        // filter named in the test.
        assertEquals(Arrays.asList("Previous Balance: amount 2500, fine 0, discount 0, paid 1000, Pay ₹1500 now"), FeesScreen.rows(balance));
    }

    @Test
    public void withoutPreviousBalancesTheScreenSaysSo() throws Exception {
        open("202");
        // Student session 202 has no balance entries, and the toast appears asynchronously after
        // the response, hence the wait before reading it.
        FeesScreen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No Previous Session Balance", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, balance.getVisibility());
        assertEquals(Arrays.asList("Sports Fee: amount 700, fine 0, discount 0, paid 0, Pay ₹700 now"), FeesScreen.rows(fees));
    }

    @Test
    public void withAnEmptyFeeListTheBalanceStillShows() throws Exception {
        // An empty student_fees array must still yield a fees adapter, because the no-argument
        // open waits on both adapters before continuing.
        data.getJSONObject("student_sessions").getJSONObject("101").put("student_fees", new JSONArray());
        open();
        assertEquals(0, fees.getAdapter().getItemCount());
        assertEquals(1, FeesScreen.rows(balance).size());
    }

    @Test
    public void payButtonsOpenPayActivityOrTellWhy() throws Exception {
        open();
        row(balance, 0).findViewById(R.id.btnPayNow).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // Expected extras are invoice 3, deposit id 216, amount 1500 (2500 owed minus 1000 paid),
        // fee group 116 and master row 31.
        assertEquals(Arrays.asList(3, 216, 1500, 116, 31), extras(pay));
        // Building PayActivity from the captured Intent checks that the receiving side reads the
        // same extras, through the first child of its content view.
        TextView shown = (TextView) ((ViewGroup) Robolectric.buildActivity(PayActivity.class, pay).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith("Amount: ₹1500\nInvoice No: 3"));

        row(fees, 1).findViewById(R.id.btnPayNow).performClick();
        pay = shadowOf(activity).getNextStartedActivity();
        // JUNE sits at position 1: its amount is 1300 + 50 fine = 1350, and it has no invoice yet,
        // hence 0.
        assertEquals(Arrays.asList(0, 203, 1350, 103, 3), extras(pay));

        // With online payment off, both pay buttons must answer without starting PayActivity: the
        // fee row shows a toast and the balance row starts nothing.
        Utility.setSharedPreference(activity, Constants.onlinePayment, "false");
        row(fees, 1).findViewById(R.id.btnPayNow).performClick();
        assertEquals("You can pay your fees in school", ShadowToast.getTextOfLatestToast());
        row(balance, 0).findViewById(R.id.btnPayNow).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Position 13 is MAY, already paid, so its button explains instead of opening payment.
        row(fees, 13).findViewById(R.id.btnPayNow).performClick();
        assertEquals("You Have Paid", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recycledBalanceRowsShowOnlyTheirOwnEntry() throws Exception {
        open();
        JSONArray entries = data.getJSONObject("student_sessions").getJSONObject("101").getJSONArray("student_fees_balance");
        // 950 paid with a fine of 50 leaves nothing of a balance of 1000 owed
        JSONObject paidUp = new JSONObject(entries.getJSONObject(0).toString()).put("amount", 1000);
        paidUp.getJSONArray("student_fees_balance_master").getJSONObject(0)
                .put("amount_detail", "{\"1\":{\"amount\":950,\"amount_discount\":\"0\",\"amount_fine\":50,\"inv_no\":4,\"date\":\"2020-04-20\"}}");
        // A fee with no fee group is in the months fee group (0) and gets its discount of 100
        JSONObject discounted = new JSONObject(entries.getJSONObject(0).toString());
        discounted.getJSONArray("student_fees_balance_master").getJSONObject(0).put("fee_groups_id", 0).put("assigned_discount", 100).put("amount_detail", "0");
        entries.put(paidUp).put(discounted);
        // Parsing through Gson gives the adapter the same model objects the screen builds,
        // including the two edited copies at positions 3 and 4.
        List<StudentFeeBalance> list = new Gson().fromJson(entries.toString(), new TypeToken<List<StudentFeeBalance>>() {}.getType());
        StudentFeesBalanceAdapter adapter = new StudentFeesBalanceAdapter(activity, list);
        // One holder is reused for every bind below, imitating recycling, so each bind must fully
        // overwrite what the previous entry set.
        StudentFeesBalanceAdapter.ViewHolder holder = adapter.createViewHolder(balance, 0);
        View row = holder.itemView;

        // Binding the payable entry 0 and then the paid-up entry 3 checks that the click handler
        // left by entry 0 does not survive; the click must start nothing.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 3);
        row.findViewById(R.id.btnPayNow).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        adapter.bindViewHolder(holder, 2); // not a Balance Master entry
        assertEquals(View.GONE, row.getVisibility());

        adapter.bindViewHolder(holder, 4);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.findViewById(R.id.btnPayNow).performClick();
        // The row displays the fee amount, and the payment sent should be that amount minus the
        // assigned discount of 100.
        int owed = Integer.parseInt(((TextView) row.findViewById(R.id.txtAmount)).getText().toString()) - 100;
        assertEquals(owed, extras(shadowOf(activity).getNextStartedActivity()).get(2).intValue());
    }

    @Test
    public void withoutAStoredSessionTheScreenReopensOnce() throws Exception {
        server = FeesScreen.serve(data);
        // The server's session arrives after the screen has closed to reopen: the closed screen shows no dialog
        StudentFeesActivity closed = FeesScreen.open("101", "");
        shadowOf(closed).getNextStartedActivity(); // its reopening, which this part doesn't follow
        // Polling the stored session id shows that the late response was still written to
        // preferences even though the screen had already finished.
        FeesScreen.waitFor(() -> "21".equals(Utility.getSharedPreferences(closed, Constants.sessionId)));
        assertNull(ShadowDialog.getLatestDialog());

        data.put("session_id", ""); // nor has the server one
        StudentFeesActivity first = FeesScreen.open("101", "");
        // With neither a stored nor a served session, the screen finishes and starts itself again;
        // the restarted copy must not restart a third time.
        assertTrue(first.isFinishing());
        StudentFeesActivity again = Robolectric.buildActivity(StudentFeesActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void newSessionAsksToLogInAgain() throws Exception {
        // A served session differing from the "21" the screen was opened with triggers the
        // log-in-again dialog.
        data.put("session_id", "22");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Your session has been updated. Please login again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FeesScreen.waitFor(activity::isFinishing);
        // Confirming the dialog clears the stored student session id to an empty string before
        // sending the user to Login.
        assertEquals("", Utility.getSharedPreferences(activity, Constants.studentSessionId));
        assertEquals(Login.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getFeesAndRefreshShowTheTypedStudentsFees() throws Exception {
        open();
        TextView typed = activity.findViewById(R.id.feesEt);
        typed.setText("202");
        RecyclerView.Adapter<?> before = fees.getAdapter();
        activity.findViewById(R.id.getFeesButton).performClick();
        // The adapter is replaced on each successful fetch, so a change of reference signals that
        // student 202's fees have arrived.
        FeesScreen.waitFor(() -> fees.getAdapter() != before);
        assertEquals(Arrays.asList("Sports Fee: amount 700, fine 0, discount 0, paid 0, Pay ₹700 now"), FeesScreen.rows(fees));

        typed.setText("101");
        RecyclerView.Adapter<?> sports = fees.getAdapter();
        activity.findViewById(R.id.refreshButton).performClick();
        FeesScreen.waitFor(() -> fees.getAdapter() != sports);
        List<String> rows = FeesScreen.rows(fees);
        // Refresh reloads student 101's fees, which is the student typed in feesEt, giving the
        // same 15 rows as the first load.
        assertEquals(15, rows.size());
        assertEquals("MAY: amount 1000, fine 50, discount 0, paid 1050, Paid", rows.get(1));
    }

    @Test
    public void backArrowClosesAndBackOpensTheDashboard() throws Exception {
        open(); // through the dashboard's button, which FeesScreen.open checks
        activity.findViewById(R.id.back_fee).performClick();
        assertTrue(activity.isFinishing());
        // After the back arrow has finished the activity, the system back action still starts
        // NewDashboard.
        activity.onBackPressed();
        assertEquals(NewDashboard.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
