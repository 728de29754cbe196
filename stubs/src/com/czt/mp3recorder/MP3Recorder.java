/*
 * Stand-in for GSYRecordWave's MP3Recorder (CarGuo's recorder library; not served; its MP3 encoder is
 * native LAME). It records the microphone through android.media.AudioRecord (44.1 kHz, mono, 16 bit)
 * on a worker thread and writes the samples to the file as a WAV file, not MP3. Each 20 ms block's
 * peak amplitude goes to the data list (at most maxSize entries when maxSize > 0, the oldest dropped) as the volume.
 * A failed read sends ERROR_TYPE to the error handler and ends the recording.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MP3Recorder {

    public static final int ERROR_TYPE = 22;

    private static final int SAMPLE_RATE = 44100;
    private static final int BLOCK = SAMPLE_RATE / 50;
    private static final int HEADER_SIZE = 44;

    private final File file;
    private ArrayList<Short> dataList;
    private int maxSize;
    private Handler errorHandler;
    private volatile boolean recording;
    private volatile boolean pause;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        this.dataList = dataList;
        this.maxSize = maxSize;
    }

    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /** Starts recording into the file; an IOException when the file or the microphone can't be opened. */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(2 * BLOCK, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("microphone unavailable");
        }
        final RandomAccessFile out;
        try {
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            // The 44 zero bytes hold the place of the WAV header, so the samples start at the data
            // offset. finish() overwrites them, so until stop() returns the file has no valid
            // header.
            out.write(new byte[HEADER_SIZE]);
        } catch (IOException e) {
            audioRecord.release();
            throw e;
        }
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, out);
            }
        }, "MP3Recorder");
        thread.start();
    }

    /** Stops recording and returns once the file is complete. */
    public void stop() {
        recording = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(AudioRecord audioRecord, RandomAccessFile out) {
        short[] samples = new short[BLOCK];
        ByteBuffer bytes = ByteBuffer.allocate(2 * BLOCK).order(ByteOrder.LITTLE_ENDIAN);
        long started = SystemClock.elapsedRealtime();
        long samplesRead = 0;
        try {
            while (recording) {
                // AudioRecord.read waits for the microphone; keep to the clock where it does not.
                long ahead = samplesRead * 1000 / SAMPLE_RATE - (SystemClock.elapsedRealtime() - started);
                if (ahead > 0) {
                    Thread.sleep(Math.min(ahead, 20));
                    continue;
                }
                int read = audioRecord.read(samples, 0, BLOCK);
                if (read < 0) {
                    recording = false;
                    if (errorHandler != null) {
                        errorHandler.sendEmptyMessage(ERROR_TYPE);
                    }
                    break;
                }
                samplesRead += read;
                if (!pause && read > 0) {
                    bytes.clear();
                    int peak = 0;
                    for (int i = 0; i < read; i++) {
                        bytes.putShort(samples[i]);
                        peak = Math.max(peak, Math.abs(samples[i]));
                    }
                    out.write(bytes.array(), 0, 2 * read);
                    addVolume((short) Math.min(peak, Short.MAX_VALUE));
                }
            }
        } catch (IOException | InterruptedException e) {
            recording = false;
        } finally {
            audioRecord.stop();
            audioRecord.release();
            finish(out);
        }
    }

    private void addVolume(short volume) {
        if (dataList == null) {
            return;
        }
        synchronized (dataList) {
            dataList.add(volume);
            while (maxSize > 0 && dataList.size() > maxSize) {
                dataList.remove(0);
            }
        }
    }

    /** Writes the WAV header for the samples written and closes the file. */
    private static void finish(RandomAccessFile out) {
        try {
            // The sizes come from the file length. One second of mono 16-bit audio gives a
            // dataSize of 88200 and a RIFF size of 36 + 88200 = 88236.
            int dataSize = (int) out.length() - HEADER_SIZE;
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVE".getBytes("US-ASCII"));
            header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
            header.put("data".getBytes("US-ASCII")).putInt(dataSize);
            out.seek(0);
            out.write(header.array());
            out.close();
        } catch (IOException ignored) {
        }
    }
}
