/*
 * Tests the main recording screen under Robolectric, with TestSupport.setOffline called before
 * each test. The recording tests feed known samples to the microphone, tap the mic, and check the
 * timer label, the status text, the next started activity and the bytes of the WAV file. The WAV
 * offsets follow the 44-byte header that ExtAudioRecorder writes. Other tests cover leaving the
 * screen mid-recording, the missing-permission paths, how permission answers map to a toast, the
 * options menu intents and the volume keys.
 */
package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordVoiceTest {

    @Before
    public void setUp() {
        TestSupport.setOffline();
    }

    @Test
    public void twoTapsRecordTheMicrophoneAsWavAndOpenTheEffectsScreen() throws Exception {
        TestSupport.grantPermissions();
        short[] signal = new short[10000];
        for (int i = 0; i < signal.length; i++) {
            // The values run from -30000 up to 29999, so each fits in a short; for example i =
            // 1000 gives 37000 - 30000 = 7000.
            signal[i] = (short) (i * 37 % 60000 - 30000);
        }
        TestSupport.feedMicrophone(signal);
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        ImageView mic = main.findViewById(R.id.recordicon);
        TextView time = main.findViewById(R.id.mTimeLabel);
        TextView info = main.findViewById(R.id.txtInfoLable);

        mic.performClick();
        assertEquals(main.getString(R.string.stop_Recording), info.getText().toString());
        assertTrue(((AnimationDrawable) mic.getBackground()).isRunning());
        // Moving startTime 61000 ms into the past makes the next tick's elapsed time read as 1
        // minute 1 second, in hours : minutes : seconds form.
        main.startTime -= 61000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00 : 01 : 01", time.getText().toString());

        mic.performClick();
        // Stopping resets the label to zero and restores the start prompt.
        assertEquals("00 : 00 : 00", time.getText().toString());
        assertEquals(main.getString(R.string.start_Recording), info.getText().toString());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ApplyEffect_Activity.class.getName(), next.getComponent().getClassName());

        // The clip keeps the .mp3 name but holds WAV data.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(RecordVoice.saveDirPath, "output.mp3").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x46464952, wav.getInt(0));  // "RIFF"
        // The RIFF size, filled in at stop, is 36 plus the data bytes: 36 + 10000 × 2 = 20036.
        assertEquals(36 + signal.length * 2, wav.getInt(4));
        assertEquals(1, wav.getShort(20));  // PCM
        assertEquals(1, wav.getShort(22));  // mono
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // The data size at offset 40 is 2 bytes per 16-bit mono sample, so 20000.
        assertEquals(signal.length * 2, wav.getInt(40));
        for (int i = 0; i < signal.length; i++) {
            // Samples follow the 44-byte header in order, little-endian, exactly as fed.
            assertEquals(signal[i], wav.getShort(44 + 2 * i));
        }
    }

    @Test
    public void leavingTheScreenWhileRecordingFinishesTheClipAndStopsTheTimer() throws Exception {
        TestSupport.grantPermissions();
        TestSupport.feedMicrophone(new short[1000]);
        ActivityController<RecordVoice> controller = Robolectric.buildActivity(RecordVoice.class).setup();
        RecordVoice main = controller.get();
        TextView time = main.findViewById(R.id.mTimeLabel);
        File clip = new File(RecordVoice.saveDirPath, "output.mp3");
        main.findViewById(R.id.recordicon).performClick();
        // Waits until the reading thread has written all 1000 fed samples, giving 44 + 2000 bytes.
        TestSupport.idleUntil(() -> clip.length() == 44 + 2000, 5000);

        // Destroying the screen while recording must still stop the recorder, which fills in the
        // data size checked below.
        controller.pause().stop().destroy();
        // A marker text: if the timer kept running, its next tick would overwrite it during the 2
        // s idle.
        time.setText("left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("left", time.getText().toString());
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(clip.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2000, wav.getInt(40));
    }

    @Test
    public void withoutPermissionsTheMicOpensTheSettingsPageAndRecordsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // Marking the write-settings app op as errored makes the screen open the
        // manage-write-settings page for this package at launch.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        Intent writeSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertEquals("package:com.midevex.girlvoicechanger", writeSettings.getDataString());
        // No permissions are granted in this test, so the launch requests all three.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);

        // Without permissions the mic tap opens the app's details page and no clip file is
        // written.
        main.findViewById(R.id.recordicon).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.midevex.girlvoicechanger", settings.getDataString());
        assertFalse(new File(RecordVoice.saveDirPath, "output.mp3").exists());
    }

    @Test
    public void thePermissionAnswerIsShownAndOnlyWriteAndRecordDecideIt() {
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;

        // The answers follow the order of the asked permissions; denying the second one gives
        // Denied, while denying only the third still gives Granted.
        main.onRequestPermissionsResult(1, asked, new int[]{granted, denied, granted});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        main.onRequestPermissionsResult(1, asked, new int[]{granted, granted, denied});
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensSavedFilesMoreAppsAndTheStorePage() {
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        shadowOf(main).getNextStartedActivity();  // the permission request

        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.savefiles));
        assertEquals(SavedRecording_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(main).clickMenuItem(R.id.more));
        assertEquals("market://search?q=pub:Sample+Studio", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(main).clickMenuItem(R.id.rate));
        assertEquals("market://details?id=com.midevex.girlvoicechanger",
                shadowOf(main).getNextStartedActivity().getDataString());
        // Each menu item started exactly one activity; nothing else is queued.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theVolumeKeysRaiseAndLowerTheMusicStream() {
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, one volume-up press gives 6 and two volume-down presses give 4, so each
        // key press moves the music stream by one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
