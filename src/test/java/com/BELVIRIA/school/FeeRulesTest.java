/*
 * Checks single fee rules by editing one student's fixture before the screen loads it, then
 * comparing rows as text. setUp reads a fresh copy of the fixture for each test and keeps student
 * session 101 at hand. A test edits that object and then calls rows(), which serves the edited
 * data, opens the screen and waits for both lists. Edits made after rows() reach nothing, and
 * every test must call rows(), since tearDown shuts down the server that rows() starts.
 */
package com.BELVIRIA.school;

import androidx.recyclerview.widget.RecyclerView;

import com.BELVIRIA.school.students.StudentFeesActivity;

import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * The rules the fee rows rest on, each through the fees screen with the fixture changed to reach
 * another branch than the screen's own test does.
 */
@RunWith(RobolectricTestRunner.class)
public class FeeRulesTest {
    private JSONObject data, student;
    private MockWebServer server;
    private StudentFeesActivity activity;

    @Before
    public void setUp() throws Exception {
        data = FeesScreen.fixture();
        student = data.getJSONObject("student_sessions").getJSONObject("101");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Starts a new server and points the app at it through api.base.url, so it runs once per test;
     * it waits up to 10 seconds for both adapters to be set.
     */
    private List<String> rows() throws Exception {
        server = FeesScreen.serve(data);
        activity = FeesScreen.open("101", "21");
        RecyclerView fees = activity.findViewById(R.id.fees_rv);
        RecyclerView balance = activity.findViewById(R.id.feesBalance_rv);
        FeesScreen.waitFor(() -> fees.getAdapter() != null && balance.getAdapter() != null);
        return FeesScreen.rows(fees);
    }

    /**
     * Returns the first row whose text starts with the month and a colon, or null, which then
     * fails the assertion with null as the actual value.
     */
    private String row(List<String> rows, String month) {
        return rows.stream().filter(row -> row.startsWith(month + ":")).findFirst().orElse(null);
    }

    @Test
    public void withoutTwelveEntriesNoGroupIsMonthly() throws Exception {
        // With index 11 gone the list has fewer than twelve entries, and by the name no group is
        // monthly, so each row shows its balance as the amount, matching the pay sum.
        student.getJSONArray("student_fees").remove(11);
        List<String> rows = rows();
        // No fares, no miscellaneous charge and no discount: the rules for other fees apply
        assertEquals("AUG: amount 1100, fine 50, discount 0, paid 0, Pay ₹1100 now", row(rows, "AUG"));
        assertEquals("JUNE: amount 1100, fine 50, discount 0, paid 0, Pay ₹1100 now", row(rows, "JUNE"));
        assertEquals("JULY: amount 1100, fine 50, discount 0, paid 0, Pay ₹1100 now", row(rows, "JULY"));
    }

    @Test
    public void hostelFareStopsAfterItsDeletedMonth() throws Exception {
        student.getJSONArray("hostel_fees").getJSONObject(0).put("hostel_rooms_deleted_at", "2100-01-20");
        List<String> rows = rows();
        // The January 2100 deleted date keeps the hostel fare on the January row, and by the name
        // off February, whose row is 2000 lower.
        assertEquals("JAN: amount 3000, fine 0, discount 0, paid 0, Pay ₹3000 now", row(rows, "JAN"));
        assertEquals("FEB: amount 1000, fine 0, discount 0, paid 0, Pay ₹1000 now", row(rows, "FEB"));
    }

    @Test
    public void zeroDatesAddAndRemoveNoFare() throws Exception {
        JSONObject route = student.getJSONArray("route_fees").getJSONObject(0);
        // Both dates of the route and the hostel fare are 0000-00-00; by the name, neither fare
        // then enters any month.
        route.put("transport_route_created_at", "0000-00-00").put("transport_route_deleted_at", "0000-00-00");
        JSONObject hostel = student.getJSONArray("hostel_fees").getJSONObject(0);
        hostel.put("hostel_rooms_created_at", "0000-00-00").put("hostel_rooms_deleted_at", "0000-00-00");
        List<String> rows = rows();
        assertEquals("AUG: amount 1000, fine 50, discount 0, paid 0, Pay ₹1050 now", row(rows, "AUG"));
        assertEquals("NOV: amount 1000, fine 0, discount 0, paid 0, Pay ₹1000 now", row(rows, "NOV"));
    }

    @Test
    public void withoutMiscellaneousChargesTheOneIsTakenOff() throws Exception {
        student.remove("miscellaneous_fees");
        List<String> rows = rows();
        // With no miscellaneous charges, the 1 of a monthly fee comes off both the shown amount
        // and the pay sum, so JUNE pays its 1000 plus the 50 fine.
        assertEquals("JUNE: amount 1000, fine 50, discount 0, paid 0, Pay ₹1050 now", row(rows, "JUNE"));
        assertEquals("DEC: amount 3000, fine 0, discount 0, paid 0, Pay ₹3000 now", row(rows, "DEC"));
    }

    @Test
    public void latestPaymentIsTheHighestNumericKey() throws Exception {
        JSONArray fees = student.getJSONArray("student_fees");
        // Paid in full: after the due date under key 9 (with an unreadable discount, taken as 0),
        // then on time under key 10, which as the highest key gives the latest payment
        fees.getJSONObject(12).put("amount_detail", "{\"9\":{\"amount\":1500,\"amount_discount\":\"x\",\"amount_fine\":0,\"inv_no\":21,\"date\":\"2020-10-15\"},"
                + "\"10\":{\"amount\":500,\"amount_discount\":\"0\",\"amount_fine\":0,\"inv_no\":22,\"date\":\"2020-09-20\"}}");
        // The two amounts sum to the 2000 fee, and key 10 supplies the date compared with the due
        // date, so the row reads Paid; no fine was recorded, so the fine column shows the fee's
        // own 100.
        assertEquals("Exam Fee: amount 2000, fine 100, discount 0, paid 2000, Paid", row(rows(), "Exam Fee"));
    }

    @Test
    public void paymentsWithoutANumericKeyHaveNoDate() throws Exception {
        String payment = "{\"first\":{\"amount\":%d,\"amount_discount\":\"0\",\"amount_fine\":0,\"inv_no\":%d,\"date\":\"2020-10-15\"}}";
        // The key "first" is not numeric, so its date is never read; the balance entry gets the
        // same shape with 1000 paid.
        student.getJSONArray("student_fees").getJSONObject(12).put("amount_detail", String.format(payment, 2000, 21));
        student.getJSONArray("student_fees_balance").getJSONObject(0).getJSONArray("student_fees_balance_master").getJSONObject(0)
                .put("amount_detail", String.format(payment, 1000, 3));
        // With no date the payments count as made on time
        assertEquals("Exam Fee: amount 2000, fine 100, discount 0, paid 2000, Paid", row(rows(), "Exam Fee"));
        // The carried-over row keeps its amount of 2500 and asks for the 1500 left after 1000 was
        // paid.
        assertEquals(Arrays.asList("Previous Balance: amount 2500, fine 0, discount 0, paid 1000, Pay ₹1500 now"), FeesScreen.rows(activity.findViewById(R.id.feesBalance_rv)));
    }
}
