/*
 * Opens call history from the menu tile against the test backend and checks what a row tap starts.
 * history() waits until the list view exists and has rows, so tests start from loaded data. A row
 * whose caller is a stored customer passes that Customer to CreateOrderActivity, and a row with no
 * record passes only the phone number to CreateCustomerActivity. A refresh with an empty user id
 * must still remove the loading fragment.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.CreateCustomerActivity;
import com.quaralia.halipratik.activities.CreateOrderActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J30 call history: home tile "callHistory", CallerHistory.aspx; a known caller's row opens a new order, an unknown one a new customer. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // Resets the backend store so each test sees the same three calls.
        backend.Backend.reset();
    }

    /** Menu → call history tile, with the rows loaded. */
    static MenuActivity history() {
        MenuActivity menu = Screens.menu();
        menu.findViewById(R.id.callHistory).performClick();
        // The list is null until the fragment's view is inflated, so the condition checks for null
        // before counting rows.
        TestSupport.await(() -> {
            LinearLayout rows = menu.findViewById(R.id.callHistoryList);
            return rows != null && rows.getChildCount() > 0;
        });
        return menu;
    }

    @Test
    public void knownCallerOpensANewOrderUnknownOneANewCustomer() {
        MenuActivity menu = history();
        LinearLayout rows = menu.findViewById(R.id.callHistoryList);
        assertEquals(3, rows.getChildCount());
        assertEquals("newest first", "Ayşe Yılmaz", ((TextView) rows.getChildAt(0).findViewById(R.id.nameView)).getText().toString());
        // An unknown caller shows the "Kayıt yok" label instead of a name.
        assertEquals("Kayıt yok", ((TextView) rows.getChildAt(1).findViewById(R.id.nameView)).getText().toString());

        rows.getChildAt(0).performClick();
        Customer customer = Common.gson.fromJson(Screens.started(menu, CreateOrderActivity.class).getStringExtra("customer"), Customer.class);
        // The started intent carries the whole customer record, so id, name and phone all come
        // from the backend row.
        assertEquals("201/Ayşe Yılmaz/05321234567", customer.customerid + "/" + customer.musadi + "/" + customer.telno);

        rows.getChildAt(1).performClick();
        // For an unknown caller only the number goes to the new-customer screen.
        assertEquals("05559998877", Screens.started(menu, CreateCustomerActivity.class).getStringExtra("phone"));
    }

    @Test
    public void refreshWithoutAUserIdStopsTheLoading() {
        MenuActivity menu = history();
        // Clearing the user id makes refresh skip its request; the loading fragment still has to
        // go away.
        Common.user.userid = "";
        menu.findViewById(R.id.refreshBtn).performClick();
        TestSupport.idle();
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("Loading"));
    }
}
