/*
 * Runs the whole app once, without assertions. The manifest's launch intent goes to
 * SplashActivity, three idle seconds let the splash hand off, and the intent it started is used to
 * build MainActivity. Each tab is then clicked and given about three seconds of main-looper
 * idling. Its decor view is then drawn into a PNG under target/. NATIVE graphics mode and the
 * fixed qualifier give real rendering at a known size.
 */
package cn.obsavo.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: launches the manifest's launcher activity as Android would, waits
 * through the splash to MainActivity and saves a screenshot of each of the four tabs under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    /**
     * Indexed together with names in start, so both arrays must list the tabs in the same order.
     */
    private static final int[] TABS = {R.id.tabNews, R.id.tabUniversity, R.id.tabMoney, R.id.tabUser};

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + server.getBaseUrl());
        Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cn.obsavo.main");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Three seconds is longer than the 2000 ms splash delay that SplashTest checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        String[] names = {"news", "university", "money", "user"};
        for (int i = 0; i < TABS.length; i++) {
            activity.findViewById(TABS[i]).performClick();
            long end = System.currentTimeMillis() + 3000;
            // Idling advances only the looper's clock; the sleep gives background work real time
            // to post its results before the frame is drawn.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            File file = new File("target/tab-" + names[i] + ".png");
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which the qualifier fixes, and draw
            // renders the tab as it stands now.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + file.getAbsolutePath());
        }
    }
}
