package com.quaralia.halipratik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.models.User;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub backend once per JVM, and waiting for the app's network calls. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void backend() throws Exception {
        backend.Backend.ensureStarted();
    }

    /**
     * Saves the login that MainActivity leaves after the seed's user "ahmet" of company 1001 chose
     * terminal 101 (account flags on, except IsCustomerView, which hides the customer search;
     * first-run printer choice made), so SplashActivity opens MenuActivity. Common's statics are
     * cleared, as in a new process.
     */
    public static void signIn(Context context) {
        Setting setting = new Setting();
        setting.autoLogin = true;
        setting.firstApp = false;
        setting.TeslimataCek = setting.IsDiscount = setting.IsEditPrice = 1;
        setting.IsLogo = setting.IsAramaKaydi = setting.IsCustomerUpdate = 1;
        User user = new User();
        user.user = "ahmet";
        user.pass_mobile = "1234";
        user.uname = "Pırıl Halı Yıkama";
        user.pass = "sip501";
        user.userid = "501";
        user.postId = "101";
        user.IsPrefix = "0";
        SessionManager session = new SessionManager(context);
        session.SetValue("setting", Common.gson.toJson(setting));
        session.SetValue("user", Common.gson.toJson(user));
        session.SetValue("ilk_giris", 1);
        Common.setting = null;
        Common.user = null;
        Common.carpetList = null;
        Common.addCarpetCount = 0;
        Common.printer = 0;
        Common.mini_printer = 2;
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void await(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            idle();
            if (condition.getAsBoolean()) return;
            if (tries > 750) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A long press by touch at (x, y) of the view: held a second, then released, as a finger does. */
    public static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
