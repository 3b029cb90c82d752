package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** J19 reprint chosen labels of order 1002 (3 carpets): numbers above the count refused. */
@RunWith(RobolectricTestRunner.class)
public class CarpetAgainPrintDialogFragmentTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
    }

    @Test
    public void chosenNumbersAreHandedToPrinting() throws Exception {
        OrderDetailActivity detail = OrderDetailActivityTest.openOrder1002();
        OrderDetailActivityTest.sheet(detail, R.id.editCarPrinterBtn);
        TestSupport.await(() -> OrderDetailActivityTest.last(detail) instanceof CarpetAgainPrintDialogFragment);
        View dialog = OrderDetailActivityTest.last(detail).getView();
        EditText number = dialog.findViewById(R.id.numberCarpet);
        for (String n : new String[]{"4", "2", "2", "0", "0"}) {
            number.setText(n);
            dialog.findViewById(R.id.addPrintCarpet).performClick();
            if (n.equals("4")) assertEquals("Hata:Halı numarası toplam halı sayısından büyük olamaz!", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Hata:Girilen halı numarası listede mevcut.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ((LinearLayout) dialog.findViewById(R.id.printingCarpetList)).getChildCount());

        dialog.findViewById(R.id.printBtn).performClick();
        InvoceModel labels = Common.gson.fromJson(OrderScreens.started(detail, BluetoothActivity.class).getStringExtra("invoice"), InvoceModel.class);
        assertEquals("1002", labels.OrderId);
        assertEquals(List.of(2, 0, 0), Common.carpetList);
    }
}
