/*
 * Builds the drawer header in code: a photo above a row that holds the name and server lines and
 * an arrow. The row's click handler flips a local listShown flag and swaps the arrow icon to
 * match. Only then does it call the caller's listener. setPhoto shows an initials placeholder
 * until the image from the URL loads.
 */
package ru.wellalix.ceoboard.ui.menu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Header of the navigation drawer: photo (initials until it loads), user name and server name.
 * Tapping the name row toggles the list of accounts; tapping the photo opens the profile.
 */
public class DrawerHeaderView extends LinearLayout {

    private final ImageView photo;
    private final TextView name;
    private final TextView server;
    private final ImageView listArrow;
    private final View accountRow;
    /**
     * Starts false, matching the down arrow set in the constructor; only a click on the row
     * changes it.
     */
    private boolean listShown;

    public DrawerHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_side);
        // The top padding is twice the side padding.
        setPadding(padding, padding * 2, padding, padding);
        setBackgroundColor(ContextCompat.getColor(context, R.color.primary));

        // The photo is a 64dp square converted to pixels by dp(), and CENTER_CROP fills it without
        // distortion.
        int photoSize = dp(64);
        photo = new ImageView(context);
        photo.setId(R.id.shell_drawer_header_photo);
        photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(photo, new LayoutParams(photoSize, photoSize));

        LinearLayout row = new LinearLayout(context);
        row.setId(R.id.shell_drawer_header_account);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = padding / 2;
        addView(row, rowParams);
        accountRow = row;

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the texts all the width left after the 24dp arrow, so long
        // names are ellipsized instead of pushing the arrow out of the row.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        name = new TextView(context);
        name.setId(R.id.shell_drawer_header_name);
        name.setTextColor(ContextCompat.getColor(context, R.color.white));
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; a scaled unit would convert
        // the size a second time.
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
        name.setSingleLine(true);
        name.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(name);

        server = new TextView(context);
        server.setId(R.id.shell_drawer_header_server);
        server.setTextColor(ContextCompat.getColor(context, R.color.white));
        server.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_medium));
        server.setSingleLine(true);
        server.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(server);

        listArrow = new ImageView(context);
        listArrow.setImageResource(R.drawable.ic_arrow_downward);
        row.addView(listArrow, new LayoutParams(dp(24), dp(24)));
    }

    public void setName(String text) {
        // Null becomes an empty string and surrounding spaces are removed, whereas setServer uses
        // its text as given.
        name.setText(text == null ? "" : text.trim());
    }

    public void setServer(String text) {
        server.setText(text);
    }

    public void setPhoto(String url, String firstName, String lastName) {
        int white = ContextCompat.getColor(getContext(), R.color.white);
        int circle = ContextCompat.getColor(getContext(), R.color.primary_dark);
        // Null names become empty strings before the initials placeholder is built, in white on
        // primary_dark.
        Utils.loadImageWithCaching(url, photo,
                Utils.getPlaceholderDrawableByInitialLetters(
                        firstName == null ? "" : firstName, lastName == null ? "" : lastName, white, circle),
                null);
    }

    /**
     * Called on each tap of the account row; the arrow flips between "down" (menu) and "up"
     * (accounts).
     */
    public void setListSpinnerListener(View.OnClickListener listener) {
        accountRow.setOnClickListener(v -> {
            // The flag flips even when listener is null, so the arrow still toggles.
            listShown = !listShown;
            listArrow.setImageResource(listShown ? R.drawable.ic_arrow_upward : R.drawable.ic_arrow_downward);
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    public void setOnClickListenerProfile(View.OnClickListener listener) {
        photo.setOnClickListener(listener);
    }

    private int dp(int value) {
        // The result is rounded to the nearest pixel: 24dp at density 1.5 gives 36px, and 64dp at
        // density 2.75 gives 176px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
