package com.veltavo.discoverygo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

/**
 * The start command (`mvn -q test -Pstart`): launches the app, waits until its screen settles
 * and prints the screen's name and visible texts, for a first start and for a later one.
 */
public class StartApp extends AppTestCase {

    private static final long SETTLED_MS = 2000;

    /**
     * Starts the app twice, as a new user and as a returning one, and prints where each start ends.
     */
    @Test
    public void start() {
        printSettledScreen("first start", AppDriver.launch(null));
        printSettledScreen("next start", AppDriver.launch(null));
    }

    private static void printSettledScreen(String start, AppDriver app) {
        String[] shown = {null};
        long[] shownSince = {0};
        try {
            app.waitUntil(() -> {
                String screen = app.describe();
                long now = System.currentTimeMillis();
                if (!screen.equals(shown[0])) {
                    shown[0] = screen;
                    shownSince[0] = now;
                    return false;
                }
                return now - shownSince[0] >= SETTLED_MS && shadowOf(Looper.getMainLooper()).isIdle();
            }, 60000);
        } finally {
            StringBuilder out = new StringBuilder("=== ").append(start).append(": ").append(app.screenName()).append(" ===\n");
            for (String text : app.visibleTexts()) {
                out.append(text).append('\n');
            }
            System.out.print(out);
            System.out.flush();
        }
    }
}
