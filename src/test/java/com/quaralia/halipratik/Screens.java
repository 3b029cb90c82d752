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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Reaching screens as a user does: from the launcher, and from one screen to the next it starts. */
public final class Screens {
    private Screens() {
    }

    /** Saved login of seed user ahmet (TestSupport.signIn), launcher, and the MenuActivity it opens. */
    public static MenuActivity menu() {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        return next(Robolectric.buildActivity(SplashActivity.class).setup().get(), MenuActivity.class);
    }

    /** Builds the activity that the given one started last, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * The last activity intent the given one started, checked to be for the given class. Settings
     * screens started after it (MenuActivity asks for the battery exemption) are passed over.
     */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null && intent.getAction() != null && intent.getAction().startsWith("android.settings."))
            intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Recreates the activity as a configuration change does (its fragments saved and rebuilt); returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        activity.recreate();
        TestSupport.idle();
        return ((ActivityController<T>) ReflectionHelpers.getField(shadowOf(activity), "controller")).get();
    }
}
