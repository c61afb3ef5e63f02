/*
 * Swaps the container's contents for the no-connection layout and hands the given listener to its
 * retry button.
 */
package ru.wellalix.ceoboard.ui.abstracts.placeholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;

public class NoConnectionPlaceholder {

    public static void inflate(Context context, ViewGroup placeholderContainer, View.OnClickListener retry) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Clearing first means repeated calls leave one placeholder instead of stacking several.
        placeholderContainer.removeAllViews();
        View placeholderView = inflater.inflate(R.layout.placeholder_no_connection, placeholderContainer, true);
        View action = placeholderView.findViewById(R.id.retryButton);
        action.setOnClickListener(retry);
    }
}
