/*
 * Starts the stub backend, builds SplashActivity under Robolectric with native graphics, and
 * builds the activity it started, if any, from that intent. After the main looper idles, it prints
 * the shown screen's class name, walks its decor view for visible texts and draws the decor view
 * into a PNG. main runs the same single test through JUnitCore, so it can be launched as a plain
 * Java program, and its exit code reports whether the test passed.
 */
package com.quaralia.halipratik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.halipratik.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the stub backend, then the manifest's launcher activity under Robolectric,
 * followed to the screen it opens. Prints that screen's class and visible texts and saves a picture
 * of it to target/start.png. Not matched by surefire's default includes; README has the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMain {
    @Test
    public void start() throws Exception {
        // The backend is started before any activity is built, so it is already running when the
        // screens make their first requests.
        TestSupport.backend();
        Activity launcher = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This is null when the splash started nothing; the splash itself is then the screen that
        // is printed and pictured.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class is loaded by name from the intent's component and built with that same intent,
        // so the screen gets the extras the splash put in it.
        @SuppressWarnings("unchecked")
        Activity screen = next == null ? launcher
                : Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // Work that the setup posted to the main looper runs now, before the view tree is read and
        // drawn.
        TestSupport.idle();
        View root = screen.getWindow().getDecorView();
        System.out.println("SCREEN " + screen.getClass().getName());
        printTexts(root);
        // The decor view must already be laid out with a nonzero width and height, because
        // createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("PICTURE " + out.getAbsolutePath());
    }

    /**
     * Depth-first and in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree, so texts under a hidden parent never print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, for example "  [Ara]"; a field with
            // neither text nor hint prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint() == null ? "" : "[" + text.getHint() + "]");
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppMain.class);
        // Each failure's trace goes to stderr, because a plain run has no JUnit report.
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
