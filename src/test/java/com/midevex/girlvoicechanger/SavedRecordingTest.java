/*
 * Tests the saved-recordings screen, opened through the main screen's menu. setUp fills the
 * recordings folder with two Title@@name.mp3 files and three other files, and only the first two
 * become rows. Rows are found by the name shown in them. Each row's menu dialog leads to rename,
 * delete, ringtone, notification and share. The tests check the file system, the rows that remain,
 * the empty-folder image, the shared media player and the default sounds in the media store.
 */
package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavedRecordingTest {

    private SavedRecording_Activity screen;
    private File folder;

    /** Fills the recordings folder and opens the screen from the main screen's menu. */
    @Before
    public void setUp() throws Exception {
        TestSupport.setOffline();
        TestSupport.grantPermissions();
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        folder = new File(RecordVoice.saveDirPath);
        // The part before @@ is shown as the row's title and the part after it as the row's name.
        TestSupport.writeTone(new File(folder, "Old Women@@a.mp3"), 300);
        TestSupport.writeTone(new File(folder, "Small Baby@@b.mp3"), 600);
        // These names lack @@ and must not appear as rows; delete must also leave them on disk.
        for (String other : new String[]{"output.mp3", "output_sound.mp3", "notes.mp3"}) {
            TestSupport.writeTone(new File(folder, other), 440);
        }
        shadowOf(main).clickMenuItem(R.id.savefiles);
        Intent next = shadowOf(main).getNextStartedActivity();
        screen = Robolectric.buildActivity(SavedRecording_Activity.class, next).setup().get();
        // Idling lets the list lay out its rows before any test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        return screen.findViewById(R.id.list_savedRecording);
    }

    /** Title by name, as the rows show them. */
    private Map<String, String> rows() {
        // Idling first makes the rows reflect any rename or delete that has just happened.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            rows.put(((TextView) row.findViewById(R.id.txtName)).getText().toString(),
                    ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        }
        return rows;
    }

    /**
     * Rows are matched by the name text, so their order in the list does not matter.
     */
    private View row(String name, int view) {
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            if (((TextView) row.findViewById(R.id.txtName)).getText().toString().equals(name)) {
                return row.findViewById(view);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens a row's menu and taps one of its items. */
    private void choose(String name, int item) {
        // The share icon opens the row's menu dialog; the chosen item is tapped inside that
        // dialog.
        row(name, R.id.imgShare).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    @Test
    public void listsTheSavedRecordingsAndPlaysAndStopsOne() {
        Map<String, String> expected = new HashMap<>();
        expected.put("a.mp3", "Old Women");
        expected.put("b.mp3", "Small Baby");
        assertEquals(expected, rows());
        assertEquals(View.GONE, screen.findViewById(R.id.noRecordingFile).getVisibility());

        DataSource source = DataSource.toDataSource(new File(folder, "Small Baby@@b.mp3").getAbsolutePath());
        // Registering a 1000 ms duration lets the shadow player load this file and later reach its
        // end.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        row("b.mp3", R.id.imgPlayRecording).performClick();
        assertTrue(shadowOf(screen.player).isReallyPlaying());
        assertEquals(source, shadowOf(screen.player).getDataSource());
        // A second tap on the same row stops playback instead of restarting it.
        row("b.mp3", R.id.imgPlayRecording).performClick();
        assertFalse(shadowOf(screen.player).isReallyPlaying());
    }

    @Test
    public void aRecordingThatPlaysToItsEndReleasesItsPlayerAndPlaysAgainOnTheNextTap() {
        DataSource source = DataSource.toDataSource(new File(folder, "Old Women@@a.mp3").getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
        row("a.mp3", R.id.imgPlayRecording).performClick();
        MediaPlayer finished = screen.player;
        // Idling 2 s passes the 1000 ms end, and the screen must then release the finished player,
        // leaving it in the END state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());

        // The next tap must build a new player, because the released one cannot play again.
        row("a.mp3", R.id.imgPlayRecording).performClick();
        assertTrue(shadowOf(screen.player).isReallyPlaying());
    }

    @Test
    public void renameKeepsTheTitleAndRefusesAnEmptyName() {
        choose("b.mp3", R.id.txtRename);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("Rename Recording", ((TextView) rename.findViewById(R.id.txtDialogTitle)).getText().toString());
        rename.findViewById(R.id.save).performClick();
        // An empty name is refused with a toast and the dialog stays open.
        assertEquals("Fill the Recording Name", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        ((EditText) rename.findViewById(R.id.filename)).setText("c");
        rename.findViewById(R.id.save).performClick();
        assertFalse(rename.isShowing());
        // Rename keeps the title before @@ and replaces only the part after it, so the row keeps
        // "Small Baby".
        assertFalse(new File(folder, "Small Baby@@b.mp3").exists());
        assertTrue(new File(folder, "Small Baby@@c.mp3").exists());
        assertEquals("Small Baby", rows().get("c.mp3"));
    }

    @Test
    public void deleteRemovesTheFileAndRowAndShowsTheEmptyImageAtTheEnd() {
        for (String name : new String[]{"a.mp3", "b.mp3"}) {
            choose(name, R.id.txtDelet);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // The delete happens only after the positive button of the confirmation dialog.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(rows().containsKey(name));
        }
        assertFalse(new File(folder, "Old Women@@a.mp3").exists());
        assertFalse(new File(folder, "Small Baby@@b.mp3").exists());
        // Deleting rows removes only their own files; output.mp3 stays in the folder.
        assertTrue(new File(folder, "output.mp3").exists());
        // The empty-folder image appears once the last row is gone.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noRecordingFile).getVisibility());
    }

    private void assertDefaultSound(int type, File expected) throws Exception {
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(screen, type);
        try (InputStream in = screen.getContentResolver().openInputStream(sound)) {
            // The default sound must be a byte-for-byte copy of the selected file in the media
            // store.
            assertArrayEquals(Files.readAllBytes(expected.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void shareRingtoneAndNotificationActOnTheSelectedRecording() throws Exception {
        File selected = new File(folder, "Small Baby@@b.mp3");
        choose("b.mp3", R.id.txtNRingTone);
        // Notification and ringtone are set one after the other on the same file, and each keeps
        // its own default.
        assertDefaultSound(RingtoneManager.TYPE_NOTIFICATION, selected);
        choose("b.mp3", R.id.txtRingTone);
        assertDefaultSound(RingtoneManager.TYPE_RINGTONE, selected);

        choose("b.mp3", R.id.txtShare);
        // Share opens a chooser, and the send intent inside it carries the selected file's Uri.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(selected), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
