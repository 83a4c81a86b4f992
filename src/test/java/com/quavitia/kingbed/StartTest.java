/*
 * Runs the launch path end to end. WelcomeActivity is built with a launcher intent,
 * TestUtil.waitFor polls until it starts its next activity, and QueryHotelActivity is then built
 * from that intent and its title and main controls are checked. The server is started before the
 * welcome screen is created. The texts the home screen shows are gathered by a recursive walk of
 * the window's view tree and printed. The decor view is then drawn into a bitmap and saved as a
 * PNG, and GraphicsMode NATIVE makes that drawing produce real pixels.
 */
package com.quavitia.kingbed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start, as the launcher does it: WelcomeActivity, then after its pause the home screen.
 * Run alone (README) it prints what the home screen shows and saves target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void welcomeMovesOnToTheHomeScreen() throws Exception {
        TestUtil.startServer();
        final Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A one-element array lets the anonymous Callable hand the intent out, because captured
        // locals must be final.
        final Intent[] next = new Intent[1];
        TestUtil.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent, so it is kept here when it is found.
                next[0] = shadowOf(welcome).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(QueryHotelActivity.class.getName(), next[0].getComponent().getClassName());
        Activity home = Robolectric.buildActivity(QueryHotelActivity.class, next[0]).setup().get();

        assertEquals(home.getString(R.string.app_name), ((TextView) home.findViewById(R.id.text_title)).getText().toString());
        for (int id : new int[] {R.id.around_hotel_button, R.id.checkin_city_button, R.id.selectdate_checkin,
                R.id.gosearch_button, R.id.right_button, R.id.return_button}) {
            // isShown holds only when the view and all of its ancestors are visible and attached
            // to a window.
            assertTrue(home.findViewById(id).isShown());
        }
        View root = home.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        collectTexts(root, shown);
        System.out.println("Home screen shows:\n" + shown);
        assertNotNull(saveScreenshot(root, new File("target/home-screen.png")));
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is not shown hides all of its children, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs are listed by their
            // placeholder.
            CharSequence value = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (value != null && value.length() > 0) {
                out.append("  ").append(value).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static File saveScreenshot(View root, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return file;
    }
}
