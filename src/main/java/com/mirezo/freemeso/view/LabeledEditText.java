/*
 * Builds its two children in code: a small label above a single-line field, stacked vertically. An
 * internal watcher ties the label's visibility to whether the field holds text, and the watchers
 * callers add go on the same field.
 */
package com.mirezo.freemeso.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text field with a label: the bottom hint shows inside the empty field, and the top hint
 * shows above the field once it holds text.
 */
public class LabeledEditText extends LinearLayout {

    /**
     * Adds nothing to TextWatcher; it is only the type that addTextChangedListener accepts.
     */
    public interface LabeledTextWatcher extends TextWatcher {
    }

    private final TextView topHint;
    private final EditText editText;

    public LabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topHint = new TextView(context);
        topHint.setTextSize(12);
        // Invisible rather than gone, so the label keeps its space and the field does not shift
        // when the label appears.
        topHint.setVisibility(INVISIBLE);
        editText = new EditText(context);
        // Removing the background drops the field's default underline.
        editText.setBackground(null);
        editText.setSingleLine(true);
        addView(topHint);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also runs for setText, so text filled in by code shows the label, and
                // clearing the field hides it again.
                topHint.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            }
        });
    }

    /**
     * Gives the inner EditText for settings this wrapper does not expose.
     */
    public EditText getTextView() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTopHint(String hint) {
        topHint.setText(hint);
    }

    public void setBottomHint(String hint) {
        editText.setHint(hint);
    }

    public void addTextChangedListener(LabeledTextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }
}
