/*
 * Swaps the container's contents for the no-data layout, wires retry, optionally replaces its text
 * and sets the retry button's font.
 */
package ru.wellalix.ceoboard.ui.abstracts.placeholders;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class NoDataPlaceholder {
    public static void inflate(Context context, ViewGroup placeholderContainer, View.OnClickListener retry, String textHolder) {
        LayoutInflater inflater = LayoutInflater.from(context);

        placeholderContainer.removeAllViews();

        View placeholderView = inflater.inflate(R.layout.placeholder_no_data, placeholderContainer, true);
        View action = placeholderView.findViewById(R.id.retryButton);
        action.setOnClickListener(retry);
        TextView text = placeholderView.findViewById(R.id.text_no_data);
        // A missing text view is tolerated, and an empty textHolder keeps the layout's own text;
        // textHolder itself must not be null, since isEmpty is called on it.
        if (text != null && !textHolder.isEmpty()) {
            text.setText(textHolder);
        }
        // The retryButton view is looked up again as a TextView, so that view must be a TextView
        // or a subclass such as Button.
        TextView retryButton = placeholderView.findViewById(R.id.retryButton);
        retryButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
