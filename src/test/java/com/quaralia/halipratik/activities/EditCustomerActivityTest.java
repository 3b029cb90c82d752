/*
 * Drives EditCustomerActivity from the customer card's edit button. The first test checks the
 * saved district and quarter preselection and edits the phone list (length check, duplicate check,
 * delete). It then changes the city and quarter through the address chain, saves, and reads the
 * stored customer back from backend.Backend. The second test restores the screen with no user in
 * memory and fails the district and then the quarter list, waiting each time for the loading
 * indicator to close. setUp switches Robolectric to real spinner selection and tearDown switches
 * it back.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J29 edit a customer: customer card → edit button, phones and address chain → CustomerUpdate.aspx. */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        // Robolectric's spinners also call the listener from setSelection(int) at once, so each
        // selection would load its list twice; this keeps the device's one call at layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clears the property so later tests get Robolectric's default spinner behaviour again.
     */
    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Each phone row nests a group whose first child is another group; that group's first child
     * holds the number text.
     */
    private static String phoneOfRow(LinearLayout phones, int row) {
        return ((TextView) ((ViewGroup) ((ViewGroup) phones.getChildAt(row)).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void phonesAndAddressAreChangedAndSaved() {
        CustomerInformationContainerActivity card = CustomerInformationContainerActivityTest.card("Ayşe");
        card.findViewById(R.id.editCustomerBtn).performClick();
        EditCustomerActivity screen = Screens.next(card, EditCustomerActivity.class);
        AutoCompleteTextView quarter = screen.findViewById(R.id.neighborhoodAuto);
        // The quarter field is filled only after the city, district and quarter lists have loaded
        // in turn.
        TestSupport.await(() -> quarter.getText().length() > 0);
        assertEquals("saved quarter preselected", "Kızılay", quarter.getText().toString());
        assertEquals("Çankaya", ((Spinner) screen.findViewById(R.id.districtSpin)).getSelectedItem());

        LinearLayout phones = screen.findViewById(R.id.phoneList);
        assertEquals("03124567890", phoneOfRow(phones, 0));
        EditText phone = screen.findViewById(R.id.phoneNumberEdit);
        // "0555999887" has 10 digits, so adding it is refused with the phone_number_not_11_short
        // toast.
        phone.setText("0555999887");
        screen.findViewById(R.id.addPhoneBtn).performClick();
        assertEquals(screen.getString(R.string.phone_number_not_11_short), ShadowToast.getTextOfLatestToast());
        // The same 11-digit number is added twice. The list goes from 2 rows to 3, not 4, and the
        // new number goes to row 0.
        for (int i = 0; i < 2; i++) {
            phone.setText("05559998877");
            screen.findViewById(R.id.addPhoneBtn).performClick();
        }
        assertEquals("a number is listed once", 3, phones.getChildCount());
        assertEquals("05559998877", phoneOfRow(phones, 0));
        // Row 1 now holds "03124567890", pushed down by the new number; its second inner group's
        // first child deletes it, leaving the two numbers seen in the saved "telno".
        ViewGroup row = (ViewGroup) ((ViewGroup) phones.getChildAt(1)).getChildAt(0);
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        assertEquals(2, phones.getChildCount());

        ((Spinner) screen.findViewById(R.id.citySpin)).setSelection(1);
        // After the city changes, the quarter adapter is rebuilt; waiting for "Caferağa" at index
        // 1 makes sure it is the new city's list.
        TestSupport.await(() -> quarter.getAdapter() != null && quarter.getAdapter().getCount() > 1 && "Caferağa".equals(quarter.getAdapter().getItem(1)));
        CreateCustomerActivityTest.pickQuarter(screen, "Caferağa");
        ((EditText) screen.findViewById(R.id.addressInformationEdit)).setText("Moda Caddesi 3/1");
        screen.findViewById(R.id.updateCustomerBtn).performClick();
        TestSupport.await(screen::isFinishing);
        assertEquals("Müşteri bilgileri güncellendi.", ShadowToast.getTextOfLatestToast());

        Map<String, Object> saved = null;
        for (Object c : (List<Object>) backend.Backend.data().get("customers"))
            if ("201".equals(((Map<String, Object>) c).get("customerid"))) saved = (Map<String, Object>) c;
        assertEquals("Ayşe Yılmaz", saved.get("musadi"));
        assertEquals("05321234567,05559998877", saved.get("telno"));
        assertEquals("Moda Caddesi 3/1", saved.get("adres"));
        // The three address ids are joined with slashes, so one assertion checks city, district
        // and quarter together.
        assertEquals("34/3401/340101", saved.get("ilID") + "/" + saved.get("ilceID") + "/" + saved.get("mahalleID"));
        assertTrue(screen.isFinishing());
    }

    /** Restored with no user in memory, the lists load; one answered with an error status stops the loading indicator; a failed district list says so. */
    @Test
    public void failedListsStopTheLoading() {
        CustomerInformationContainerActivity card = CustomerInformationContainerActivityTest.card("Ayşe");
        card.findViewById(R.id.editCustomerBtn).performClick();
        Intent intent = Screens.started(card, EditCustomerActivity.class);
        // A null user stands for a screen restored after the process was killed; the screen must
        // load its lists without it.
        Common.user = null;                                               // the process was restored on this screen
        // First the district list answers 500, then the quarter list. Each pass builds a fresh
        // screen, waits for "Loading" to disappear, then resets the backend.
        for (String path : new String[]{"district", "quarter"}) {
            backend.Backend.fail("/supplier/design/android/" + path + ".aspx", 500);
            EditCustomerActivity screen = Robolectric.buildActivity(EditCustomerActivity.class, intent).setup().get();
            TestSupport.await(() -> screen.getSupportFragmentManager().findFragmentByTag("Loading") == null);
            backend.Backend.reset();
        }
        // Only the district failure is checked for its toast text.
        assertTrue(ShadowToast.showedToast("İLÇE bilgisi sistemden çekilemedi."));
    }
}
