/*
 * Builds each dialog in a fixed order in onCreate: the base layout, the subclass content inflated
 * into the card, the close icon wired to dismiss, then initView and finally the window size.
 * Subclasses supply getContentId and initView and may override initWindowParams.
 */
package com.mirezo.freemeso.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirezo.freemeso.R;

import java.lang.ref.WeakReference;

/**
 * Parent of the app's dialogs: a card (rl_bg) that holds the content layout of getContentId(),
 * with a close icon (iv_cloce) at its top right.
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Posts work from background threads to the main thread.
     */
    protected static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Held weakly, so get() may return null once the context is gone.
     */
    protected WeakReference<Context> mContext;
    protected ImageView iv_cloce;
    protected RelativeLayout rl_bg;

    public BaseDialog(Context context) {
        this(context, R.style.dialog_theme);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = new WeakReference<>(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_base);
        // A touch outside the card also dismisses the dialog, not only the close icon.
        setCanceledOnTouchOutside(true);
        rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_cloce = (ImageView) findViewById(R.id.iv_cloce);
        // Inflated with the card as parent and attached to it, so the content's layout parameters
        // apply inside the card.
        LayoutInflater.from(getContext()).inflate(getContentId(), rl_bg, true);
        iv_cloce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Called after the content is attached, so subclasses can find their views with
        // findViewById.
        initView();
        initWindowParams();
    }

    public abstract int getContentId();

    public abstract void initView();

    /**
     * Full width, content height, centred.
     */
    protected void initWindowParams() {
        Window w = getWindow();
        if (w != null) {
            // The default dialog background pads the window; clearing that padding lets the full
            // width reach the screen edges.
            w.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            w.setAttributes(lp);
            w.setGravity(Gravity.CENTER);
        }
    }
}
