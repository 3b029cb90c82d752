/*
 * Walks the call-history path into order creation: the menu's call list opens CreateOrderActivity,
 * whose terminal spinner, note counter and date buttons are driven before saving. The first test
 * then follows the save confirmation into OrderDetailContainerActivity and checks the stored order
 * in backend.Backend field by field. The second test rebuilds the screen from a hand-made Intent,
 * checking that it closes without a customer and that its terminal request is not repeated after a
 * failure or an empty list. Timing rests on TestSupport.await and TestSupport.idle, because the
 * Retrofit answers arrive off the main looper.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.helpers.TinyDB;
import com.quaralia.halipratik.service.ApiUtils;
import com.quaralia.halipratik.service.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** J22 create an order for a caller (call history → CreateOrderActivity → neworder.aspx → the new order's pick-up page). */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {
    @Test
    public void terminalDatesNoteThenTheNewOrderOpens() throws Exception {
        // OrderScreens.tile opens the menu on the call-history tile; the list fills from a network
        // answer, so the await holds the click until at least one row exists.
        MenuActivity menu = OrderScreens.tile(R.id.callHistory);
        LinearLayout calls = menu.findViewById(R.id.callHistoryList);
        TestSupport.await(() -> calls.getChildCount() > 0);
        calls.getChildAt(0).performClick();                               // Ayşe Yılmaz called today
        CreateOrderActivity create = OrderScreens.follow(menu, CreateOrderActivity.class);
        Spinner terminals = create.findViewById(R.id.terminalsSpin);
        // A count of 2 means the terminal list has arrived. The first entry is preselected, and
        // the same list is cached through TinyDB under "terminalObject".
        TestSupport.await(() -> terminals.getCount() == 2);
        assertEquals("101", terminals.getSelectedItem());
        assertEquals(List.of("101", "102"), new TinyDB(create).getListString("terminalObject"));
        // Index 1 is "102", which the saved order's "terminal" must match further down; idle lets
        // the spinner's selection callback run first.
        terminals.setSelection(1);
        TestSupport.idle();

        ((EditText) create.findViewById(R.id.commentEdit)).setText("Kapıda ödeme");
        // "Kapıda ödeme" is 6 + 1 + 5 = 12 characters, so the counter reads 12 against a limit of
        // 200.
        assertEquals("12/200", ((TextView) create.findViewById(R.id.commentInputCountView)).getText().toString());
        Calendar day = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1, and nothing is zero-padded, so the fifth
        // day of the third month reads "5.3." followed by the year.
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "." + (day.get(Calendar.MONTH) + 1) + "." + day.get(Calendar.YEAR),
                ((Button) create.findViewById(R.id.receiverDateBtn)).getText().toString());
        create.findViewById(R.id.deliveryDateBtn).performClick();
        // Moves the same Calendar two days ahead; it is picked in the dialog and later formatted
        // as the expected "teslim" value.
        day.add(Calendar.DAY_OF_MONTH, 2);
        // The latest dialog is the picker opened by the delivery button; updateDate followed by
        // the positive button stands for a user choosing that day.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // Saving brings up a confirmation; only its positive answer leads on to the new order's
        // screen.
        create.findViewById(R.id.saveBtn).performClick();
        OrderScreens.tap(OrderScreens.alert(), DialogInterface.BUTTON_POSITIVE);   // Evet, to the order
        OrderDetailContainerActivity container = OrderScreens.follow(create, OrderDetailContainerActivity.class);
        // The "orderId" extra is the key for looking the new order up in the backend data.
        String orderId = container.getIntent().getStringExtra("orderId");
        Map<String, Object> order = OrderScreens.order(orderId);
        assertEquals("201", order.get("customerid"));
        assertEquals("102", order.get("terminal"));
        assertEquals(1, OrderScreens.status(orderId));
        assertEquals("Kapıda ödeme", order.get("note"));
        // The stored date is zero-padded dd.MM.yyyy, unlike the button text; Locale.ROOT keeps the
        // formatted digits independent of the device locale.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(day.getTime()), order.get("teslim"));
        assertEquals("Ayşe Yılmaz", ((TextView) container.findViewById(R.id.nameVies)).getText().toString());
        assertTrue(create.isFinishing());
    }

    /** Without its customer the screen goes back; restored, it reads its user back; the terminal list is asked for once when it fails or comes back empty. */
    @Test
    @SuppressWarnings("unchecked")
    public void noCustomerGoesBackAndTerminalsAreAskedOnce() throws Exception {
        // Starts the backend and restores its seed data, because the loop below changes it.
        TestSupport.backend();
        backend.Backend.reset();
        MenuActivity menu = Screens.menu();
        // Only a phone extra is given, so the activity has no customer and must finish during
        // setup.
        Intent screen = new Intent(menu, CreateOrderActivity.class).putExtra("phone", "05321234567");
        assertTrue(Robolectric.buildActivity(CreateOrderActivity.class, screen).setup().get().isFinishing());
        // With a customer JSON added, the same Intent lets the next builds stay open and request
        // their terminals.
        screen.putExtra("customer", "{\"customerid\":\"201\",\"musadi\":\"Ayşe Yılmaz\"}");
        // The dispatcher of the shared Retrofit client counts in-flight requests; it is how "asked
        // once" is measured.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient(ApiUtils.BASE_URL).callFactory()).dispatcher();
        Common.user = null;                                               // the process was restored on this screen
        backend.Backend.fail("/supplier/design/android/poslist2.aspx", 200);       // not JSON: onFailure
        // Two passes: the first with a terminal list that fails to parse, the second with a user
        // whose terminal list is empty.
        for (int i = 0; i < 2; i++) {
            Robolectric.buildActivity(CreateOrderActivity.class, screen).setup();
            // Waits for the first request to end, then sleeps and idles so any follow-up request
            // queued from its callback would already be running; a count still at zero means no
            // second request was made.
            TestSupport.await(() -> calls.runningCallsCount() == 0);
            Thread.sleep(300);
            TestSupport.idle();
            assertEquals("asked once", 0, calls.runningCallsCount());
            // Reset removes the failure; the next statement empties the first user's terminals for
            // the second pass.
            backend.Backend.reset();
            ((List<Map<String, Object>>) backend.Backend.data().get("users")).get(0).put("terminals", List.of());   // ahmet has none
        }
    }
}
