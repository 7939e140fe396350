package com.midevex.girlvoicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a file. The uncompressed recorder reads 16-bit mono PCM from
 * AudioRecord on its own thread, from start() until stop(), and writes it as a RIFF/WAVE file.
 * The header is written with empty sizes at prepare() and its sizes are filled in at stop().
 */
public class ExtAudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final short CHANNELS = 1;
    private static final short BITS_PER_SAMPLE = 16;

    private AudioRecord audioRecord;
    private RandomAccessFile output;
    private String outputPath;
    private Thread readThread;
    private volatile boolean reading;
    private int dataSize;

    /**
     * Only the uncompressed recorder is made: the app asks for false, and compressed recording is
     * not part of it.
     */
    public static ExtAudioRecorder getInstanse(boolean compressed) {
        return new ExtAudioRecorder();
    }

    public void setOutputFile(String path) {
        outputPath = path;
    }

    /**
     * Opens the microphone and the output file, replacing an earlier file at that path, and writes
     * the WAV header.
     */
    public void prepare() {
        // At least SAMPLE_RATE / 5 = 8820 bytes, which is 4410 samples or 0.1 s of 16-bit mono,
        // even when the device minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            output = new RandomAccessFile(outputPath, "rw");
            // Truncate so that a longer earlier recording leaves no tail after the new data.
            output.setLength(0);
            // 44-byte header. 36 is the RIFF size with no data (44 − 8), byte rate is 44100 × 1 ×
            // 16 / 8 = 88200, and block align is 2.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36).put("WAVE".getBytes());
            header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort(CHANNELS).putInt(SAMPLE_RATE)
                    .putInt(SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8)
                    .putShort((short) (CHANNELS * BITS_PER_SAMPLE / 8)).putShort(BITS_PER_SAMPLE);
            header.put("data".getBytes()).putInt(0);
            output.write(header.array());
            dataSize = 0;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + outputPath, e);
        }
    }

    public void start() {
        audioRecord.startRecording();
        reading = true;
        readThread = new Thread(new Runnable() {
            public void run() {
                // Each read is 0.1 s: 4410 samples, written as 8820 little-endian bytes.
                short[] samples = new short[SAMPLE_RATE / 10];
                ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                try {
                    while (reading) {
                        int read = audioRecord.read(samples, 0, samples.length);
                        if (read > 0) {
                            bytes.clear();
                            bytes.asShortBuffer().put(samples, 0, read);
                            output.write(bytes.array(), 0, read * 2);
                            // Only this thread changes dataSize; stop() reads it after join(), so
                            // it sees the final count.
                            dataSize += read * 2;
                        }
                    }
                } catch (IOException e) {
                    // A failed write ends the loop, so stop() can still join the thread.
                    reading = false;
                }
            }
        });
        readThread.start();
    }

    /**
     * Ends the reading thread and the microphone, fills in the header sizes and closes the file.
     */
    public void stop() {
        reading = false;
        try {
            // Wait for the last buffer to reach the file before the sizes are patched, or the
            // header would fall short of the data.
            readThread.join();
            audioRecord.stop();
            output.seek(4);
            // RandomAccessFile writes big-endian, so the bytes are reversed to keep the WAV's
            // little-endian layout. For example, 20000 data bytes give a RIFF size of 20036.
            output.writeInt(Integer.reverseBytes(36 + dataSize));
            output.seek(40);
            output.writeInt(Integer.reverseBytes(dataSize));
            output.close();
        } catch (InterruptedException | IOException e) {
            throw new IllegalStateException("Cannot finish " + outputPath, e);
        }
    }

    public void release() {
        audioRecord.release();
    }
}
