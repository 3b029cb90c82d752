package com.quaralia.halipratik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaralia.halipratik.activities.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The order jobs' way in (signed in, launcher → MenuActivity → a home tile), other programs, and the backend's orders. */
public final class OrderScreens {
    private OrderScreens() {
    }

    /** MenuActivity reached from the launcher with ahmet/terminal 101 signed in, the home tile (R.id of MainFragment) tapped. */
    public static MenuActivity tile(int id) throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        MenuActivity menu = Screens.menu();
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // the settings screens MenuActivity asks for at start (overlay, battery, notifications)
        }
        menu.findViewById(id).performClick();
        TestSupport.idle();
        return menu;
    }

    /** The order list's rows once there are n of them. */
    public static LinearLayout rows(Activity screen, int list, int n) {
        LinearLayout rows = screen.findViewById(list);
        TestSupport.await(() -> rows.getChildCount() == n);
        return rows;
    }

    /** Builds the activity that from started last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The Intent from started last, which must go to the given class. */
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

    public static String text(Object root, int id) {
        View view = root instanceof Activity ? ((Activity) root).findViewById(id)
                : root instanceof android.app.Dialog ? ((android.app.Dialog) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** The platform AlertDialog shown last, once it is showing. */
    public static AlertDialog alert() {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        TestSupport.idle();
    }

    /** Another program (WhatsApp, the camera, ...) installed with one activity taking the filter. */
    public static void installApp(String packageName, IntentFilter filter) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        return filter;
    }

    /** The camera app takes the photo that the click asks for: a JPEG in the app's output file. Returns that file. */
    public static File photo(Activity activity, Runnable click) throws Exception {
        installApp("com.android.camera", filter(MediaStore.ACTION_IMAGE_CAPTURE, null));
        Field paths = FileProvider.class.getDeclaredField("sCache");      // FileProvider keeps the previous test's folders
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        click.run();
        TestSupport.idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(capture, shadowOf(activity).getNextStartedActivity());
        assertEquals("com.quaralia.halipratik.fileprovider", ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        File[] shots = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File shot = shots[shots.length - 1];
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        return shot;
    }

    /** Where the app keeps an order's photo: filesDir/<app_name>/OrderImage/<orderid>_<name>. */
    public static File kept(Activity activity, String orderid, File shot) {
        return new File(activity.getFilesDir(), "Hali Pratik/OrderImage/" + orderid + "_" + shot.getName());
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
    public static List<Map<String, Object>> rows(String orderid, String key) {
        return (List<Map<String, Object>>) order(orderid).get(key);
    }

    public static int status(String orderid) {
        return ((Number) order(orderid).get("status")).intValue();
    }

    public static double number(Object value) {
        return ((Number) value).doubleValue();
    }
}
