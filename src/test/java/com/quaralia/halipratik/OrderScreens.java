package com.quaralia.halipratik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The order jobs' way in: signed in, launcher → MenuActivity, a home tile; and the backend's orders. */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** Signs in as ahmet/terminal 101 and follows the launcher to MenuActivity. */
    public static MenuActivity menu() throws Exception {
        TestSupport.backend();
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // the settings screens MenuActivity asks for at start (overlay, battery, notifications)
        }
        return menu;
    }

    /** MenuActivity with the home tile (R.id of MainFragment) tapped. */
    public static MenuActivity tile(int id) throws Exception {
        MenuActivity menu = menu();
        menu.findViewById(id).performClick();
        TestSupport.idle();
        return menu;
    }

    /** Builds the activity that from started last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The started Intent of from, which must go to the given class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(next.toString(), type.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Waits for the backend's answer that makes from start an activity of the given class. */
    public static Intent awaitStarted(Activity from, Class<?> type) {
        TestSupport.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, type);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> order(String orderid) {
        for (Object row : (List<Object>) backend.Backend.data().get("orders")) {
            Map<String, Object> order = (Map<String, Object>) row;
            if (orderid.equals(String.valueOf(order.get("orderid")))) return order;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> rows(Map<String, Object> order, String key) {
        return (List<Map<String, Object>>) order.get(key);
    }

    public static int status(String orderid) {
        return ((Number) order(orderid).get("status")).intValue();
    }
}
