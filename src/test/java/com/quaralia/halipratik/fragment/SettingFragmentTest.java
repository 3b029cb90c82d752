package com.quaralia.halipratik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.quaralia.halipratik.R;
import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.service.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaralia.halipratik.activities.MenuActivityTest.drawer;
import static com.quaralia.halipratik.activities.MenuActivityTest.openMenu;
import static com.quaralia.halipratik.activities.MenuActivityTest.shown;

/** J7 settings: the first launch opens them; both tabs are saved as "setting" and read back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        session = new SessionManager(app);
        TestSupport.signIn(app);
    }

    private static <T extends Fragment> T page(SettingFragment settings, Class<T> type) {
        for (Fragment f : settings.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Setting saved(SessionManager session) {
        return Common.gson.fromJson(session.GetValue("setting"), Setting.class);
    }

    @Test
    public void firstLaunchOpensSettingsWhichAreSavedAndReadBack() {
        Setting first = saved(session);
        first.firstApp = true;
        session.SetValue("setting", Common.gson.toJson(first));
        MenuActivity menu = openMenu();
        SettingFragment settings = (SettingFragment) shown(menu);
        assertEquals("false", session.GetValue("first_open_app"));

        View app = page(settings, ApplicationSettingFragment.class).getView();
        ((Switch) app.findViewById(R.id.incomingCallsSwitch)).performClick();
        app.findViewById(R.id.saveBtn).performClick();
        assertFalse(saved(session).incomingCall);
        assertEquals("call tracking off: the service is stopped", Services.class.getName(),
                shadowOf(this.app).getNextStoppedService().getComponent().getClassName());
        assertEquals(null, shadowOf(this.app).getNextStartedService());
        ((Switch) app.findViewById(R.id.goingCallsSwitch)).performClick();
        ((Switch) app.findViewById(R.id.AddOrderNoteSwitch)).performClick();
        app.findViewById(R.id.saveBtn).performClick();
        assertTrue(saved(session).goingCall);
        assertTrue(saved(session).addOrderNote);
        assertEquals("call tracking on: the service is started again", Services.class.getName(),
                shadowOf(this.app).getNextStartedService().getComponent().getClassName());

        View printer = page(settings, PrinterSettingFragment.class).getView();
        ((Spinner) printer.findViewById(R.id.inCarPrinterSelectedSpin)).setSelection(3);
        TestSupport.idle();
        assertEquals(View.VISIBLE, printer.findViewById(R.id.tscVerticalMMLayout).getVisibility());
        assertEquals(View.GONE, printer.findViewById(R.id.oneWayDirection).getVisibility());
        ((Spinner) printer.findViewById(R.id.tscVerticalMMSelectedSpin)).setSelection(3);
        ((Spinner) printer.findViewById(R.id.companyHeadSizeSpin)).setSelection(2);
        ((Switch) printer.findViewById(R.id.barcodeShowSwitch)).performClick();
        printer.findViewById(R.id.saveBtn).performClick();
        Setting stored = saved(session);
        assertEquals("TSC", stored.aracEtiketType);
        assertEquals("40", stored.tscVerticalMM);
        assertEquals("2x", stored.companyHeadSize);
        assertFalse(stored.barcodeShow);
        assertTrue("the first tab's choice is kept", stored.goingCall);

        Common.setting = null;
        Common.user = null;
        menu = openMenu();
        assertTrue("settings open only on the first launch", shown(menu) instanceof MainFragment);
        drawer(menu, R.id.mSetting);
        settings = (SettingFragment) shown(menu);
        app = page(settings, ApplicationSettingFragment.class).getView();
        assertFalse(((Switch) app.findViewById(R.id.incomingCallsSwitch)).isChecked());
        assertTrue(((Switch) app.findViewById(R.id.goingCallsSwitch)).isChecked());
        assertTrue(((Switch) app.findViewById(R.id.AddOrderNoteSwitch)).isChecked());
        printer = page(settings, PrinterSettingFragment.class).getView();
        assertEquals("TSC", ((Spinner) printer.findViewById(R.id.inCarPrinterSelectedSpin)).getSelectedItem());
        assertEquals("40", ((Spinner) printer.findViewById(R.id.tscVerticalMMSelectedSpin)).getSelectedItem());
        assertEquals("2x", ((Spinner) printer.findViewById(R.id.companyHeadSizeSpin)).getSelectedItem());
        assertFalse(((Switch) printer.findViewById(R.id.barcodeShowSwitch)).isChecked());
    }
}
