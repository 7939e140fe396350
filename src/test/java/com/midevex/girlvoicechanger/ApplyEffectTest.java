/*
 * Drives the effects screen under Robolectric from a known starting point: setUp makes a clip with
 * two taps on the main screen's mic, overwrites it with a 440 Hz tone, and opens the effects
 * screen with the intent the main screen started. The tests then tap a row's play button or pick
 * items from its popup menu. They check the measured frequency of the rendered file, the shadow
 * media player's state, toasts, and the default ringtone or share intent that the ExcludedUrls
 * helpers produce. The preview helper registers media info for output_sound.mp3 before each play
 * tap, so the shadow player can load that file.
 */
package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApplyEffectTest {

    private ApplyEffect_Activity effects;
    private File recording;

    /** Records on the main screen, replaces the clip with a 440 Hz tone and opens the effects screen. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setOffline();
        TestSupport.grantPermissions();
        // The microphone gets no samples here, because the clip's content is replaced by the tone
        // before the effects screen opens.
        TestSupport.feedMicrophone(new short[0]);
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        View mic = main.findViewById(R.id.recordicon);
        // The first tap starts recording and the second stops it; the second also starts the
        // effects screen, whose intent is read next.
        mic.performClick();
        mic.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        recording = new File(RecordVoice.saveDirPath, "output.mp3");
        TestSupport.writeTone(recording, 440);
        effects = Robolectric.buildActivity(ApplyEffect_Activity.class, next).setup().get();
        // Idling the main looper lets the list lay out its rows before row() looks them up by
        // child index.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position, int view) {
        // getChildAt counts only the row views that exist, so a position must be one the list has
        // laid out.
        return ((ListView) effects.findViewById(R.id.list)).getChildAt(position).findViewById(view);
    }

    private void chooseFromMenu(int position, int item) {
        row(position, R.id.settings).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's listener is called directly instead of tapping the popup's own view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void saveRendersTheRowsVoiceUnderItsName() throws Exception {
        chooseFromMenu(0, R.id.save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save).performClick();
        // An empty name is refused with a toast before any rendering starts.
        assertEquals("Please enter filename", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.filename)).setText("party");
        dialog.findViewById(R.id.save).performClick();
        // Rendering runs off the main thread, and the dialog closes only once it is done, so the
        // test idles until then.
        TestSupport.idleUntil(() -> !dialog.isShowing(), 20000);

        // Saved names join the row's title and the typed name with @@, the same form the
        // saved-recordings screen splits.
        File saved = new File(RecordVoice.saveDirPath, "Young Lady@@party.mp3");
        // Row 0 raises pitch by five semitones: 440 × 2^(5/12) ≈ 587.3 Hz, allowing 2 Hz either
        // way.
        assertEquals(440 * Math.pow(2, 5 / 12.0), TestSupport.measureTone(saved), 2);
    }

    /** Taps a row's play button and waits until its rendered preview plays. */
    private File preview(int position) throws Exception {
        File preview = new File(RecordVoice.saveDirPath, "output_sound.mp3");
        DataSource source = DataSource.toDataSource(preview.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(position, R.id.play).performClick();
        // The play tap renders first and creates the player only afterwards, so the wait covers
        // both steps.
        TestSupport.idleUntil(() -> effects.mediaPlayer != null && shadowOf(effects.mediaPlayer).isReallyPlaying(), 20000);
        assertEquals(source, shadowOf(effects.mediaPlayer).getDataSource());
        return preview;
    }

    @Test
    public void playRendersThePreviewAndPlaysIt() throws Exception {
        // Row 7 lowers pitch by half a semitone: 440 × 2^(-0.5/12) ≈ 427.5 Hz.
        assertEquals(440 * Math.pow(2, -0.5 / 12), TestSupport.measureTone(preview(7)), 2);
    }

    @Test
    public void aPreviewThatPlaysToItsEndPlaysAgainOnTheNextTap() throws Exception {
        preview(7);
        // Idling 2 s passes the registered 1000 ms duration, so the completion handling runs
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(effects.mediaPlayer).isReallyPlaying());
        preview(7);
    }

    @Test
    public void playWithoutARecordingAsksForOne() {
        assertTrue(recording.delete());
        row(2, R.id.play).performClick();
        assertEquals("Please record the voice", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneAndShareActOnThePreview() throws Exception {
        chooseFromMenu(3, R.id.ringtone);
        // No preview exists yet, so the copy in setDefaultSound throws, the new media store entry
        // is deleted, a toast is shown and the default ringtone stays unset.
        assertEquals("Could not set the sound", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(effects, RingtoneManager.TYPE_RINGTONE));

        File preview = preview(3);
        chooseFromMenu(3, R.id.ringtone);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(effects, RingtoneManager.TYPE_RINGTONE);
        try (InputStream in = effects.getContentResolver().openInputStream(ringtone)) {
            // The default ringtone must be a byte-for-byte copy of the preview in the media store.
            assertArrayEquals(Files.readAllBytes(preview.toPath()), in.readAllBytes());
        }
        try (Cursor entry = effects.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(entry.moveToFirst());
            // A ringtone entry gets IS_RINGTONE 1 and IS_NOTIFICATION 0, as setDefaultSound sets
            // them for TYPE_RINGTONE.
            assertEquals(1, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE)));
            assertEquals(0, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION)));
        }

        chooseFromMenu(3, R.id.share);
        Intent chooser = shadowOf(effects).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // shareSound wraps its ACTION_SEND intent in a chooser, so the real intent is read from
        // the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(preview), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
