/*
 * Runs one social page under Robolectric. The test reads the response file, starts SocialApiServer
 * on it and puts the server's URL in the bts.api system property before anything loads. It then
 * asks BtsRouter to open the route and builds the activity from the Intent that the shadow
 * application recorded. After idling the main looper, it lays out the decor view at a fixed size,
 * walks it for texts and draws it to a PNG. The server is stopped on every path out.
 */
package com.didi.carmate.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.carmate.common.dispatcher.BtsRouter;
import com.didi.carmate.stub.SocialApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, and no more: Robolectric creates PluginApplication from the manifest; this opens
 * the path given by -Droute through the router, builds the page that it started, lets it load on the
 * stand-in server (-Dbts.data, else stubs/social-sample.json), prints the page's visible texts and
 * writes a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialHostExample {

    @Test
    public void openRoute() throws Exception {
        String route = System.getProperty("route", "/beatles/social_contacts");
        // The file is read whole and decoded as UTF-8, so a missing file fails the test here,
        // before any server starts.
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("bts.data", "stubs/social-sample.json"))),
                StandardCharsets.UTF_8);
        SocialApiServer server = SocialApiServer.start(data);
        // The property is set before the page exists, so code that reads bts.api while loading
        // sees this server; nothing clears it afterwards.
        System.setProperty("bts.api", server.getUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application: " + app.getClass().getName());
            System.out.println("open " + route + ": " + BtsRouter.getInstance().open(app, route, null));
            Intent started = shadowOf(app).getNextStartedActivity();
            // Opening a route need not start an activity; then there is nothing to render, and the
            // finally block still stops the server.
            if (started == null) {
                System.out.println("no page started");
                return;
            }
            Class<? extends Activity> page = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(page, started).setup().get();
            // Forty rounds of 25 ms real sleep plus 50 ms of looper time (about 1 s real and 2 s
            // simulated) let replies that arrive in real time be posted and then run on the main
            // looper.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            View root = activity.getWindow().getDecorView();
            int width = 720;
            int height = 1280;
            // EXACTLY specs force a 720 by 1280 layout whatever the window would choose, so the
            // bitmap below matches the laid-out view.
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            System.out.println("page: " + page.getSimpleName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Each run of non-alphanumerics becomes one underscore, e.g. /beatles/social_contacts
            // gives _beatles_social_contacts.png; the target directory must already exist or the
            // stream fails to open.
            File picture = new File("target", route.replaceAll("[^A-Za-z0-9]+", "_") + ".png");
            try (OutputStream out = new FileOutputStream(picture)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: " + picture.getPath());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first in child order: a view that is not shown prunes its whole subtree, and empty
     * TextViews are skipped, while buttons and other TextView subclasses print too.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
