package ru.wellalix.ceoboard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Adds a person label, with a name and a photo, to a container.
 */
public class PeopleLabel {
    public static void inflate(Context context, ViewGroup container, String peopleName, String photoUri) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns the container itself, so the name and photo
        // lookups below search the whole container.
        View view = layoutInflater.inflate(R.layout.template_people_label, container, true);
        TextView nameTv = view.findViewById(R.id.name);
        ImageView photo = view.findViewById(R.id.photo);
        nameTv.setText(peopleName);
        Drawable errorDrawable = null;
        if (peopleName != null) {
            // The name is split on single spaces, for example "Anna Ivanova" into two words, to
            // build a placeholder from the initials in the primary and white colours; a null name
            // leaves no fallback image.
            errorDrawable = Utils.getPlaceholderDrawableByInitialLetters(peopleName.split(" "),
                    ContextCompat.getColor(context, R.color.colorPrimary),
                    Color.WHITE);
        }
        // The photo is loaded with caching and cropped with a corner radius of 120 px and no
        // margin; the placeholder is shown if loading fails.
        Utils.loadImageWithCaching(photoUri, photo, errorDrawable, new RoundedCornersTransformation(120, 0));
    }
}
