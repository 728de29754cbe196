/*
 * Stand-in for GSYRecordWave's MP3RadioStreamPlayer (CarGuo's recorder library; not served; it decodes
 * MP3 with MediaCodec). It plays 16-bit PCM WAV, the format the stand-in MP3Recorder writes, from a
 * file path or a URL through android.media.AudioTrack on a worker thread, in real time. Each 20 ms
 * block's peak amplitude goes to the data list (at most maxSize entries when maxSize > 0). The
 * delegate hears buffering, started, stopped (at the end or after stop()), or error (unreadable or
 * not such a WAV).
 */
package com.piterwilson.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class MP3RadioStreamPlayer {

    private static final int HEADER_SIZE = 44;

    private String urlString;
    private MP3RadioStreamDelegate delegate;
    private ArrayList<Short> dataList;
    private int maxSize;
    private volatile boolean stopped;
    private Thread thread;

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public void setDelegate(MP3RadioStreamDelegate delegate) {
        this.delegate = delegate;
    }

    public void setDataList(ArrayList<Short> dataList, int maxSize) {
        this.dataList = dataList;
        this.maxSize = maxSize;
    }

    /** Starts playing on a worker thread; failures reach the delegate's onRadioPlayerError. */
    public void play() throws IOException {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                playStream();
            }
        }, "MP3RadioStreamPlayer");
        thread.start();
    }

    /** Stops playing and returns once the player has stopped. */
    public void stop() {
        stopped = true;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void release() {
        stop();
    }

    private void playStream() {
        if (delegate != null) {
            delegate.onRadioPlayerBuffering(this);
        }
        try (InputStream in = urlString.contains("://") ? new URL(urlString).openStream() : new FileInputStream(urlString)) {
            DataInputStream data = new DataInputStream(in);
            byte[] headerBytes = new byte[HEADER_SIZE];
            data.readFully(headerBytes);
            ByteBuffer header = ByteBuffer.wrap(headerBytes).order(ByteOrder.LITTLE_ENDIAN);
            int channels = header.getShort(22);
            int sampleRate = header.getInt(24);
            if (!new String(headerBytes, 0, 4, "US-ASCII").equals("RIFF") || header.getShort(20) != 1
                    || header.getShort(34) != 16 || channels < 1 || channels > 2 || sampleRate <= 0) {
                throw new IOException("not a 16-bit PCM WAV: " + urlString);
            }
            play(data, sampleRate, channels);
        } catch (IOException | RuntimeException e) {
            if (delegate != null) {
                delegate.onRadioPlayerError(this);
            }
            return;
        }
        if (delegate != null) {
            delegate.onRadioPlayerStopped(this);
        }
    }

    private void play(DataInputStream data, int sampleRate, int channels) throws IOException {
        int block = sampleRate / 50 * channels * 2;
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int bufferSize = Math.max(2 * block, AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT));
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        try {
            track.play();
            if (delegate != null) {
                delegate.onRadioPlayerPlaybackStarted(this);
            }
            byte[] buffer = new byte[block];
            long started = SystemClock.elapsedRealtime();
            long bytesPlayed = 0;
            while (!stopped) {
                // AudioTrack.write waits for the speaker; keep to the clock where it does not.
                long ahead = bytesPlayed * 1000 / (sampleRate * channels * 2) - (SystemClock.elapsedRealtime() - started);
                if (ahead > 0) {
                    sleep(Math.min(ahead, 20));
                    continue;
                }
                int read = readBlock(data, buffer);
                if (read < 2) {
                    break;
                }
                read -= read % 2;
                track.write(buffer, 0, read);
                bytesPlayed += read;
                ByteBuffer samples = ByteBuffer.wrap(buffer, 0, read).order(ByteOrder.LITTLE_ENDIAN);
                int peak = 0;
                while (samples.remaining() >= 2) {
                    peak = Math.max(peak, Math.abs(samples.getShort()));
                }
                addVolume((short) Math.min(peak, Short.MAX_VALUE));
            }
            track.stop();
        } finally {
            track.release();
        }
    }

    /** Fills the buffer unless the stream ends first; the count of bytes read. */
    private static int readBlock(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        while (total < buffer.length && (read = in.read(buffer, total, buffer.length - total)) > 0) {
            total += read;
        }
        return total;
    }

    private void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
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
}
