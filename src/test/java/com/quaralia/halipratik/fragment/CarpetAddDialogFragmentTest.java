package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaralia.halipratik.OrderScreens;
import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.BluetoothActivity;
import com.quaralia.halipratik.activities.OrderDetailActivity;
import com.quaralia.halipratik.activities.OrderDetailActivityTest;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.models.InvoceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** J18 add carpets to order 1002: standard size, m², line totals, piece 0 refused, package sent, labels handed to printing. */
@RunWith(RobolectricTestRunner.class)
public class CarpetAddDialogFragmentTest {
    private View dialog;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
    }

    /** Opens the m² popup once the products have come (an earlier popup has an empty spinner). */
    private Dialog popup(int product) {
        Dialog[] shown = new Dialog[1];
        TestSupport.await(() -> {
            dialog.findViewById(R.id.addCarpet).performClick();
            shown[0] = ShadowDialog.getLatestDialog();
            if (((Spinner) shown[0].findViewById(R.id.productSpinNew)).getCount() > 0) return true;
            shown[0].findViewById(R.id.closeDialog).performClick();
            return false;
        });
        ((Spinner) shown[0].findViewById(R.id.productSpinNew)).setSelection(product);
        TestSupport.idle();
        return shown[0];
    }

    private static void type(Dialog popup, int id, String text) {
        ((EditText) popup.findViewById(id)).setText(text);
    }

    private String lineTotal(int row) {
        LinearLayout line = (LinearLayout) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.productList)).getChildAt(row)).getChildAt(0);
        return ((TextView) line.getChildAt(5)).getText().toString();
    }

    @Test
    public void linesAreSentAndTheirLabelsHandedToPrinting() throws Exception {
        OrderDetailActivity detail = OrderDetailActivityTest.openOrder1002();
        OrderDetailActivityTest.sheet(detail, R.id.addCarpetBtn);
        dialog = ((CarpetAddDialogFragment) OrderDetailActivityTest.last(detail)).getView();

        Dialog popup = popup(0);                                          // Makine Halısı, priced per m²
        RecyclerView sizes = popup.findViewById(R.id.m2SizesRV);
        sizes.measure(0, 0);
        sizes.layout(0, 0, 2000, 400);
        sizes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card).performClick();   // 160 X 235
        assertEquals("3.76", ((EditText) popup.findViewById(R.id.m2)).getText().toString());
        type(popup, R.id.pieceEditNew, "2");
        type(popup, R.id.uPriceEditNew, "45.5");
        popup.findViewById(R.id.add).performClick();
        assertEquals("171.08", lineTotal(0));                            // 3.76 m² × 45.5

        popup = popup(3);                                                 // Battaniye, priced per piece
        popup.findViewById(R.id.add).performClick();
        assertEquals("Ürün adedi 0(sıfır) olmaz.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.productList)).getChildCount());
        popup = popup(3);
        type(popup, R.id.pieceEditNew, "3");
        popup.findViewById(R.id.add).performClick();
        assertEquals("150.0", lineTotal(1));                             // 3 × 50.0

        dialog.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> dialog.findViewById(R.id.printBtn).getVisibility() == View.VISIBLE);
        Map<String, Object> order = OrderScreens.order("1002");
        Map<String, Object> received = OrderScreens.rows(order, "receipts").get(0);
        assertEquals("1-2-3.76-45.5-160-235;4-3-0.0-50.0-0-0;", received.get("package"));
        assertEquals("1", received.get("isNewCarpet"));
        List<Map<String, Object>> lines = OrderScreens.rows(order, "lines");
        assertEquals(4, lines.size());
        assertEquals(171.08, ((Number) lines.get(2).get("toplam")).doubleValue(), 0.001);
        assertEquals(235, ((Number) lines.get(2).get("boy")).intValue());
        assertEquals(150.0, ((Number) lines.get(3).get("toplam")).doubleValue(), 0.001);

        dialog.findViewById(R.id.printBtn).performClick();
        InvoceModel labels = Common.gson.fromJson(OrderScreens.awaitStarted(detail, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        assertEquals(8, labels.toplamadet);
        assertEquals(2, Common.addCarpetCount);                          // only the new carpets get labels
        assertEquals(1, Common.printer);
    }
}
