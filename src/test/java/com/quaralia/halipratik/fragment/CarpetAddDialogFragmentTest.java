package com.quaralia.halipratik.fragment;

import static com.quaralia.halipratik.OrderScreens.number;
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

    /** Opens the m² popup once the products have come (an earlier popup has an empty spinner), product chosen. */
    private Dialog popup(int product, String piece) {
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
        ((EditText) shown[0].findViewById(R.id.pieceEditNew)).setText(piece);
        return shown[0];
    }

    private String lineTotal(int row) {
        LinearLayout line = (LinearLayout) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.productList)).getChildAt(row)).getChildAt(0);
        return ((TextView) line.getChildAt(5)).getText().toString();
    }

    @Test
    public void linesAreSentAndTheirLabelsHandedToPrinting() throws Exception {
        OrderDetailActivity detail = OrderDetailActivityTest.openOrder1002();
        OrderDetailActivityTest.sheet(detail, R.id.addCarpetBtn);
        dialog = OrderDetailActivityTest.last(detail).getView();

        Dialog popup = popup(0, "2");                                     // Makine Halısı, priced per m²
        RecyclerView sizes = popup.findViewById(R.id.m2SizesRV);
        sizes.measure(0, 0);
        sizes.layout(0, 0, 2000, 400);
        sizes.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.card).performClick();   // 160 X 235
        assertEquals("3.76", ((EditText) popup.findViewById(R.id.m2)).getText().toString());
        ((EditText) popup.findViewById(R.id.uPriceEditNew)).setText("45.5");
        popup.findViewById(R.id.add).performClick();
        assertEquals("171.08", lineTotal(0));                            // 3.76 m² × 45.5

        popup(3, "").findViewById(R.id.add).performClick();               // Battaniye, priced per piece: 0 pieces
        assertEquals("Ürün adedi 0(sıfır) olmaz.", ShadowToast.getTextOfLatestToast());
        popup(3, "3").findViewById(R.id.add).performClick();
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.productList)).getChildCount());
        assertEquals("150.0", lineTotal(1));                             // 3 × 50.0

        dialog.findViewById(R.id.sendBtn).performClick();
        TestSupport.await(() -> dialog.findViewById(R.id.printBtn).getVisibility() == View.VISIBLE);
        Map<String, Object> received = OrderScreens.rows("1002", "receipts").get(0);
        assertEquals("1-2-3.76-45.5-160-235;4-3-0.0-50.0-0-0;", received.get("package"));
        assertEquals("1", received.get("isNewCarpet"));
        List<Map<String, Object>> lines = OrderScreens.rows("1002", "lines");
        assertEquals(4, lines.size());
        assertEquals(171.08, number(lines.get(2).get("toplam")), 0.001);
        assertEquals(235, number(lines.get(2).get("boy")), 0);
        assertEquals(150.0, number(lines.get(3).get("toplam")), 0.001);

        dialog.findViewById(R.id.printBtn).performClick();
        OrderScreens.awaitStarted(detail, BluetoothActivity.class);
        assertEquals(2, Common.addCarpetCount);                          // labels for the new carpets only
    }
}
