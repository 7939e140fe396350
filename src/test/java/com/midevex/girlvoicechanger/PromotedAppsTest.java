/*
 * Checks how the main screen uses the promoted-app list. startWithApps writes an XML list of apps
 * to a temporary folder and passes it to TestSupport.useAppList. It then starts the main screen
 * online and idles until RecordVoice.apps reaches the expected size. With four apps left after
 * dropping the app's own id, back opens an exit dialog whose entries, store links, cancel and exit
 * buttons are tested. With three apps, back closes the screen directly.
 */
package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the main screen online with an app list of these store ids, and waits until it keeps `kept`. */
    private RecordVoice startWithApps(int kept, String... ids) throws Exception {
        StringBuilder xml = new StringBuilder("<apps>");
        for (String id : ids) {
            // Each entry is named "App <id>", links to the store page of that id, and points its
            // image at a file URI inside the temporary folder.
            xml.append("<app><name>App ").append(id).append("</name><url>market://details?id=").append(id)
                    .append("</url><image>").append(new File(folder.getRoot(), id + ".png").toURI()).append("</image></app>");
        }
        // TemporaryFolder.newFile fails if the file already exists, so startWithApps can run only
        // once per test.
        File list = folder.newFile("apps.xml");
        Files.write(list.toPath(), xml.append("</apps>").toString().getBytes("UTF-8"));
        TestSupport.useAppList(list);
        RecordVoice main = Robolectric.buildActivity(RecordVoice.class).setup().get();
        // The count to wait for is the number of ids minus those in ExcludedUrls.urls: five ids
        // here, less the app's own, leaves 4.
        TestSupport.idleUntil(() -> RecordVoice.apps.size() == kept, 10000);
        return main;
    }

    private static void pressBack(RecordVoice main) {
        // Both key-down and key-up are sent, as a real back press would send them.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backShowsTheOtherFourAppsInTheExitDialog() throws Exception {
        RecordVoice main = startWithApps(4, "com.a", "com.midevex.girlvoicechanger", "com.b", "com.c", "com.d");

        pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        int[] names = {R.id.firstText, R.id.secondText, R.id.thirdText, R.id.fourthText};
        String[] expected = {"App com.a", "App com.b", "App com.c", "App com.d"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(expected[i], ((TextView) dialog.findViewById(names[i])).getText().toString());
        }

        // The screen starts a permission request at launch; taking it off the queue first makes
        // the next read return the store intent.
        shadowOf(main).getNextStartedActivity();  // the permission request
        dialog.findViewById(R.id.thirdImage).performClick();
        assertEquals("market://details?id=com.c", shadowOf(main).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        pressBack(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withFewerThanFourAppsBackClosesTheScreen() throws Exception {
        RecordVoice main = startWithApps(3, "com.a", "com.b", "com.c");

        pressBack(main);
        // No dialog is ever created when fewer than four apps remain.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
