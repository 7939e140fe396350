package com.midevex.girlvoicechanger;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The store ids that the promoted-app list never shows, and the helpers that hand a recording to
 * the system as ringtone, notification sound or share.
 */
public class ExcludedUrls {

    // This app's own id: the exit dialog never promotes the app itself.
    public static ArrayList<String> urls = new ArrayList<>(Arrays.asList("com.midevex.girlvoicechanger"));

    public static void setRingTone(String folder, String fileName, Context context) {
        setDefaultSound(folder, fileName, context, RingtoneManager.TYPE_RINGTONE);
    }

    public static void setNRingTone(String folder, String fileName, Context context) {
        setDefaultSound(folder, fileName, context, RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * The chooser gets a file URI of the recording itself, not a media-store copy.
     */
    public static void shareSound(String folder, String fileName, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(folder, fileName)));
        context.startActivity(Intent.createChooser(share, "Share Sound"));
    }

    /**
     * Registers a copy of the file in the media store, as Android 10 and later keep it, as audio
     * flagged for that type of sound in the Ringtones or Notifications folder, and makes it the
     * default sound of that type.
     */
    private static void setDefaultSound(String folder, String fileName, Context context, int type) {
        // Any type other than TYPE_RINGTONE is filed as a notification sound, in the Notifications
        // folder.
        boolean ringtone = type == RingtoneManager.TYPE_RINGTONE;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                ringtone ? Environment.DIRECTORY_RINGTONES : Environment.DIRECTORY_NOTIFICATIONS);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, !ringtone);
        // Clearing both flags marks the copy as exactly one kind of sound.
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = context.getContentResolver();
        Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // If the copy fails, the new media-store entry is deleted so no empty sound is left, and
        // the current default stays as it was.
        try (OutputStream out = resolver.openOutputStream(sound)) {
            Files.copy(new File(folder, fileName).toPath(), out);
        } catch (IOException e) {
            resolver.delete(sound, null, null);
            Toast.makeText(context, "Could not set the sound", Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after the whole file is copied, so the default never points at a partial
        // copy.
        RingtoneManager.setActualDefaultRingtoneUri(context, type, sound);
    }
}
