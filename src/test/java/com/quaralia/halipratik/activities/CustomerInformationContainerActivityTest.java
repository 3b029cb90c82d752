/*
 * Tests the customer card reached from the menu's customer search: its info tab (name, address,
 * notes, phone rows, new-order button) and its old-orders tab filled from getorders.aspx. The
 * public static card helper performs the search and opens the first result, and
 * EditCustomerActivityTest reuses it. The oldOrders helper switches tabs and steps the ViewPager
 * frame by frame until the second page is in view. Later tests change backend.Backend data or make
 * a path fail, then press refresh, rotate, or rebuild from a saved Bundle, and wait for the
 * "Loading" fragment to go away.
 */
package com.quaralia.halipratik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.fragment.CustomerOldOrderFragment;
import com.quaralia.halipratik.fragment.OrderDetailListDialogFragment;
import com.quaralia.halipratik.fragment.PhoneBottomDialogFragment;
import com.quaralia.halipratik.models.Customer;
import com.quaralia.halipratik.models.GetOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J27 customer card: found through the customer search, its info tab and its old orders tab (GetOrders.aspx, refresh). */
@RunWith(RobolectricTestRunner.class)
public class CustomerInformationContainerActivityTest {

    /**
     * Each test starts from the seed data, since some add orders or make paths fail.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
    }

    /** Menu → customers tile → name search → the first row's card. */
    public static CustomerInformationContainerActivity card(String name) {
        // Goes menu, customers tile, search text, search button; the result rows arrive from the
        // network, so the await comes before clicking the first, and Screens.next creates the
        // activity that click started.
        MenuActivity menu = Screens.menu();
        menu.findViewById(R.id.customers).performClick();
        TestSupport.idle();
        ((EditText) menu.findViewById(R.id.searchEdit)).setText(name);
        menu.findViewById(R.id.searchBtn).performClick();
        LinearLayout rows = menu.findViewById(R.id.customerListLayout);
        TestSupport.await(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        return Screens.next(menu, CustomerInformationContainerActivity.class);
    }

    @Test
    public void infoTabShowsTheCustomerAndActsOnIt() {
        CustomerInformationContainerActivity card = card("Ayşe");
        assertEquals("Ayşe Yılmaz", text(card, R.id.nameSurnameView));
        assertEquals("Kızılay Atatürk Bulvarı No:45 D:3", text(card, R.id.addressView));
        assertEquals("Not 1: Kapı zili bozuk, gelmeden arayın", text(card, R.id.not1));
        // The second note row is hidden while the first is shown with its "Not 1:" prefix.
        assertEquals(View.GONE, card.findViewById(R.id.not2).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.editCustomerBtn).getVisibility());

        // The customer has two phone rows. A long press on the second copies its number and shows
        // a toast; a plain click on the first opens PhoneBottomDialogFragment.
        LinearLayout phones = card.findViewById(R.id.phoneList);
        assertEquals(2, phones.getChildCount());
        phones.getChildAt(1).performLongClick();
        assertEquals("03124567890", ((ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        assertEquals("Numara kopyalandı.", ShadowToast.getTextOfLatestToast());
        phones.getChildAt(0).performClick();
        TestSupport.idle();
        assertTrue(card.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PhoneBottomDialogFragment));

        // The new-order button hands the customer to CreateOrderActivity as a JSON extra and
        // closes the card.
        card.findViewById(R.id.newOrderBtn).performClick();
        Customer sent = Common.gson.fromJson(Screens.started(card, CreateOrderActivity.class).getStringExtra("customer"), Customer.class);
        assertEquals("201", sent.customerid);
        assertTrue(card.isFinishing());
    }

    /** The card's old orders tab, with the orders loaded. */
    private static ListView oldOrders(CustomerInformationContainerActivity card) {
        ((TabLayout) card.findViewById(R.id.main_tabs)).getTabAt(1).select();
        // Robolectric draws no frames, and frames drive the pager's smooth scroll: run them here.
        ViewPager pager = card.findViewById(R.id.main_tabs_pager);
        // At most 100 steps of 16 ms, about 1.6 s of looper time; the loop stops as soon as the
        // pager has scrolled one full width, so the second page is in view.
        for (int i = 0; i < 100 && pager.getScrollX() < pager.getWidth(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        ListView list = card.findViewById(R.id.oldOrderList);
        // The adapter is set only once the old orders arrive, so its presence shows the load
        // finished.
        TestSupport.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oldOrdersTabListsTheOrdersAndOpensThem() {
        CustomerInformationContainerActivity card = card("Ayşe");
        ListView list = oldOrders(card);
        // Two orders are listed, the first with order number 5004.
        assertEquals(2, list.getAdapter().getCount());
        GetOrder first = (GetOrder) list.getAdapter().getItem(0);
        assertEquals("5004", first.orderNo);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Durum: Veresiye", text(row, R.id.statusView));
        // The row joins amount with two decimals, piece count and order number into one line
        // separated by " | ".
        assertEquals("Tutar: 465.00 | Adet: 3 | Sipariş No: 5004", text(row, R.id.pricePieceOrderNoView));

        // Position 1's order has no pieces, so the long press only shows a toast; position 0 opens
        // OrderDetailListDialogFragment.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1);
        assertEquals("Ürün adedi 0(sıfır) olduğundan görüntüleme yapamazsınız.", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        TestSupport.idle();
        assertTrue(card.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderDetailListDialogFragment));

        // another terminal takes a new order for her: the refresh lists it first, and each row opens its order
        Map<String, Object> added = new HashMap<>(OrderScreens.order("1003"));
        added.put("orderid", "1007");
        added.put("sipno", "5007");
        added.put("customerid", "201");
        ((List<Object>) backend.Backend.data().get("orders")).add(added);
        card.findViewById(R.id.refreshBtn).performClick();
        TestSupport.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("5007", ((GetOrder) list.getAdapter().getItem(0)).orderNo);
        // 400.00 and 1 piece come from the copied order 1003.
        assertEquals("Tutar: 400.00 | Adet: 1 | Sipariş No: 5007", text(list.getAdapter().getView(0, null, list), R.id.pricePieceOrderNoView));
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Tutar: 465.00 | Adet: 3 | Sipariş No: 5004", text(row, R.id.pricePieceOrderNoView));
        // A tap, not a long press, opens CheckDeliveryActivity with the order as JSON, the name,
        // and both phones joined by a comma.
        list.performItemClick(row, 1, 1);
        Intent check = Screens.started(card, CheckDeliveryActivity.class);
        assertEquals("1004", Common.gson.fromJson(check.getStringExtra("order"), GetOrder.class).orderid);
        assertEquals("Ayşe Yılmaz", check.getStringExtra("nameSurname"));
        assertEquals("05321234567,03124567890", check.getStringExtra("customerNumber"));
    }

    @Test
    public void withoutItsCustomerTheCardGoesBack() {
        // No extras at all, then only a phone: in both cases the card has no customer and finishes
        // during setup.
        assertTrue(Robolectric.buildActivity(CustomerInformationContainerActivity.class).setup().get().isFinishing());
        Intent none = new Intent(RuntimeEnvironment.getApplication(), CustomerInformationContainerActivity.class).putExtra("phone", "05321234567");
        assertTrue(Robolectric.buildActivity(CustomerInformationContainerActivity.class, none).setup().get().isFinishing());
    }

    @Test
    public void oldOrdersTakeALongPressAnErrorAndRebuilds() {
        CustomerInformationContainerActivity card = card("Ayşe");
        ListView list = oldOrders(card);
        // 100 ms of looper time lets the list lay out its rows, so getChildAt(0) has a real top to
        // press on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(0);
        // Clears activities started earlier, so the null check after the press only sees starts
        // the press itself caused.
        shadowOf(card).clearNextStartedActivities();                      // the menu's settings requests
        // A real touch long press 20 px inside the first row goes through the list's own gesture
        // handling rather than calling the listener directly.
        TestSupport.longPress(list, 20, row.getTop() + 20);
        assertTrue(card.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof OrderDetailListDialogFragment));
        assertNull("a long press is no tap", shadowOf(card).getNextStartedActivity());

        // getorders.aspx answers 500; the await shows the error path still removes the "Loading"
        // fragment, and reset follows so the later loads succeed.
        backend.Backend.fail("/supplier/design/android/getorders.aspx", 500);
        card.findViewById(R.id.refreshBtn).performClick();
        TestSupport.await(() -> card.getSupportFragmentManager().findFragmentByTag("Loading") == null);
        backend.Backend.reset();

        // on rotation the refresh fills the rebuilt list
        CustomerInformationContainerActivity rotated = Screens.recreate(card);
        rotated.findViewById(R.id.refreshBtn).performClick();
        ListView orders = rotated.findViewById(R.id.oldOrderList);
        TestSupport.await(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);

        // rebuilt after the process was killed, it reloads as a payment in CheckDeliveryActivity asks
        Bundle state = new Bundle();
        // Reaches the activity's controller by reflection to save its state, then stops and
        // destroys it, as a killed process would.
        ReflectionHelpers.<ActivityController<?>>getField(shadowOf(card), "controller").pause().saveInstanceState(state).stop().destroy();
        // The static refreshAllData flag is set before building the restored card from the saved
        // Bundle; the await checks its load ends with the indicator removed.
        CustomerOldOrderFragment.refreshAllData = true;
        CustomerInformationContainerActivity restored = Robolectric.buildActivity(CustomerInformationContainerActivity.class, card.getIntent()).setup(state).get();
        TestSupport.await(() -> restored.getSupportFragmentManager().findFragmentByTag("Loading") == null);
    }

    /**
     * Accepts either a View or an Activity, so row views and whole screens can be read the same
     * way.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
