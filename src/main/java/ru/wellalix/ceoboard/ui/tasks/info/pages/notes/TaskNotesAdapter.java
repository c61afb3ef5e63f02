/*
 * Shows a task's notes as swipeable rows, followed by one extra row that starts adding a note. The
 * extra row is not in the backing list: getItemCount adds one and getItemViewType marks the
 * position equal to the list size as the action row. Both row types share one view holder class.
 * Tapping a note, swiping to delete or edit and tapping the action row each go to their own
 * listener, and removeItem drops a deleted note with an animated removal.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskNote;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class TaskNotesAdapter extends BaseAdapter<TaskNote, TaskNotesAdapter.TaskNoteViewHolder> {

    /**
     * View type codes: onCreateViewHolder picks the layout by them and onBindViewHolder picks the
     * binding branch.
     */
    private static final int ITEM_TYPE_ACTION = 1;
    private static final int ITEM_TYPE_NORMAL = 2;
    private final OnActionClickListener actionListener;
    private final OnItemClickListener<TaskNote> itemDeleteClickListener;
    /**
     * Set after construction through setOnEditClickListener, so it may be null and is checked
     * before use; the delete listener is checked the same way.
     */
    private OnEditClickListener onEditClickListener;

    public TaskNotesAdapter(OnItemClickListener<TaskNote> itemClickListener, OnItemClickListener<TaskNote> itemDeleteClickListener, OnActionClickListener actionListener) {
        super(itemClickListener);
        this.actionListener = actionListener;
        this.itemDeleteClickListener = itemDeleteClickListener;
    }

    @Override
    public TaskNoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (viewType == ITEM_TYPE_ACTION) {
            // The action row reuses a layout from the order people screen; only its icon, name and
            // container views are bound.
            return new TaskNoteViewHolder(inflater.inflate(R.layout.item_order_people_action, parent, false));
        } else {
            return new TaskNoteViewHolder(inflater.inflate(R.layout.item_task_note, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(TaskNoteViewHolder holder, int position) {
        // getItemAt is called only in this branch, because the action position lies one past the
        // end of the list.
        if (getItemViewType(position) == ITEM_TYPE_NORMAL) {
            // ITEM_TYPE_NORMAL
            final TaskNote note = getItemAt(position);

            holder.result.setText(note.getResult());
            holder.text.setText(note.getText());
            holder.date.setText(Utils.formatDateForList(note.getDate() * 1000L));
            holder.mainContainer.setOnClickListener(v -> mListener.onItemClick(note, position));

            holder.deleteClickable.setOnClickListener(v -> {
                // The swipe panel is closed before the listener runs, so the row returns to its
                // resting state whatever the listener does.
                holder.swipeLayout.close(true);

                if (itemDeleteClickListener != null) {
                    itemDeleteClickListener.onItemClick(note, position);
                }
            });

            holder.editClickable.setOnClickListener(v -> {
                holder.swipeLayout.close(true);

                if (onEditClickListener != null) {
                    onEditClickListener.onEditClick(note);
                }

            });

            // Both branches set the name and the avatar explicitly, so a recycled row never shows
            // the previous note's author.
            if (note.getAuthorOfNote() == null) {
                holder.authorName.setText(R.string.tasks_note_no_author);
                holder.authorAvatar.setImageResource(R.drawable.ic_note_no_author_avatar);

            } else {
                // Loads the author's photo with an initials placeholder in the primary color and
                // passes no transformation, so unlike the history avatars it is not rounded.
                Utils.loadImageWithCaching(
                        note.getAuthorOfNote().getPhoto(),
                        holder.authorAvatar,
                        Utils.getPlaceholderDrawableByInitialLetters(
                                note.getAuthorOfNote(),
                                -1,
                                ContextCompat.getColor(holder.itemView.getContext(),
                                        R.color.colorPrimary)),
                        null);

                holder.authorName.setText(note.getAuthorOfNote().getName());
            }

        }

        if (getItemViewType(position) == ITEM_TYPE_ACTION) {
            // ITEM_TYPE_ACTION
            holder.actionIcon.setImageResource(R.drawable.ic_add);
            holder.actionName.setText(holder.itemView.getContext().getString(R.string.tasks_notes_action));
            // actionListener is called without a null check, so the constructor must receive a
            // non-null one.
            holder.container.setOnClickListener(v -> actionListener.onActionClick());
        }

    }

    /**
     * Example: three notes give a count of four, with positions 0 to 2 as notes and 3 as the
     * action row; an empty list still yields the single action row.
     */
    @Override
    public int getItemCount() {
        // Additional item for action
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getList().size()) {
            // Actions
            return ITEM_TYPE_ACTION;
        } else {
            //This is normal note
            return ITEM_TYPE_NORMAL;
        }
    }

    /**
     * Finds the index of the first note equal to the given one, because notifyItemRemoved needs a
     * position; a note not in the list leaves the adapter unchanged.
     */
    public void removeItem(TaskNote noteToRemove) {
        int position = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).equals(noteToRemove)) {
                position = i;
                break;
            }
        }

        if (position < 0) {
            return;
        }

        // List.remove(Object) removes the first equal element, which is the one found at position.
        mList.remove(noteToRemove);
        notifyItemRemoved(position);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        this.onEditClickListener = onEditClickListener;
    }

    /**
     * Действие при нажатии на кнопку добавления заметки
     */
    public static interface OnActionClickListener {
        void onActionClick();
    }

    /**
     * Callback for the swipe edit button; it receives the note whose edit button was tapped.
     */
    public static interface OnEditClickListener {
        void onEditClick(TaskNote taskNote);
    }

    /**
     * One holder class serves both layouts: fields whose ids are absent from the inflated layout
     * stay null, so each binding branch touches only the views of its own row type.
     */
    protected class TaskNoteViewHolder extends RecyclerView.ViewHolder {

        private ImageView actionIcon;
        private ViewGroup container;
        private TextView actionName;
        private ViewGroup mainContainer;
        private SwipeRevealLayout swipeLayout;
        private TextView result;
        private TextView date;
        private TextView text;
        private View deleteClickable;
        private View editClickable;
        private TextView authorName;
        private ImageView authorAvatar;

        public TaskNoteViewHolder(View itemView) {
            super(itemView);
            result = (TextView) itemView.findViewById(R.id.result);
            date = (TextView) itemView.findViewById(R.id.date);
            text = (TextView) itemView.findViewById(R.id.text);
            actionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
            actionName = (TextView) itemView.findViewById(R.id.action_name);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            deleteClickable = itemView.findViewById(R.id.deleteClickable);
            editClickable = itemView.findViewById(R.id.editClickable);
            mainContainer = (ViewGroup) itemView.findViewById(R.id.main_container);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            authorAvatar = (ImageView) itemView.findViewById(R.id.authorAvatar);
            authorName = (TextView) itemView.findViewById(R.id.authorName);
        }
    }
}
