/*
 * Runs as one Robolectric test on a fixed 360x640dp xhdpi screen, so the screenshot's size follows
 * from that qualifier. Each step needs the one before: the list is looked up only after setup(),
 * and it is read only once waitFor sees rows.
 */
package com.cylerio.updates;

import static com.cylerio.updates.FeedServer.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): plays the host's part for the app. It starts the stub feed server,
 * launches the manifest's launcher activity, lets the feeds load, prints the titles the visible tab
 * lists and writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Started first so that the server is already running when the activity's lifecycle
        // begins.
        FeedServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the manifest's launcher intent, so this needs no edit when the
        // launcher activity changes; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup list = activity.findViewById(R.id.recycler_live);
        waitFor(() -> list.getChildCount() > 0);
        FeedTabsTest.later(1000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.postTitle);
            // A row with no postTitle view, such as the loading-more footer, prints a placeholder
            // instead of failing.
            System.out.println("Live: " + (title == null ? "(loading more)" : title.getText()));
        }
        View screen = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
    }
}
