/*
 * Checks the two ways the splash screen hands over to the main screen under Robolectric. Offline,
 * it copies the fb.png asset into the cache once and waits two seconds. Online, it waits out its
 * ad ticks. Both tests end in openMainScreen, which follows the intent the splash screen started,
 * builds the main screen from it and checks its permission request.
 */
package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useAppList(new File("missing-app-list.xml"));
    }

    /** Launches the main screen the way the splash screen asked for it. */
    private RecordVoice openMainScreen(SplashScreen splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(RecordVoice.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Building from the captured intent gives the main screen exactly what the splash screen
        // sent, and setup() runs it far enough for its permission request to be recorded.
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class, next).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Request code 1 and these three permissions, in this order, must match what the main
        // screen asks for.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // The effects library was loaded by the main screen.
        new SoundStretch().delete();
        return main;
    }

    @Test
    public void offlineCopiesTheAssetOnceAndOpensTheMainScreenAfterTwoSeconds() throws Exception {
        TestSupport.setOffline();
        // Read before the splash is built, so the two-second wait is measured from its creation.
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        File copy = new File(splash.getCacheDir().getAbsolutePath() + "fb.png");
        try (InputStream asset = splash.getAssets().open("fb.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // An existing copy is never refreshed.
        Files.write(copy.toPath(), new byte[]{1});
        // The second splash finds the one-byte file already there, so its copy step must leave it
        // alone.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(copy.toPath()));

        // Idles up to one millisecond before the deadline: if 5 ms of looper time has passed since
        // creation, this idles 1994 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 1999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // The last millisecond reaches the two-second mark, so the start must now be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        RecordVoice main = openMainScreen(splash);
        // Offline, the main screen's banner container gets no ad view.
        assertEquals(0, ((FrameLayout) main.findViewById(R.id.banner)).getChildCount());
    }

    @Test
    public void onlineOpensTheMainScreenOnceTheAdHasNotLoadedForFourteenTicksAndEachScreenHasABanner() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen's decision arrives from other threads, so the looper is pumped
        // repeatedly for up to 15 seconds of wall-clock time.
        TestSupport.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 15000);
        // InterstitialAd.isLoaded always returns false here, so more than 14 ticks show that the
        // splash screen waited out its full count.
        assertTrue(splash.elapsedTicks > 14);

        RecordVoice main = openMainScreen(splash);
        FrameLayout banner = main.findViewById(R.id.banner);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // The other two screens are built directly, and each must hold an AdView as its first
        // banner child.
        banner = Robolectric.buildActivity(ApplyEffect_Activity.class).setup().get().findViewById(R.id.banner_effect);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        banner = Robolectric.buildActivity(SavedRecording_Activity.class).setup().get().findViewById(R.id.banner_saved);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
