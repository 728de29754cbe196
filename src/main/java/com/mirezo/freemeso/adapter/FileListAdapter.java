/*
 * Shows string items as black 15sp rows built from the platform's simple_list_item_1 layout.
 * getView styles the row's text view itself, then hands the same view to ArrayAdapter, which
 * writes the item text into it.
 */
package com.mirezo.freemeso.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class FileListAdapter extends ArrayAdapter {

    public FileListAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public FileListAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public FileListAdapter(@NonNull Context context, int resource, @NonNull Object[] objects) {
        super(context, resource, objects);
    }

    public FileListAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull Object[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public FileListAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        super(context, resource, objects);
    }

    public FileListAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Items must be Strings, or this cast throws ClassCastException.
        String s = (String) getItem(position);

        // Inflating here means ArrayAdapter always receives a non-null view and reuses it, so
        // getView never inflates the layout id passed to the constructors.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(15);
        textView.setText(s);

        // ArrayAdapter writes the item text again, into the root of simple_list_item_1 when no
        // textViewResourceId was given; that root is text1 itself, so the color and size set above
        // stay.
        return super.getView(position, convertView, parent);
    }
}
