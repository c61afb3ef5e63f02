/*
 * Swaps the container's contents for the no-report layout and shows the given string resource as
 * its message.
 */
package ru.wellalix.ceoboard.ui.abstracts.placeholders;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class NoDataMainScreenPlaceholder {
    public static void inflate(Context context, ViewGroup placeholderContainer, @StringRes int message) {
        LayoutInflater inflater = LayoutInflater.from(context);

        placeholderContainer.removeAllViews();

        View placeholderView = inflater.inflate(R.layout.placeholder_no_report, placeholderContainer, true);

        TextView noDataText = placeholderView.findViewById(R.id.no_data_message);
        // setText(int) looks up a string resource, so message must be a resource id, not a number
        // to display.
        noDataText.setText(message);
    }
}
