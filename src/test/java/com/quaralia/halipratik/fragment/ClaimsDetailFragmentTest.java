package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.OrderDetailContainerActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** J20 pick up order 1001 (OrderDetailContainerActivity → ClaimsDetailFragment → ClaimDetailSaveDialogFragment). */
@RunWith(RobolectricTestRunner.class)
public class ClaimsDetailFragmentTest {
    private OrderDetailContainerActivity container;
    private View page;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9208);
        fix.setLongitude(32.8541);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MenuActivity menu = OrderScreens.tile(R.id.allOrder);
        LinearLayout list = menu.findViewById(R.id.orderList);
        TestSupport.await(() -> list.getChildCount() == 2);
        list.getChildAt(0).performClick();                                // 1001, to pick up
        container = OrderScreens.follow(menu, OrderDetailContainerActivity.class);
        for (Fragment f : container.getSupportFragmentManager().getFragments())
            if (f instanceof ClaimsDetailFragment) page = f.getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the first location read
        TestSupport.await(() -> ((AutoCompleteTextView) page.findViewById(R.id.productSpinAuto)).getAdapter() != null);
        Common.setting.receivingPrepayment = true;
        Common.setting.addOrderNote = true;
    }

    private void line(int product, String piece, String m2) {
        AutoCompleteTextView products = page.findViewById(R.id.productSpinAuto);
        products.showDropDown();
        TestSupport.idle();
        products.setListSelection(product);
        products.performCompletion();
        ((EditText) page.findViewById(R.id.pieceEdit)).setText(piece);
        ((EditText) page.findViewById(R.id.m2Edit)).setText(m2);
        page.findViewById(R.id.addBtn).performClick();
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Makine Halısı 2 pcs 12,5 m² × 30; OVERLOK 4 m² × 10 (pieces 0); Battaniye 2 pcs × 50. */
    private void threeLines() {
        line(0, "2", "12,5");
        line(4, "1", "4");
        line(3, "2", "");
        assertEquals("4 " + container.getString(R.string.total_piece), text(R.id.totalPieceView));
        assertEquals("515.0" + container.getString(R.string.total_price), text(R.id.totalPriceView));
    }

    private View saveDialog(int button) {
        page.findViewById(button).performClick();
        TestSupport.idle();
        List<Fragment> shown = container.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1).getView();
    }

    private static void type(View dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void linesLocationPhotoSaveAndPrint() throws Exception {
        assertTrue(((CheckBox) page.findViewById(R.id.locationCheck)).isChecked());
        threeLines();

        OrderScreens.installApp("com.android.camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE) {{ addCategory(Intent.CATEGORY_DEFAULT); }});
        shadowOf(container).clickMenuItem(R.id.mCamera);                // a carpet photo, kept with the order
        Intent capture = shadowOf(container).getNextStartedActivityForResult().intent;
        File[] shots = container.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File shot = shots[shots.length - 1];
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(container).receiveResult(capture, Activity.RESULT_OK, null);

        View dialog = saveDialog(R.id.sendPrintBtn);
        type(dialog, R.id.discountEdit, "15");
        type(dialog, R.id.prePayEdit, "100");
        type(dialog, R.id.commentEdit, "Zil çalışmıyor");
        assertEquals("14/200", ((TextView) dialog.findViewById(R.id.commentInputCountView)).getText().toString());
        dialog.findViewById(R.id.sendBtn).performClick();
        InvoceModel receipt = Common.gson.fromJson(OrderScreens.awaitStarted(container, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        assertEquals("400.00", receipt.kalantutar);                        // 515 - 15 - 100
        assertTrue(container.isFinishing());

        Map<String, Object> order = OrderScreens.order("1001");
        assertEquals("1-2-12.5-30.0;5-0-4.0-10.0;4-2-0.0-50.0;", OrderScreens.rows(order, "receipts").get(0).get("package"));
        assertEquals(4, OrderScreens.status("1001"));
        assertEquals("39.9208,32.8541", order.get("maplocation"));
        assertTrue(String.valueOf(order.get("note")).endsWith("Zil çalışmıyor"));
        File kept = new File(container.getFilesDir(), "Hali Pratik/OrderImage/1001_" + shot.getName());
        TestSupport.await(kept::exists);
    }

    @Test
    public void amountsAboveTheTotalAreRefusedThenSavedWithWhatsApp() {
        threeLines();
        View dialog = saveDialog(R.id.whatsappButton);
        type(dialog, R.id.discountEdit, "515.01");
        dialog.findViewById(R.id.sendBtn).performClick();
        assertEquals("İndirim tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.discountEdit, "515");
        type(dialog, R.id.prePayEdit, "600");
        dialog.findViewById(R.id.sendBtn).performClick();
        assertEquals("Ön ödeme tutarı 9999.99 TL ve toplam tutardan fazla olamaz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, OrderScreens.status("1001"));

        OrderScreens.installApp("com.whatsapp", new IntentFilter(Intent.ACTION_VIEW) {{ addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https"); }});
        Common.user.msgAlindi = "Sayın [MUSTERI_ADI], [SIPARIS_NO] numaralı siparişinizdeki [HALI_ADEDI] halınız ([M2] m²) teslim alındı. Tutar: [TUTAR] TL.";
        type(dialog, R.id.discountEdit, "15");
        type(dialog, R.id.prePayEdit, "");
        dialog.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);   // the customer has two numbers
        AlertDialog numbers = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(numbers).clickOnItem(0);
        Intent whatsapp = shadowOf(container).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=+90005321234567&text=Say%C4%B1n+Ay%C5%9Fe+Y%C4%B1lmaz%2C+5001+numaral%C4%B1+sipari%C5%9Finizdeki+4+hal%C4%B1n%C4%B1z+%2816.5+m%C2%B2%29+teslim+al%C4%B1nd%C4%B1.+Tutar%3A+500.0+TL.",
                whatsapp.getDataString());
        assertEquals(4, OrderScreens.status("1001"));
    }
}
