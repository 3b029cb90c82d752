/*
 * Drives the order-sorting screen end to end under Robolectric against the stub backend, checking
 * both the screen's own order list and the order rows the backend stores. Every test starts in
 * setUp and then calls open, which walks splash, menu, sorting tile and list button, and returns
 * once the list has loaded. The first test reorders rows by calling the ItemTouchHelper callback
 * directly, saves, and checks the stored sequence numbers and a reopened list. The second sets an
 * origin, first from a simulated GPS fix and then from the place picker, sorts by distance, and
 * inspects the navigation intents.
 */
package com.quaralia.halipratik.activities;

import static com.quaralia.halipratik.OrderScreens.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.fragment.LoadingFragment;
import com.quaralia.halipratik.models.OrderDetail;
import com.sucho.placepicker.PlacePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** J38 sort orders (drag, swipe, save, an empty list) and J39 route help, from the menu's order-sorting tile. */
@RunWith(RobolectricTestRunner.class)
public class OrderSortContainerActivityTest {

    @Before
    public void setUp() throws Exception {
        // The backend is set up and reset before signing in, so the session is created against
        // freshly reset data; each test then starts from the seeded orders (1001, 1003, 1006 in
        // the all-orders list).
        TestSupport.backend();
        backend.Backend.reset();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
    }

    /** Start → menu → "order sorting" tile → one of its list buttons: the sorting screen with its list loaded. */
    private OrderSortContainerActivity open(int button) {
        // The splash screen is built first because the intent it starts is the one used to build
        // MenuActivity, so the menu gets whatever extras the app itself passes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Clicking the tile only brings up the list buttons; idling lets that settle before the
        // chosen button is looked up and clicked.
        menu.findViewById(R.id.orderSorting).performClick();
        TestSupport.idle();
        menu.findViewById(button).performClick();
        // The list button's click starts the sorting activity; its intent, which tells the screen
        // which list to load, is reused to build it.
        Intent next = shadowOf(menu).getNextStartedActivity();
        OrderSortContainerActivity sort = Robolectric.buildActivity(OrderSortContainerActivity.class, next).setup().get();
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        // The adapter is attached only after the list has loaded asynchronously, so the test waits
        // for it rather than reading the rows at once.
        TestSupport.await(() -> list.getAdapter() != null);
        return sort;
    }

    /** The order ids as the screen lists them. */
    private static String shown(OrderSortContainerActivity sort) {
        StringBuilder s = new StringBuilder();
        // Reads the activity's private orderDetails list rather than laid-out rows, so rows off
        // screen count too; three orders give "1001 1003 1006", and an empty list gives "" after
        // trim.
        for (OrderDetail detail : ReflectionHelpers.<List<OrderDetail>>getField(sort, "orderDetails")) s.append(detail.orderid).append(' ');
        return s.toString().trim();
    }

    /** Drag and swipe go through the screen's ItemTouchHelper callback, as ItemTouchHelper calls it. */
    @Test
    public void dragSwipeAndSaveSendsTheSequenceThatOrderListFollows() {
        OrderSortContainerActivity sort = open(R.id.allOrdersBtn);
        RecyclerView list = sort.findViewById(R.id.recyclerView);
        assertEquals("1001 1003 1006", shown(sort));
        // The touch helper is registered as item decoration 0, and its callback is read by
        // reflection so drag and swipe can be driven without touch events.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");

        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // Starting a drag and moving the first holder to positions 1 and then 2 carries 1001 from
        // the top to the bottom: 1001 1003 1006 becomes 1003 1001 1006, then 1003 1006 1001.
        callback.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(1));
        callback.onMove(list, first, list.findViewHolderForAdapterPosition(2));
        callback.clearView(list, first);
        // Idling for a second lets the adapter updates and animations posted by clearView run
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1003 1006 1001", shown(sort));
        // Scrolling back to the top makes sure the holder for position 0 is laid out before it is
        // swiped.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Swiping 1003, now at the top, removes it from the list, leaving 1006 1001.
        callback.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1006 1001", shown(sort));

        sort.findViewById(R.id.saveBtn).performClick();
        // Saving is asynchronous, so the test waits for the toast; its count of 2 matches the two
        // rows left after the swipe.
        TestSupport.await(() -> "2 siparişin sırası kaydedildi.".equals(ShadowToast.getTextOfLatestToast()));
        // "1006_1;1001_2;": 1-based positions, the swiped order left out
        assertEquals("1", String.valueOf(order("1006").get("sira")));
        assertEquals("2", String.valueOf(order("1001").get("sira")));
        // 1003 was swiped out before saving, so it was not sent and has no sequence number.
        assertNull(order("1003").get("sira"));
        // On reopening, the saved sequence sets the order, with 1006 and 1001 ahead of the
        // unsequenced 1003.
        assertEquals("1006 1001 1003", shown(open(R.id.allOrdersBtn)));

        // "Hazır Siparişler" of terminal 101 is empty: saving it sends nothing and leaves no loading view
        OrderSortContainerActivity ready = open(R.id.ticksBtn);
        assertEquals("", shown(ready));
        // startLoading is a static field, so it is set explicitly here instead of keeping whatever
        // the earlier loads and saves in this test left behind.
        ReflectionHelpers.setStaticField(LoadingFragment.class, "startLoading", false);
        ready.findViewById(R.id.saveBtn).performClick();
        TestSupport.idle();
        // The loading view is looked up by its "Loading" tag; null means saving the empty list
        // never added one.
        assertNull(ready.getSupportFragmentManager().findFragmentByTag("Loading"));
    }

    /** Origin from the current location, then from the map picker; sort by distance; navigate to the first order. */
    @Test
    @SuppressWarnings("unchecked")
    public void routeHelpSortsByDistanceWithUnknownAddressesLastAndNavigates() {
        Application app = RuntimeEnvironment.getApplication();
        // Giving 1006 coordinates makes it one of two orders with a location; 1003 keeps only a
        // text address.
        order("1006").put("maplocation", "39.930000,32.860000");
        // Granting location permissions, enabling GPS and simulating a fix lets the
        // current-location choice resolve to 39.9334,32.8597.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9334);
        fix.setLongitude(32.8597);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        SessionManager session = new SessionManager(app);
        // The saved origin is cleared so the sort-by-distance button starts hidden, as checked
        // next.
        session.SetValue("origin_location", "");

        OrderSortContainerActivity sort = open(R.id.allOrdersBtn);
        assertEquals(View.GONE, sort.findViewById(R.id.orderSortWithLocationBtn).getVisibility());
        sort.findViewById(R.id.getOriginLocationBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mevcutKonumuKullan).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The origin is stored as "latitude,longitude" from the fix's values, and the dialog shows
        // the same text.
        assertEquals("39.9334,32.8597", session.GetValue("origin_location"));
        assertEquals("39.9334,32.8597", ((TextView) dialog.findViewById(R.id.cikisNoktasi)).getText().toString());
        assertEquals(View.VISIBLE, sort.findViewById(R.id.orderSortWithLocationBtn).getVisibility());

        dialog.findViewById(R.id.haritadanSec).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The map choice starts the picker for a result, which is taken from the sorting screen's
        // shadow.
        ShadowActivity.IntentForResult pick = shadowOf(sort).getNextStartedActivityForResult();
        PlacePickerActivity picker = Robolectric.buildActivity(PlacePickerActivity.class, pick.intent).setup().get();
        // The picker's first content child holds the latitude field, the longitude field and the
        // confirm control at indices 0, 1 and 2; the latitude field starts from the current
        // origin's latitude.
        ViewGroup fields = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("39.9334", ((EditText) fields.getChildAt(0)).getText().toString());
        ((EditText) fields.getChildAt(0)).setText("39.94");
        ((EditText) fields.getChildAt(1)).setText("32.86");
        fields.getChildAt(2).performClick();
        // The picker's result is handed back to the sorting screen by hand, since the two
        // activities are built separately and nothing else delivers it.
        shadowOf(sort).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("39.94,32.86", session.GetValue("origin_location"));
        dialog.findViewById(R.id.kapat).performClick();

        // 1006 is about 1.1 km from the origin, 1001 about 2.2 km, and 1003 has only a text address
        sort.findViewById(R.id.orderSortWithLocationBtn).performClick();
        // The toast counts the orders with no location, here 1 (1003), which are moved to the end.
        TestSupport.await(() -> "1 tane adresin lokasyon bilgisi bulunamadığı için en sona atıldı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1006 1001 1003", shown(sort));

        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        // A maps activity with a VIEW filter for the google.navigation scheme is registered so the
        // app finds a handler and starts an intent aimed at that package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        sort.findViewById(R.id.directionOrderAddressBtn).performClick();
        Intent navigation = shadowOf(sort).getNextStartedActivity();
        // Navigation goes to the first listed order, 1006, using its stored location string
        // unchanged.
        assertEquals("google.navigation:q=39.930000,32.860000", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());

        // the distance service refuses the request (no rows): every distance unknown, the sort still ends
        backend.Backend.answer("/maps/api/distancematrix/json", "{\"rows\":[],\"status\":\"INVALID_REQUEST\"}");
        sort.findViewById(R.id.orderSortWithLocationBtn).performClick();
        // The resulting order arrives asynchronously, so the test waits for it instead of
        // asserting straight away.
        TestSupport.await(() -> "1003 1001 1006".equals(shown(sort)));

        // a first order with only a text address: its city goes to navigation in ASCII
        ((Map<String, Object>) ((List<Object>) backend.Backend.data().get("cities")).get(0)).put("adi", "Çankırı");
        for (Object customer : (List<Object>) backend.Backend.data().get("customers")) ((Map<String, Object>) customer).put("MapLocation", "");
        OrderSortContainerActivity again = open(R.id.allOrdersBtn);
        again.findViewById(R.id.directionOrderAddressBtn).performClick();
        // The query carries the text address with spaces turned into '+', and the city name
        // written without its Turkish letters.
        assertEquals("google.navigation:q=Atatürk+Bulvarı+No:45+D:3/Cankiri", shadowOf(again).getNextStartedActivity().getDataString());
    }
}
