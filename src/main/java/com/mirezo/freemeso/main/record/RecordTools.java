/*
 * Records microphone audio into new MP3 files and plays MP3 files back through one shared
 * instance, reporting progress to a single RecordListener. mCurrentStatus tracks whether the
 * instance is idle, recording or playing, and each start or stop method checks it to decide
 * whether to stop the recorder or the player. The recorder and the player both write samples into
 * the same dataList. While recording, a runnable on the main looper reads the newest sample every
 * 30 ms and reports it as a decibel value. Player callbacks return the status to RECORD_NORMAL.
 */
package com.mirezo.freemeso.main.record;

import android.app.Activity;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.MP3Recorder;
import com.mirezo.freemeso.ApplicationEx;
import com.mirezo.freemeso.util.DeviceUtil;
import com.mirezo.freemeso.util.ToastUtil;
import com.piterwilson.audio.MP3RadioStreamDelegate;
import com.piterwilson.audio.MP3RadioStreamPlayer;
import com.shuyu.waveview.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.UUID;

public class RecordTools implements MP3RadioStreamDelegate {
    /**
     * Holds the instance returned by getInstance, which creates it on the first call.
     */
    private static RecordTools recordTools;
    private MP3Recorder mRecorder;
    /**
     * Holds one of RECORD_NORMAL, RECORD_RECORDING or RECORD_PLAYING.
     */
    private int mCurrentStatus = 0;
    private Activity activity;
    public final static int RECORD_NORMAL = 0, RECORD_RECORDING = 1, RECORD_PLAYING = 2;
    private String filePath;
    //播放相关
    MP3RadioStreamPlayer audioPlayer;
    private RecordListener mRecordListener;
    /**
     * Sample buffer shared by recorder and player; the volume runnable locks on it while reading.
     */
    private ArrayList<Short> dataList = new ArrayList<>();

    public static RecordTools getInstance() {
        if (recordTools == null) {
            recordTools = new RecordTools();
        }
        return recordTools;
    }


    @Override
    public void onRadioPlayerPlaybackStarted(MP3RadioStreamPlayer player) {

    }

    @Override
    public void onRadioPlayerStopped(MP3RadioStreamPlayer player) {
        mCurrentStatus = RECORD_NORMAL;
        if (mRecordListener != null) {
            mRecordListener.endPlayRecord();
        }

    }

    @Override
    public void onRadioPlayerError(MP3RadioStreamPlayer player) {
        // The status is set to RECORD_NORMAL before resolveReset runs, so resolveReset stops
        // neither the player nor the recorder and only clears filePath.
        mCurrentStatus = RECORD_NORMAL;
        resolveReset();
    }

    @Override
    public void onRadioPlayerBuffering(MP3RadioStreamPlayer player) {

    }

    private void resolveReset() {
        filePath = "";
        if (mCurrentStatus == RECORD_PLAYING) {
            audioPlayer.stop();
        }
        if (mCurrentStatus == RECORD_RECORDING) {
            mRecorder.stop();
        }
        mCurrentStatus = RECORD_NORMAL;
    }


    /**
     * Formats milliseconds as minutes and seconds, e.g. 75000 gives "01:15"; hours are not shown,
     * so 3675000 also gives "01:15".
     */
    private String toTime(long millisecond) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
        return timeFormat.format(millisecond);
    }

    /**
     * A call during recording is ignored, and a call during playback stops the player first.
     */
    public void startRecord() {
        if (mCurrentStatus == RECORD_RECORDING) {
            return;
        }

        if (mCurrentStatus == RECORD_PLAYING) {
            audioPlayer.stop();
        }
        // The app directory is created first; if that fails, nothing starts and the status is
        // unchanged.
        filePath = FileUtils.getAppPath();
        File file = new File(filePath);
        if (!file.exists()) {
            if (!file.mkdirs()) {//不存在则创建
                ToastUtil.showToast("创建文件失败");
                return;
            }
        }
        // A random UUID name gives every take its own file.
        filePath = FileUtils.getAppPath() + (UUID.randomUUID().toString()) + ".mp3";
        mRecorder = new MP3Recorder(new File(filePath));
        // The second argument is the screen width in dp, e.g. 1080 px at 3 px per dp gives 360.
        mRecorder.setDataList(dataList, DeviceUtil.getScreenWidth() / DeviceUtil.dp2px(1));
        mRecorder.setErrorHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The recorder's error is treated as a missing microphone permission; the partial
                // file is deleted.
                if (msg.what == MP3Recorder.ERROR_TYPE) {
                    ToastUtil.showToast("没有麦克风权限");
                    resolveError();
                }
            }
        });
        try {
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast("录音出现异常");
            resolveError();
            return;
        }
        mCurrentStatus = RECORD_RECORDING;
        // Starts the volume loop, which keeps running until removeCallbacks cancels it.
        handler.post(runnable);
    }

    /**
     * Deletes the partial file, stops the recorder if it is still running and cancels the volume
     * loop.
     */
    private void resolveError() {
        FileUtils.deleteFile(filePath);
        filePath = "";
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.stop();
        }
        // The take is over, so a new startRecord can begin.
        mCurrentStatus = RECORD_NORMAL;
        handler.removeCallbacks(runnable);
    }

    /**
     * Bound to the main looper, so the runnable and its listener calls run on the main thread.
     * ApplicationEx.instance must already be set when the first instance is built.
     */
    private final Handler handler = new Handler(ApplicationEx.instance.getMainLooper());

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Locks the same list that the recorder fills.
            synchronized (dataList) {
                try {
                    int size = dataList.size();
                    if (size > 0) {
                        short value = dataList.get(size - 1);
                        //短时能量计算音量分贝
                        if (value > 1) {
                            // Converts the newest sample to decibels, e.g. 100 gives 20 ×
                            // log10(100) = 40. Values of 1 or less are skipped, since they would
                            // give 0 or an undefined log.
                            float volume = (float) (20 * Math.log10(value));
                            if (mRecordListener != null) {
                                mRecordListener.Recording(volume);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // Re-posts itself, which gives roughly 33 volume updates per second.
            handler.postDelayed(this, 30);
        }
    };

    /**
     * The listener gets filePath only if the recorder was still recording. The status reset and
     * loop cancel happen in every case.
     */
    public void endRecord() {
        if (mRecorder != null && mRecorder.isRecording()) {
            mRecorder.setPause(false);
            mRecorder.stop();
            if (mRecordListener != null) {
                mRecordListener.endRecord(filePath);
            }
        }
        mCurrentStatus = RECORD_NORMAL;
        handler.removeCallbacks(runnable);
    }

    /**
     * Drops the take: the recorder stops and its file is deleted, so nothing is reported and the
     * next startRecord begins a new file.
     */
    public void pauseRecord() {
        if (mCurrentStatus == RECORD_RECORDING) {
            mRecorder.stop();
            FileUtils.deleteFile(filePath);
            mCurrentStatus = RECORD_NORMAL;
            handler.removeCallbacks(runnable);
        }

    }




    public void startPlayRecord(String path) {
        // Recording is ended first, because playback writes into the same dataList; the take
        // is reported to the listener as finished.
        if (mCurrentStatus == RECORD_RECORDING) {
            endRecord();
        }
        mCurrentStatus = RECORD_PLAYING;
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
        }
        // A fresh player is built for each playback, after any previous one has been stopped and
        // released.
        audioPlayer = new MP3RadioStreamPlayer();
        audioPlayer.setUrlString(path);
        audioPlayer.setDelegate(this);
        // Playback fills dataList too, but the volume loop is not posted here.
        audioPlayer.setDataList(dataList, DeviceUtil.getScreenWidth() / DeviceUtil.dp2px(1));
        try {
            audioPlayer.play();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //基于MediaExtractor类获取音频文件的时长信息
    public long getDuration(String path) {
        MediaExtractor extractor = new MediaExtractor();//实例化一个
        try {
            extractor.setDataSource(path); //设置播放路径
        } catch (Exception e) { //因为可能会有file找不到的Exception
            extractor.release();
            return 0;
        }
        // Only the first track is read. The duration is in microseconds, e.g. 3000000 is 3 s. The
        // method returns 0 when the source cannot be opened or the track is not audio.
        MediaFormat format = extractor.getTrackFormat(0);
        extractor.release();
        String mine = format.getString(MediaFormat.KEY_MIME);
        if (!mine.startsWith("audio/")) {
            Log.e("MP3RadioStreamPlayer", "不是音频文件!");
            return 0;
        }
        int channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        return format.getLong(MediaFormat.KEY_DURATION);//获取到的time数据是以微秒为单位
    }

    /**
     * Stops the player without changing the status itself; the status changes only through player
     * callbacks or other methods.
     */
    public void pausePlayRecord() {
        if (mCurrentStatus == RECORD_PLAYING) {
            audioPlayer.stop();
        }

    }

    /**
     * Unlike pausePlayRecord, this stops the player and resets the status directly.
     */
    public void endPlayRecord() {
        if (mCurrentStatus == RECORD_PLAYING) {
            audioPlayer.stop();
            mCurrentStatus = RECORD_NORMAL;
        }
    }

    public void setmRecordListener(RecordListener mRecordListener) {
        this.mRecordListener = mRecordListener;
    }

    /**
     * Of these callbacks, the shown code calls only Recording, endRecord and endPlayRecord.
     */
    public interface RecordListener {

        void startRecord();

        void Recording(float voice);

        void pauseRecord();

        void endRecord(String path);

        void startPlayRecord();

        void pausePlayRecord();

        void endPlayRecord();

        void playRecording(String path, String time);
    }

}
