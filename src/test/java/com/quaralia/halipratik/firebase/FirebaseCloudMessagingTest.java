/*
 * Checks how FirebaseCloudMessaging handles data messages, using Robolectric and the
 * ShadowFirebaseMessaging test helper to hand maps straight to the service. setUp signs the user
 * in before building the service, so each message meets a stored login. One test checks that a
 * message needs a non-blank title to post a notification, and that tapping it starts
 * SplashActivity. The other sends isLogout=1 with a SecurityManager that refuses only exitVM. That
 * lets the test see the process end, then inspect the cleared session and the stopped Services.
 */
package com.quaralia.halipratik.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;

import com.quaralia.halipratik.TestSupport;
import com.quaralia.halipratik.activities.MainActivity;
import com.quaralia.halipratik.activities.MenuActivity;
import com.quaralia.halipratik.activities.SplashActivity;
import com.quaralia.halipratik.common.Common;
import com.quaralia.halipratik.common.SessionManager;
import com.quaralia.halipratik.common.Setting;
import com.quaralia.halipratik.service.Services;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.Map;

/** J13: a data message posts a notification that opens the launcher; isLogout=1 logs out and ends the process. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCloudMessagingTest {
    private Application app;
    private FirebaseCloudMessaging service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Signing in first matters: the logout test only proves something if there is a stored
        // user to clear.
        TestSupport.signIn(app);
        service = Robolectric.buildService(FirebaseCloudMessaging.class).create().get();
    }

    /**
     * Nulls the in-memory setting and user so SplashActivity has to decide from the stored session
     * alone, then returns the class name of the activity it starts.
     */
    private String launch() {
        Common.setting = null;
        Common.user = null;
        return shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messageWithTitleAndTextPostsANotificationOpeningTheApp() throws Exception {
        shadows.ShadowFirebaseMessaging.deliver(service, Map.of("title", "Yeni sipariş", "message", "Ayşe Kaya için alım eklendi."));
        // A blank title (" ") must post nothing, which is why only one notification is expected
        // below.
        shadows.ShadowFirebaseMessaging.deliver(service, Map.of("title", " ", "message", "başlıksız"));
        NotificationManager nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Yeni sipariş", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ayşe Kaya için alım eklendi.", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent inside the PendingIntent, so its component is the
        // activity a tap would open.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // After a normal message the login survives, so the splash still goes on to MenuActivity.
        assertEquals(MenuActivity.class.getName(), launch());
    }

    @Test
    public void logoutMessageClearsTheLoginThenEndsTheProcess() {
        // The previous manager is put back in finally, so later tests run without the exit guard
        // even if deliver throws something else.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // refuses only the exit, so the test JVM lives on
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().startsWith("exitVM")) throw new SecurityException("exit refused in the test");
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
                checkPermission(perm);
            }
        });
        try {
            // With exit refused, deliver ends by throwing the SecurityException; returning
            // normally means the process was never told to end.
            shadows.ShadowFirebaseMessaging.deliver(service, Map.of("isLogout", "1"));
            fail("the process should end");
        } catch (SecurityException exit) {
            assertEquals("exit refused in the test", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The service also kills its own pid, and ShadowProcess records that instead of acting on
        // it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        SessionManager session = new SessionManager(app);
        // The stored user becomes empty and autoLogin is false, so the next launch falls back to
        // MainActivity rather than MenuActivity.
        assertEquals("", session.GetValue("user"));
        assertFalse(Common.gson.fromJson(session.GetValue("setting"), Setting.class).autoLogin);
        assertEquals(Services.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), launch());
    }
}
