/*
 * Turns a touch gesture on a text view into start, cancel and finish callbacks for a voice take.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Press and hold to speak: a press starts the take, a release inside the button finishes it, and
 * a release after sliding up out of the button, or a cancelled touch, cancels it. It does not
 * record itself; the listener does.
 */
public class AudioRecorderButton extends AppCompatTextView {

    public interface RecorderListener {
        void onStart();

        void onCancel();

        void onFinish(float seconds);
    }

    private RecorderListener mRecorderListener;
    private long startTime;

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmRecorderListener(RecorderListener listener) {
        mRecorderListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view handles touches as a plain text view.
        if (mRecorderListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The event time is in milliseconds and is kept to measure the take on release.
                startTime = event.getEventTime();
                mRecorderListener.onStart();
                break;
            case MotionEvent.ACTION_UP:
                // A negative y means the finger was lifted above the view's top edge.
                if (event.getY() < 0) {
                    mRecorderListener.onCancel();
                } else {
                    // Duration in seconds: a press at 1000 ms and a release at 3500 ms give 2.5f.
                    mRecorderListener.onFinish((event.getEventTime() - startTime) / 1000f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mRecorderListener.onCancel();
                break;
        }
        // Moves are ignored, but every event is consumed, so the view keeps receiving the gesture
        // through to its release.
        return true;
    }
}
