/*
 * Opens the customer search tile against searchcustomer.aspx and drives its four modes (name,
 * phone, customer number, order number). search() resets the dialog and toast shadows, so a dialog
 * seen afterwards comes from this search; it returns null when input is refused before any
 * request. Otherwise it waits for the answer and returns the listed names in row order. It also
 * checks that the empty layout shows exactly when nothing is listed. setAndRead types without
 * searching, to see how many characters the field keeps in each mode.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.CustomerInformationContainerActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.Customer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J26 customer search: home tile "customers", the four search modes against searchcustomer.aspx. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchFragmentTest {
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        menu = Screens.menu();
        menu.findViewById(R.id.customers).performClick();
        // Idle lets the tile's fragment attach before tests look up its views.
        TestSupport.idle();
    }

    /** Picks the mode, types the value, searches and returns the names listed (null: a dialog refused it). */
    private List<String> search(int mode, String value) {
        menu.findViewById(mode).performClick();
        ((EditText) menu.findViewById(R.id.searchEdit)).setText(value);
        ShadowAlertDialog.reset();
        ShadowToast.reset();
        menu.findViewById(R.id.searchBtn).performClick();
        // Validation fails synchronously, so a dialog here means no request was sent.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) return null;
        View empty = menu.findViewById(R.id.customerEmptyLayout);
        // A toast or the visible empty layout marks that the search answered.
        TestSupport.await(() -> ShadowToast.shownToastCount() > 0 || empty.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        LinearLayout rows = menu.findViewById(R.id.customerListLayout);
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.customerNameView)).getText().toString());
        assertEquals(names.isEmpty() ? View.VISIBLE : View.GONE, menu.findViewById(R.id.customerEmptyLayout).getVisibility());
        return names;
    }

    @Test
    public void nameSearchListsTheCustomerAndOpensItsCard() {
        assertEquals(View.VISIBLE, menu.findViewById(R.id.customerSearchContain).getVisibility());
        assertEquals(List.of("Ayşe Yılmaz"), search(R.id.customerNameBtn, "YILMAZ"));
        LinearLayout rows = menu.findViewById(R.id.customerListLayout);
        // Rows show the customer number after the cstm_no label, here 1.
        assertEquals(menu.getString(R.string.cstm_no) + " 1", ((TextView) rows.getChildAt(0).findViewById(R.id.customerNoView)).getText().toString());
        rows.getChildAt(0).performClick();
        Customer shown = Common.gson.fromJson(Screens.started(menu, CustomerInformationContainerActivity.class).getStringExtra("customer"), Customer.class);
        assertEquals("201", shown.customerid);
        // The card receives every phone number of the customer, joined by a comma.
        assertEquals("05321234567,03124567890", shown.telno);
    }

    @Test
    public void searchModesKeepTheirLimits() {
        assertNull("empty value", search(R.id.customerNameBtn, ""));
        assertEquals("Boş bırakmayınız!", title());
        // Nine digits are refused with the "Yanlış giriş!" dialog; the ten-digit search below is
        // accepted.
        assertNull("9 digits", search(R.id.telNoBtn, "532123456"));
        assertEquals("Yanlış giriş!", title());
        assertEquals(List.of("Ayşe Yılmaz"), search(R.id.telNoBtn, "5321234567"));
        // Twelve digits are typed, but the field keeps 11, so 05439876543 is searched and finds
        // Mehmet Öztürk.
        assertEquals("phone field stops at 11", List.of("Mehmet Öztürk"), search(R.id.telNoBtn, "054398765439"));
        assertEquals(List.of("Mehmet Öztürk"), search(R.id.customerNoBtn, "2"));
        assertEquals("numbers stop at 6 digits", "123456", setAndRead(R.id.customerNoBtn, "1234567"));
        assertEquals("123456", setAndRead(R.id.orderNoBtn, "1234567"));
        // In name mode 40 characters are cut to 30.
        assertEquals(30, setAndRead(R.id.customerNameBtn, "x".repeat(40)).length());
        assertEquals(List.of("Şule Çelik"), search(R.id.orderNoBtn, "5003"));
        // Order 7001 exists, but belongs to another company, so the list is empty.
        assertEquals("other company's order", List.of(), search(R.id.orderNoBtn, "7001"));
    }

    private String setAndRead(int mode, String value) {
        menu.findViewById(mode).performClick();
        EditText edit = menu.findViewById(R.id.searchEdit);
        edit.setText(value);
        return edit.getText().toString();
    }

    private static String title() {
        // Returns the title of the latest AlertDialog, which the refused searches above raised.
        return String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
