/*
 * Supplies the three fixed rows of the per-person access spinner: edit, read and delete, at
 * positions 0, 1 and 2. The collapsed spinner shows only the selected row's icon, and the open
 * drop-down shows both title and icon. Each row's item id is one of the ID_ constants, which
 * SharePeopleAdapter reads back to decide what a selection means.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;

public class ShareActionAdapter extends BaseAdapter {

    /**
     * These ids come back as the id argument of a spinner selection; they are not positions, which
     * start at 0.
     */
    public static final int ID_EDIT = 1;
    public static final int ID_READ = 2;
    public static final int ID_DELETE = 3;

    private List<ShareActionItem> items = new ArrayList<>();

    public ShareActionAdapter(Context context) {
        ShareActionItem edit = new ShareActionItem(ContextCompat.getDrawable(context, R.drawable.edit_svg), context.getString(R.string.task_share_action_edit), ID_EDIT);
        ShareActionItem watch = new ShareActionItem(ContextCompat.getDrawable(context, R.drawable.ic_eye), context.getString(R.string.task_share_action_read), ID_READ);
        // Delete has no icon, so its ImageView is set to a null drawable in both the collapsed and
        // drop-down views.
        ShareActionItem delete = new ShareActionItem(null, context.getString(R.string.task_share_action_delete), ID_DELETE);
        items.add(edit);
        items.add(watch);
        items.add(delete);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the action constant rather than the position, e.g. position 1 yields ID_READ =
        // 2.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareActionItem action = (ShareActionItem) getItem(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The collapsed layout gets only the icon, never the title.
        final View rowView = inflater.inflate(R.layout.item_spinner_task_share, parent, false);
        ImageView image = (ImageView) rowView.findViewById(R.id.image);
        image.setImageDrawable(action.getIcon());
        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ShareActionItem action = (ShareActionItem) getItem(position);
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The drop-down layout must contain both a name TextView and an image view.
        final View rowView = inflater.inflate(R.layout.item_spinner_task_share_dropdown, parent, false);
        TextView name = (TextView) rowView.findViewById(R.id.name);
        name.setText(action.title);
        ImageView image = (ImageView) rowView.findViewById(R.id.image);
        image.setImageDrawable(action.getIcon());
        return rowView;
    }

    /**
     * Immutable holder for one spinner row; the enclosing adapter reads title and id directly.
     */
    public class ShareActionItem {
        private final Drawable icon;
        private final String title;
        private final int id;

        public ShareActionItem(Drawable icon, String title, int id) {
            this.icon = icon;
            this.title = title;
            this.id = id;
        }

        public Drawable getIcon() {
            return icon;
        }
    }
}
