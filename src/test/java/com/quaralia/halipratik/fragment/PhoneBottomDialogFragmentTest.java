/*
 * Tests the phone action sheet opened from a call history row. setUp installs one messaging
 * package, registers a launchable dialer activity and a second plain dialer activity, and then
 * builds the call history menu. act opens the sheet from the first row, presses one of its
 * buttons, checks that the sheet closed and returns the next started activity. One test checks
 * each button against the number 05321234567. The other test recreates the activity with the sheet
 * open.
 */
package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.LinearLayout;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.Screens;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** J31 phone actions: a call history row's phone button opens the sheet; each action hands the number to another app. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBottomDialogFragmentTest {
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        backend.Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Only the plain messaging package is installed, so its business variant is absent and
        // that button falls back to the store.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        pm.installPackage(whatsapp);
        // This dialer activity gets a MAIN/LAUNCHER filter so it can be resolved as a launch
        // target; the one added below exists only as an activity.
        ComponentName netsipp = new ComponentName("net.com.netsipp", "net.com.netsipp.MainActivity");
        pm.addActivityIfNotPresent(netsipp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(netsipp, launcher);
        pm.addActivityIfNotPresent(new ComponentName("com.netsippplus.android", "com.netsippplus.android.Main"));
        // The menu comes from the call history test, already showing rows.
        menu = CallHistoryFragmentTest.history();
    }

    private PhoneBottomDialogFragment sheet() {
        // get() throws when no sheet is attached, so the sheet must be opened first.
        return (PhoneBottomDialogFragment) menu.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PhoneBottomDialogFragment).findFirst().get();
    }

    /** Taps the first row's phone button, then the sheet's given button; returns what was started. */
    private Intent act(int button) {
        LinearLayout rows = menu.findViewById(R.id.callHistoryList);
        // Idling after the click lets the sheet and its dialog be created before they are looked
        // up.
        rows.getChildAt(0).findViewById(R.id.callBtn).performClick();
        TestSupport.idle();
        Dialog dialog = sheet().getDialog();
        dialog.findViewById(button).performClick();
        TestSupport.idle();
        // Every action must close the sheet, so the next act call reopens it from the row.
        assertEquals("the sheet closes", false, dialog.isShowing());
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachActionHandsTheNumberOn() {
        // Without CALL_PHONE, the call button must not start ACTION_CALL; any other intent, or
        // none at all, passes.
        Intent none = act(R.id.phoneBtn);
        assertFalse("no call without CALL_PHONE", none != null && Intent.ACTION_CALL.equals(none.getAction()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = act(R.id.phoneBtn);
        // Once the permission is granted, the call uses a tel: URI holding the raw number.
        assertEquals(Intent.ACTION_CALL + " tel:05321234567", call.getAction() + " " + call.getData());

        act(R.id.phoneNumberCopyBtn);
        // Copying puts the number as the clip's first item.
        assertEquals("05321234567", ((ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

        Intent whatsapp = act(R.id.whatsappBtn);
        // The messaging intent targets the installed package, and its send link turns the leading
        // 0 of 05321234567 into +905321234567.
        assertEquals("com.whatsapp https://api.whatsapp.com/send?phone=+905321234567&text=", whatsapp.getPackage() + " " + whatsapp.getData());
        Intent store = act(R.id.businessWhatsappBtn);
        // Because the business package is absent, a toast is shown and a store intent is started
        // instead.
        assertEquals("WhatsApp Business yüklü değil", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.whatsapp.w4b", store.getData().toString());

        Intent netsipp = act(R.id.netsippBtn);
        // The launchable dialer is started by component, with the number in the contactNumber
        // extra.
        assertEquals("net.com.netsipp", netsipp.getComponent().getPackageName());
        assertEquals("05321234567", netsipp.getStringExtra("contactNumber"));
        Intent plus = act(R.id.netsippPlusBtn);
        // The second dialer gets a custom-scheme URI holding the number and a voice call action.
        assertEquals("netsipp:05321234567?dialAction=voiceCall", plus.getData().toString());
    }

    @Test
    public void aRebuiltSheetKeepsTheNumber() {
        ((LinearLayout) menu.findViewById(R.id.callHistoryList)).getChildAt(0).findViewById(R.id.callBtn).performClick();
        TestSupport.idle();
        // The activity is recreated while the sheet is shown; copying from the restored sheet must
        // still give the same number.
        menu = Screens.recreate(menu);
        sheet().getDialog().findViewById(R.id.phoneNumberCopyBtn).performClick();
        assertEquals("05321234567", ((ClipboardManager) menu.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
    }
}
