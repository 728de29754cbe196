/*
 * Exercises the photo and voice-note flows of PointAttActivity across the screens they start,
 * passing results between Robolectric activities by hand through answer(). Photo tests go from the
 * point screen to TakePhotoActivity1, the capture intent and DrawPictureActivity and back, then
 * check the stored ProjectPointFileModel rows of type 0 and the photo list. Voice tests drive the
 * recorder dialog with touch events and RecordTools, then check rows of type 1, the files in
 * FileUtils.getAppPath(), listed durations and audio played. All rows are read back by project id
 * with status 0.
 */
package com.mirezo.freemeso.main.tk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirezo.freemeso.R;
import com.mirezo.freemeso.config.ConstantValues;
import com.mirezo.freemeso.db.ProjectPointFileModel;
import com.mirezo.freemeso.db.ProjectPointModel;
import com.mirezo.freemeso.main.record.RecordTools;
import com.shuyu.waveview.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import static com.mirezo.freemeso.main.tk.PointAttActivityTest.click;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.confirmDelete;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.newPoint;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.open;
import static com.mirezo.freemeso.main.tk.PointAttActivityTest.project;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A point's photos (camera, doodle, delete) and voice notes (record, list, play, delete), started
 * the way the point screen starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class PointMediaTest {

    /**
     * Project made current in setUp; every media row is queried under it.
     */
    private String projectId;

    @Before
    public void setUp() {
        projectId = project(0);
        ConstantValues.CURRENT_PROJECT_ID = projectId;
        // Grants camera and microphone before any screen opens, so both flows proceed without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    private static void writeJpeg(OutputStream out) throws IOException {
        // A 64×48 bitmap compressed at quality 90 gives a real, non-empty JPEG. The stream is
        // closed here, so each call needs a fresh one.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Hands the result of the screen that the caller started for a result back to the caller. */
    private static Intent answer(Activity caller, Activity started) {
        // getNext removes the pending request, so a caller's request can be answered only once;
        // peekNext elsewhere looks without removing it.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        // Delivers the started screen's own result code and intent to the caller's
        // onActivityResult, then drains the looper so that follow-up work has run.
        shadowOf(caller).receiveResult(request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowOf(started).getResultIntent();
    }

    private View photoCell(Activity activity, int index) {
        // Cells are the RecyclerView's attached children. On a new point, cell 0 starts the
        // camera; with one stored photo, cell 0 is that photo and the adapter counts two items.
        return ((RecyclerView) activity.findViewById(R.id.recycleView_photo)).getChildAt(index);
    }

    /** An existing point with one photo that waits for upload. */
    private PointAttActivity pointWithPhoto(String path) throws IOException {
        // The image is written first, so the file the row points at exists when the screen opens
        // and loads it.
        writeJpeg(new FileOutputStream(path));
        ProjectPointModel point = new ProjectPointModel();
        point.setProject_id(projectId);
        ProjectPointModel.insert(point);
        ProjectPointFileModel photo = new ProjectPointFileModel();
        photo.setPid(point.getId());
        photo.setPath(path);
        photo.setProject_id(projectId);
        ProjectPointFileModel.insert(photo);
        return open(PointAttActivity.class, new Intent().putExtra("pid", point.getId()));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsMarkedWithTheDirectionAndStored() throws IOException {
        PointAttActivity point = open(PointAttActivity.class, newPoint(false));
        // Cell 0 of a new point starts TakePhotoActivity1 with request code 16. Peeking leaves
        // that request for answer() to take later.
        photoCell(point, 0).performClick();
        Intent take = shadowOf(point).peekNextStartedActivityForResult().intent;
        assertEquals(16, shadowOf(point).peekNextStartedActivityForResult().requestCode);
        TakePhotoActivity1 camera = open(TakePhotoActivity1.class, take);

        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes the file that the provider's "external" root maps the uri to
        String shared = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().replaceFirst("^/external", "");
        writeJpeg(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), shared)));
        // Sends RESULT_OK with no data, so the camera screen works from the file it named in
        // EXTRA_OUTPUT. It then starts the drawing screen with source 0 and the direction string
        // for 0.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Intent mark = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(0, mark.getIntExtra("source", -1));
        assertEquals(point.getString(R.string.str_photo_direction, 0), mark.getStringExtra("direction"));

        DrawPictureActivity draw = open(DrawPictureActivity.class, mark);
        // iv_right returns the given path as oldpath. The camera screen then answers the point
        // screen with a non-empty file whose path differs from the marked one.
        click(draw, R.id.iv_right);
        assertEquals(mark.getStringExtra("path"), answer(camera, draw).getStringExtra("oldpath"));
        String path = answer(point, camera).getStringExtra("path");
        assertTrue(new File(path).length() > 0);
        assertFalse(path.equals(mark.getStringExtra("path")));

        // Exactly one type-0 row holds that final path, and the photo list now counts the photo
        // plus one more item.
        Vector<ProjectPointFileModel> rows = ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0);
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getPath());
        assertEquals(0, rows.get(0).getType());
        assertEquals(2, ((RecyclerView) point.findViewById(R.id.recycleView_photo)).getAdapter().getItemCount());
        ((TextView) point.findViewById(R.id.et_lable)).setText("风机2");
        // The label is filled first because a point without one is not saved. Saving links the
        // photo row's pid to the saved point's id.
        click(point, R.id.tv_save);
        assertEquals(rows.get(0).getPid(), ((ProjectPointModel) shadowOf(point).getResultIntent().getSerializableExtra("pointModel")).getId());
    }

    @Test
    public void aStoredPhotoIsDoodledAndReplaced() throws IOException {
        String old = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg").getPath();
        PointAttActivity point = pointWithPhoto(old);
        photoCell(point, 0).performClick();
        Intent edit = shadowOf(point).peekNextStartedActivityForResult().intent;
        // Tapping a stored photo opens DrawPictureActivity with edit set to true, which shows the
        // ll_oper bar.
        assertTrue(edit.getBooleanExtra("edit", false));
        DrawPictureActivity draw = open(DrawPictureActivity.class, edit);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.ll_oper).getVisibility());
        // tv_finish returns a path that exists and replaces the path on the single stored row
        // instead of adding a row.
        click(draw, R.id.tv_finish);
        String path = answer(point, draw).getStringExtra("path");
        assertTrue(new File(path).exists());
        assertEquals(path, ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0).get(0).getPath());
    }

    @Test
    public void aLongPressDeletesAPhotoWithoutOpeningIt() throws IOException {
        PointAttActivity point = pointWithPhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg").getPath());
        // The long click must be consumed. After confirming, the row is gone and the list holds
        // one item.
        assertTrue(photoCell(point, 0).performLongClick());
        confirmDelete();
        assertTrue(ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0).isEmpty());
        assertEquals(1, ((RecyclerView) point.findViewById(R.id.recycleView_photo)).getAdapter().getItemCount());
    }

    @Test
    public void aMissingPhotoClosesTheDrawingScreen() {
        // With invalid image data disallowed, decoding the missing file yields no bitmap, and the
        // screen finishes while starting.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        DrawPictureActivity draw = open(DrawPictureActivity.class, new Intent()
                .putExtra("path", "/nowhere/c.jpg").putExtra("source", 1).putExtra("edit", true));
        assertTrue(draw.isFinishing());
    }

    private static void touch(View view, int action, float y) {
        // Builds the event at x 10 with downTime 0 and the current uptime, then idles so the touch
        // listener's posted work runs.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Holds the button for two seconds; released above it, the take is cancelled. */
    static void speak(View button, float releaseAt) throws InterruptedException {
        // Presses at y 10, inside the button. The real sleeps give the recording thread time to
        // start and write. idleMainLooper advances the main looper clock by two seconds. Releasing
        // at y 10 keeps the take; releasing at a negative y, above the view, cancels it.
        touch(button, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(300);
        touch(button, MotionEvent.ACTION_UP, releaseAt);
    }

    /** What a media extractor reads from a WAV file that the recorder wrote (16-bit mono, 44.1 kHz). */
    static void registerWav(String path) {
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 44100, 1);
        // Gives the duration in microseconds: bytes after a 44-byte header over 88,200 bytes per
        // second (44,100 × 2 bytes × 1 channel). For example, 176,444 bytes gives 176,400 ×
        // 1,000,000 / 88,200 = 2,000,000 µs.
        format.setLong(MediaFormat.KEY_DURATION, (new File(path).length() - 44) * 1000000L / 88200);
        // Registers the format with empty sample data, so the extractor reports this path's
        // duration.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[0]);
    }

    @Test
    public void voiceNotesAreRecordedListedPlayedAndDeleted() throws InterruptedException {
        PointAttActivity point = open(PointAttActivity.class, newPoint(false));
        click(point, R.id.tv_record);
        Dialog recorder = ShadowDialog.getLatestDialog();
        View button = recorder.findViewById(R.id.tv_speak);
        File recordings = new File(FileUtils.getAppPath());
        // The second of three takes is released above the button. So one file exists after two
        // takes, and two files and two rows exist after the third.
        speak(button, 10);
        speak(button, -50);
        assertEquals(1, recordings.list().length);
        speak(button, 10);

        Vector<ProjectPointFileModel> rows = ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0);
        assertEquals(2, rows.size());
        assertEquals(2, recordings.list().length);
        // Each voice row has type 1 and is registered so the list can read its duration.
        for (ProjectPointFileModel row : rows) {
            assertEquals(1, row.getType());
            registerWav(row.getPath());
        }
        // Once the dialog closes and the looper idles, list_record shows both takes; the first
        // shows 3″.
        recorder.dismiss();
        ShadowLooper.idleMainLooper();
        ListView list = point.findViewById(R.id.list_record);
        assertEquals(2, list.getChildCount());
        assertEquals("3″", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());

        final AtomicInteger played = new AtomicInteger();
        // Counts bytes written to any AudioTrack. Playback runs off the main thread, so the loop
        // waits up to 100 × 20 ms = 2 s for data before stopping playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        list.getChildAt(0).findViewById(R.id.iv_icon).performClick();
        for (int i = 0; i < 100 && played.get() == 0; i++) {
            Thread.sleep(20);
        }
        RecordTools.getInstance().endPlayRecord();
        assertTrue(played.get() > 0);

        // A long press on the icon asks for confirmation. Afterwards one row remains and the
        // adapter holds one item.
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_icon).performLongClick());
        confirmDelete();
        assertEquals(1, ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0).size());
        assertEquals(1, list.getAdapter().getCount());

        // A failed microphone read ends that take, so the next one records; playing while
        // recording ends the take and keeps it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read returns -3, a negative count, so this take records no audio.
                return -3;
            }
        });
        RecordTools.getInstance().startRecord();
        // Polls for up to 2 s of real time, idling the looper each round so the toast posted by
        // the failed take appears.
        for (int i = 0; i < 100 && !"没有麦克风权限".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // With the default source restored, a new take starts. Playing a file while it records
        // ends the take, and the row count returns to 2.
        ShadowAudioRecord.clearSource();
        RecordTools.getInstance().startRecord();
        RecordTools.getInstance().startPlayRecord(rows.get(0).getPath());
        RecordTools.getInstance().endPlayRecord();
        assertEquals(2, ProjectPointFileModel.quearyAllByProjectIdandStatus(projectId, 0).size());
    }
}
