package com.fennotix.arbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared by the tests: waiting on the main looper, following started screens, screenshots. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Runs the main looper (where HTTP callbacks arrive) until cond holds, at most 15 s. */
    public static void waitUntil(BooleanSupplier cond) {
        // Real time, because HTTP replies come from real threads. The looper clock only moves when
        // a test moves it.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what is due now without advancing the clock.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Short pause so background threads can post their results.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Opens the screen that {@code from} started last, as the system would; fails when none was. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity from) {
        // This consumes the recorded intent, so a second call gives the next one or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        try {
            // Needs an explicit component. An intent without one has no class name to load.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() brings the screen to resumed and visible with the intent it was started
            // with.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Draws the activity's window to target/screens/name.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the layout pass in setup. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Folder creation is best effort; an existing folder is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
