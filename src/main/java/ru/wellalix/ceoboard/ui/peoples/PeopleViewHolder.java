/*
 * Holds the views of one row in the sectioned people list: a header text for section rows, and
 * name, sub-name, icon and divider for person rows. bindItemHeader sets the header text and
 * typeface, and toString returns that text.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;

public class PeopleViewHolder extends RecyclerView.ViewHolder {

    public int delta;
    public int index;
    private TextView mTextViewHeader;
    public  TextView mName;
    public  TextView sub_name;
    public  ImageView iconLogo;
    public  final View line;

    PeopleViewHolder(View view) {
        super(view);
        // Header and person rows share this holder; an id missing from a row's layout leaves its
        // field null.
        mTextViewHeader = (TextView) view.findViewById(R.id.text);
        mName = (TextView) itemView.findViewById(R.id.item_people_list_name);
        sub_name = (TextView) itemView.findViewById(R.id.item_people_list_sub_name);
        iconLogo = (ImageView) itemView.findViewById(R.id.item_people_list_phone);
        line = itemView.findViewById(R.id.item_people_list_line);
    }

    public void bindItemHeader(String text, Typeface typeface) {
        mTextViewHeader.setText(text);
        mTextViewHeader.setTypeface(typeface);
    }

    @Override
    public String toString() {
        return mTextViewHeader.getText().toString(); }

}
