/*
 * Shows each cursor row as a list item with its "marketName" text, and passes clicks on the row's
 * image button and on its linear layout to a callback with the row's cursor position. newView
 * inflates the item layout and then calls bindView, which sets the text and attaches both
 * listeners.
 */
package de.dordefen.helper;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import de.dordefen.R;

class CustomCursorAdapter extends SimpleCursorAdapter {
    private final String TAG = this.getClass().getName();
    private final ICustomCursorAdapter mICustomCursorAdapter;

    /**
     * The toolbar manager passed in serves as the callback for both kinds of click.
     */
    public CustomCursorAdapter(MyTimeToolbarManager l, Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
        mICustomCursorAdapter = l;
    }

    @Override
    public void bindView(View v, final Context context, Cursor cursor) {
        // The position is read at bind time, so each listener reports the row this view was last
        // bound to, including after the view is reused.
        final int listPosition = cursor.getPosition();
        ImageButton btnload = v.findViewById(R.id.imageButton1);
        TextView tv = v.findViewById(R.id.text1);
        LinearLayout ll = v.findViewById(R.id.linearLayout1);


        // The cursor must contain a "marketName" column.
        int nameCol = cursor.getColumnIndex("marketName");
        tv.setText(cursor.getString(nameCol));

        btnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mICustomCursorAdapter.onSuggestinButtonClick(listPosition);
            }
        });

        ll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mICustomCursorAdapter.onSuggestionItemClick(listPosition);
            }
        });

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.searchlist_item, parent, false);
        bindView(v, context, cursor);
        return v;
    }

    /**
     * Both callbacks receive cursor positions, not row IDs.
     */
    public interface ICustomCursorAdapter {
        void onSuggestinButtonClick(int position);

        void onSuggestionItemClick(int position);
    }
}
