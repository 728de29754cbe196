/*
 * Stand-in for the Doodle image-editing library (cn.hzw.doodle, not served): DialogController shows
 * the text-input dialog. OK hands the entered text to the enter listener as the clicked view's tag.
 */
package cn.hzw.doodle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

public class DialogController {

    public static Dialog showInputTextDialog(Activity activity, String text, final View.OnClickListener enterClick,
                                             final View.OnClickListener cancelClick) {
        final EditText editText = new EditText(activity);
        if (text != null) {
            editText.setText(text);
        }
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(editText)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v.setTag(editText.getText().toString());
                if (enterClick != null) {
                    enterClick.onClick(v);
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancelClick != null) {
                    cancelClick.onClick(v);
                }
            }
        });
        return dialog;
    }
}
