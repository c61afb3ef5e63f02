/*
 * Replaces whatever the container shows with the default placeholder layout, filled with the given
 * drawable and message.
 */
package ru.wellalix.ceoboard.ui.abstracts.placeholders;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class CustomPlaceholder {
    public static void inflate(Context context, ViewGroup placeholderContainer, @DrawableRes int image, String text_message) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Clearing first means repeated calls leave one placeholder instead of stacking several.
        placeholderContainer.removeAllViews();

        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        View placeholderView = inflater.inflate(R.layout.placeholder_default, placeholderContainer, true);

        ImageView placeholder_image = placeholderView.findViewById(R.id.placeholder_image);

        placeholder_image.setImageDrawable(context.getResources().getDrawable(image));
        TextView placeholder_text = placeholderView.findViewById(R.id.placeholder_text);
        placeholder_text.setText(text_message);
    }
}
