/*
 * Binds a list of task history entries into RecyclerView rows, each showing the acting person's
 * name and avatar, the entry title, its description and a formatted date. Every row comes from one
 * layout, its child views are looked up once in the view holder, and binding reads the entry at
 * the given position from the list kept by the base adapter, which also receives the click
 * listener.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.history;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class TaskHistoryAdapter extends BaseAdapter<TaskHistoryItem, TaskHistoryAdapter.TaskHistoryViewHolder> {
    public TaskHistoryAdapter(BaseAdapter.OnItemClickListener<TaskHistoryItem> listener) {
        super(listener);
    }

    @Override
    public TaskHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context; passing false leaves the row unattached so
        // RecyclerView can add it itself.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return new TaskHistoryViewHolder(inflater.inflate(R.layout.item_task_history, parent, false));
    }

    @Override
    public void onBindViewHolder(TaskHistoryViewHolder holder, int position) {
        TaskHistoryItem item = getItemAt(position);
        // Entries without a person get an ellipsis instead of a name, and no image is loaded for
        // them.
        if (item.getPersonObject() != null) {
            holder.name.setText(item.getPersonObject().getName());
            // The initials placeholder in the primary color stands in while no photo is shown, and
            // the transformation with radius 360 and margin 0 rounds the avatar's corners.
            Utils.loadImageWithCaching(item.getPersonObject().getPhoto(), holder.photo, Utils.getPlaceholderDrawableByInitialLetters(item.getPersonObject(), -1, ContextCompat.getColor(holder.photo.getContext(), R.color.colorPrimary)), new RoundedCornersTransformation(360, 0));
        } else {
            holder.name.setText("...");
        }
        holder.description.setText(item.getDescription());
        holder.title.setText(item.getTitle());
        // The stored date is multiplied by 1000 before formatting, so a value of 60 becomes 60000
        // milliseconds; the 1000L literal keeps the product in long arithmetic.
        holder.date.setText(Utils.formatDateForList(item.getDate() * 1000L));
    }

    /**
     * Holds the five child views of one history row so that binding does not repeat the
     * findViewById lookups.
     */
    protected class TaskHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        private TextView name;
        private ImageView photo;
        private TextView description;
        private TextView title;


        public TaskHistoryViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }
}
