package com.midevex.girlvoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Shared set-up for the tests: network state, the promoted-app list setting and waiting. */
final class TestSupport {

    private TestSupport() {
    }

    /** Points the promoted-app list at a local file, never at the address in the code. */
    static void useAppList(File list) throws Exception {
        RecordVoice.appListUrl = list.toURI().toURL().toString();
    }

    static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Feeds AudioRecord these samples, then silence with no data. */
    static void feedMicrophone(short[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Once the samples run out, every read returns 0. For example, 100 samples read 64
                // at a time give 64, 36, then 0.
                int count = Math.min(size, samples.length - position);
                System.arraycopy(samples, position, data, offset, count);
                position += count;
                return count;
            }
        });
    }

    /** Writes one second of a sine tone as a 16-bit mono 44.1 kHz WAV file. */
    static void writeTone(File file, double hertz) throws IOException {
        // The file is a 44-byte header plus 2 bytes for each of 44100 samples, 88244 bytes in all.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * 44100).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size of 88236 is the file length less 8, and the byte rate of 88200 is 44100
        // samples of 2 bytes.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * 44100).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(44100).putInt(2 * 44100).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(2 * 44100);
        for (int i = 0; i < 44100; i++) {
            // An amplitude of 10000 crosses both ±3000 thresholds of measureTone in every cycle.
            wav.putShort((short) (10000 * Math.sin(2 * Math.PI * hertz * i / 44100)));
        }
        Files.write(file.toPath(), wav.array());
    }

    /**
     * Measures the tone of a 16-bit mono 44.1 kHz WAV file from its rising edges in the middle half,
     * with hysteresis, so the edges of the clip and small splices do not count.
     */
    static double measureTone(File file) throws IOException {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(0x46464952, wav.getInt(0));  // "RIFF"
        // These fixed offsets assume the 44-byte header that writeTone writes, with no other chunk
        // before the data.
        assertEquals(44100, wav.getInt(24));
        int samples = wav.getInt(40) / 2;
        // Starting at -1, the first rising edge only marks the start, so cycles counts whole
        // periods from the first edge to the last.
        int cycles = -1;
        int first = 0;
        int last = 0;
        // Because this starts high, a clip that opens above 3000 must first drop below -3000
        // before an edge counts.
        boolean high = true;
        for (int i = samples / 4; i < samples * 3 / 4; i++) {
            short sample = wav.getShort(44 + 2 * i);
            if (!high && sample > 3000) {
                high = true;
                cycles++;
                first = cycles == 0 ? i : first;
                last = i;
            } else if (high && sample < -3000) {
                high = false;
            }
        }
        // At 440 Hz an edge comes about every 100.2 samples, which gives 440. With fewer than two
        // edges the result is NaN or -Infinity.
        return cycles * 44100.0 / (last - first);
    }

    /** Takes the device off the network, which Robolectric reports as connected. */
    static void setOffline() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep gives other threads time to post before idle() runs what is due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
