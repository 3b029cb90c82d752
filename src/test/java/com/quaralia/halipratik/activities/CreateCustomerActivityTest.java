/*
 * Tests CreateCustomerActivity, reached from the menu's customers tile and its new-customer
 * button, against the stub backend, which is reset before each test. The first test fills in firm,
 * city, district, quarter and dictated fields, saves, and checks the backend row, the toast, and
 * the CreateOrderActivity intent that accepting the order offer starts. The second walks the
 * form's refusals in order, the cleaning of pasted numbers, a known number refused by the backend,
 * and a number passed in as an extra. The third makes list and save requests fail and checks that
 * the form stays usable. setUp sets a Robolectric system property and tearDown clears it, so other
 * test classes see the default spinner behaviour.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.CustomerPhoneEditText;
import com.quaralia.halipratik.models.Customer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** J28 create a customer: customers tile → new-customer button, the address chain, dictation, CustomerNew.aspx. */
@RunWith(RobolectricTestRunner.class)
public class CreateCustomerActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        // The reset restores the seed data, so the new customer's number (4) and the names the
        // tests look up are the same on every run.
        backend.Backend.reset();
        // Robolectric's spinners also call the listener from setSelection(int) at once, so each
        // selection would load its list twice; this keeps the device's one call at layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared after each test so the property does not carry over to other test classes in the
        // same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * The quarter list and the firm spinner fill from backend answers on other threads, so the
     * screen is returned only once both adapters are set.
     */
    private static CreateCustomerActivity open() {
        MenuActivity menu = Screens.menu();
        menu.findViewById(R.id.customers).performClick();
        TestSupport.idle();
        menu.findViewById(R.id.newCustomerBtn).performClick();
        CreateCustomerActivity screen = Screens.next(menu, CreateCustomerActivity.class);
        AutoCompleteTextView quarter = screen.findViewById(R.id.neighborhoodAuto);
        Spinner firms = screen.findViewById(R.id.companySpin);
        TestSupport.await(() -> quarter.getAdapter() != null && firms.getAdapter() != null);
        return screen;
    }

    /** Hold the mic button while the host's recogniser hears the words. */
    private static void dictate(View mic, String words) {
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words, words + "?")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Picks the named entry of the quarter list, as a tap on it in the field's drop-down does. */
    static void pickQuarter(android.app.Activity screen, String name) {
        AutoCompleteTextView quarter = screen.findViewById(R.id.neighborhoodAuto);
        // Items are matched with equals, so the name must match an entry exactly; a missing name
        // fails the test.
        for (int i = 0; i < quarter.getAdapter().getCount(); i++)
            if (name.equals(quarter.getAdapter().getItem(i))) {
                // Passing false sets the text without filtering, so the drop-down does not open.
                quarter.setText(name, false);
                // The listener is called directly with position and id i, and with null parent and
                // view, as a tap on that row would report it.
                quarter.getOnItemClickListener().onItemClick(null, null, i, i);
                return;
            }
        throw new AssertionError("no quarter " + name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> customerNamed(String name) {
        // Matches on musadi and returns the first row with that name, or null when there is none.
        for (Object row : (List<Object>) backend.Backend.data().get("customers"))
            if (name.equals(((Map<String, Object>) row).get("musadi"))) return (Map<String, Object>) row;
        return null;
    }

    @Test
    public void newCustomerIsSavedAndOffersAnOrder() {
        CreateCustomerActivity screen = open();
        Spinner firms = screen.findViewById(R.id.companySpin);
        // Three firms, with "Ana Firma" in position 0.
        assertEquals(3, firms.getCount());
        assertEquals("Ana Firma", firms.getItemAtPosition(0));
        firms.setSelection(2);
        Spinner cities = screen.findViewById(R.id.citySpin);
        cities.setSelection(1);
        AutoCompleteTextView quarter = screen.findViewById(R.id.neighborhoodAuto);
        // Choosing a city loads its districts and then the default district's quarters; the wait
        // ends once the quarter list holds Caferağa at index 1.
        TestSupport.await(() -> quarter.getAdapter().getCount() > 1 && "Caferağa".equals(quarter.getAdapter().getItem(1)));
        assertEquals("Kadıköy", ((Spinner) screen.findViewById(R.id.districtSpin)).getSelectedItem());
        pickQuarter(screen, "Fenerbahçe");

        dictate(screen.findViewById(R.id.nameSurnameMicBtn), "Kemal Sunal");
        dictate(screen.findViewById(R.id.addressInformationMicBtn), "Moda Caddesi 12");
        assertEquals("Kemal Sunal", ((EditText) screen.findViewById(R.id.nameSurnameEdit)).getText().toString());
        ((EditText) screen.findViewById(R.id.phoneNumberEdit)).setText("05551112233");
        // Earlier dialogs are cleared, so the wait below only sees a dialog raised by this save.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.createCustomerBtn).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        Map<String, Object> saved = customerNamed("Kemal Sunal");
        assertEquals("Moda Caddesi 12", saved.get("adres"));
        assertEquals("05551112233", saved.get("telno"));
        // District 3401, quarter 340102 and firm 12, where firm 12 is the one chosen at spinner
        // position 2.
        assertEquals("3401/340102/12", saved.get("ilceID") + "/" + saved.get("mahalleID") + "/" + saved.get("firmID"));
        assertEquals("Müşteri kaydedildi. Müşteri no: 4", ShadowToast.getTextOfLatestToast());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yeni Sipariş Oluşturulsun mu?", shadowOf(offer).getMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The new order screen gets the customer as JSON, and its id must match the row the
        // backend saved.
        Customer sent = Common.gson.fromJson(Screens.started(screen, CreateOrderActivity.class).getStringExtra("customer"), Customer.class);
        assertEquals(saved.get("customerid"), sent.customerid);
        assertTrue(screen.isFinishing());
    }

    /** Tries to save; returns the refusal dialog's message, or null when nothing refused it at once. */
    private static String save(CreateCustomerActivity screen) {
        // The dialog is read right after the click; a refusal that is not shown at once counts as
        // none, so the method returns null.
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.createCustomerBtn).performClick();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        // Each refusal must leave the save button enabled for another try.
        assertTrue("enabled again after a refusal", refusal == null || screen.findViewById(R.id.createCustomerBtn).isEnabled());
        return refusal == null ? null : String.valueOf(shadowOf(refusal).getMessage());
    }

    @Test
    public void phoneChecks() {
        CreateCustomerActivity screen = open();
        EditText name = screen.findViewById(R.id.nameSurnameEdit), address = screen.findViewById(R.id.addressInformationEdit);
        CustomerPhoneEditText phone = screen.findViewById(R.id.phoneNumberEdit);
        // Refusals come in a fixed order: name, phone, length, quarter, then address.
        assertEquals(screen.getString(R.string.not_name_suraname), save(screen));
        name.setText("Deneme Kişi");
        assertEquals(screen.getString(R.string.not_phone_number), save(screen));
        phone.setText("0532123456");
        // 0532123456 has 10 digits, one short of the 11 required.
        assertEquals(screen.getString(R.string.phone_number_not_11_short), save(screen));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The pastes come from an empty clipboard, then a tel: URI, then a spaced +90 number; only
        // the field's final value, 05321234567, is checked.
        clipboard.clearPrimaryClip();
        phone.onTextContextMenuItem(android.R.id.paste);
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("tel:05321234567")));
        phone.onTextContextMenuItem(android.R.id.paste);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "+90 532 123 45 67"));
        phone.onTextContextMenuItem(android.R.id.paste);
        assertEquals("pasted number cleaned", "05321234567", phone.getText().toString());
        assertEquals(screen.getString(R.string.please_neighborhood_selected), save(screen));
        // "Mahalle seçiniz" is in the quarter list but is refused like no choice at all.
        pickQuarter(screen, "Mahalle seçiniz");
        assertEquals("the list's first line is no quarter", screen.getString(R.string.please_neighborhood_selected), save(screen));
        pickQuarter(screen, "Kızılay");
        assertEquals(screen.getString(R.string.not_address_information), save(screen));
        address.setText("Deneme Sokak 1");
        // Every local check passes; the refusal arrives later from the backend, as a toast, once
        // the button is enabled again.
        assertNull(save(screen));
        TestSupport.await(() -> screen.findViewById(R.id.createCustomerBtn).isEnabled());
        assertEquals("a known number is refused", "05321234567 numarası Ayşe Yılmaz adına kayıtlı.", ShadowToast.getTextOfLatestToast());
        assertNull(customerNamed("Deneme Kişi"));

        // A phone extra in +90 form shows in the field as 05441112233.
        Intent fromCall = new Intent(screen, CreateCustomerActivity.class).putExtra("phone", "+905441112233");
        CreateCustomerActivity called = Robolectric.buildActivity(CreateCustomerActivity.class, fromCall).setup().get();
        assertEquals("05441112233", ((EditText) called.findViewById(R.id.phoneNumberEdit)).getText().toString());
    }

    /**
     * The loading overlay is a fragment tagged "Loading"; when it is absent, the overlay is down.
     */
    private static boolean loading(android.app.Activity screen) {
        return ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("Loading") != null;
    }

    /** A failed city or district list stops the loading overlay; the lists load with no user in memory; a refused save can be tried again. */
    @Test
    public void failedRequestsLeaveTheFormUsable() {
        MenuActivity menu = Screens.menu();
        menu.findViewById(R.id.customers).performClick();
        TestSupport.idle();
        menu.findViewById(R.id.newCustomerBtn).performClick();
        Intent intent = Screens.started(menu, CreateCustomerActivity.class);
        // Backend.fail is given status 200 for the country request and 500 for the district
        // request. Each round builds a fresh screen from the same intent, waits for the overlay to
        // clear, and resets the backend before the next round.
        for (String path : new String[]{"country", "district"}) {
            backend.Backend.fail("/supplier/design/android/" + path + ".aspx", path.equals("country") ? 200 : 500);
            CreateCustomerActivity failed = Robolectric.buildActivity(CreateCustomerActivity.class, intent).setup().get();
            TestSupport.await(() -> !loading(failed));
            backend.Backend.reset();
        }

        Common.user = null;                                               // the process was restored on this screen
        CreateCustomerActivity screen = Robolectric.buildActivity(CreateCustomerActivity.class, intent).setup().get();
        AutoCompleteTextView quarter = screen.findViewById(R.id.neighborhoodAuto);
        TestSupport.await(() -> quarter.getAdapter() != null && !loading(screen));
        ((EditText) screen.findViewById(R.id.nameSurnameEdit)).setText("Deneme Kişi");
        ((EditText) screen.findViewById(R.id.phoneNumberEdit)).setText("05551112233");
        ((EditText) screen.findViewById(R.id.addressInformationEdit)).setText("Deneme Sokak 1");
        pickQuarter(screen, "Kızılay");
        // The save request fails with 500; save returns null because nothing is refused at once,
        // and the wait shows the button and overlay recover.
        backend.Backend.fail("/supplier/design/android/customernew.aspx", 500);
        assertNull(save(screen));
        TestSupport.await(() -> screen.findViewById(R.id.createCustomerBtn).isEnabled() && !loading(screen));
    }
}
