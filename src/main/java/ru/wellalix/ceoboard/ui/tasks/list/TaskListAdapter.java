package ru.wellalix.ceoboard.ui.tasks.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.SwipeToReadViewHolder;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class TaskListAdapter extends BaseAdapter<TaskViewModel, TaskListAdapter.TaskItemViewHolder>{

    private static final int  ITEM_WITH_HEADER = 12;
    private static final int SIMPLE_ITEM = 14;

    private OnItemClickListener<TaskViewModel> readListener;

    public TaskListAdapter(OnItemClickListener<TaskViewModel> listener,
                           OnItemClickListener<TaskViewModel> readListener) {
        super(listener);
        this.readListener = readListener;
    }

    @Override
    public int getItemViewType(int position) {
        return (getItemAt(position).isHeader() ? ITEM_WITH_HEADER : SIMPLE_ITEM);
    }

    @Override
    public TaskItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        itemView = inflater.inflate((viewType == ITEM_WITH_HEADER ? R.layout.item_task_with_header : R.layout.item_task), parent, false);
        return new TaskItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final TaskItemViewHolder holder, int position) {
        TaskViewModel model = getItemAt(position);
        Task task = model.getTask();

        if (!TextUtils.isEmpty(task.getTitle())) {
            holder.getTitle().setText(task.getTitle());
        } else {
            holder.getTitle().setText(R.string.task_list_item_default_title);
        }

        // Непрочитанные рисуем жирным
        if (task.isRead()) {
            paintHolderAsRead(holder);

        } else {
            paintHolderAsUnread(holder);
        }

        if (task.getDescription() != null && !task.getDescription().equals("")) {
            holder.getDescription().setText(task.getDescription());
        } else {
            holder.getDescription().setText(R.string.task_list_item_default_description);
        }

        holder.getDate().setText(Utils.formatDateForList(task.getDeadline() * 1000L));
        People author = task.getAuthor();
        if(task.getAuthor() != null)
        {
            String name = String.format("%s %s",author.getFirstname(),author.getLastname());
            //Возвращение отформатированной фамилии и инициалов вместе с адресом почты  автора
            String nameString = Utils.addPeopleEmailToString(name,author);
            holder.getAuthor().setText(nameString);
        }
        if (getItemViewType(position) == ITEM_WITH_HEADER) {
            TaskViewModel modelTitle  = getItemAt(position);
            holder.getHeader().setText(modelTitle.getGroupTitle());
        }
        if (task.getImportance() == Importance.HIGH){
            holder.getGroup().setText(R.string.task_list_item_important);
            holder.getGroup().setTextColor(holder.itemView.getContext().getResources().getColor(R.color.dialog_orange_background));
        } else {
            holder.getGroup().setText("");
        }


        holder.getMainContainer().setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onItemClick(getItemAt(position), position);
            }
        });

        holder.getSwipeContainer().setOnClickListener(v -> {
            Task curTask = getItemAt(position).getTask();
            curTask.setRead(!curTask.isRead());
            holder.getSwipeLayout().close(true);
            notifyItemChanged(position);
            if (readListener != null) {
                readListener.onItemClick(getItemAt(position),position);
            }
        });
    }

    void taskError(Task task){
        for (TaskViewModel taskData : mList) {
            if (taskData.getTask().equals(task) ){
                int index = mList.indexOf(taskData);
                notifyItemChanged(index);
                break;
            }
        }
    }


    private void paintHolderAsRead(TaskItemViewHolder holder) {
        Context context = holder.itemView.getContext();
        holder.getTitle().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getAuthor().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getDate().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getDescription().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getGroup().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getDate().setTextColor(context.getResources().getColor(R.color.text_is_not_new));
    }

    private void paintHolderAsUnread(TaskItemViewHolder holder) {
        Typeface boldTypeface = Typeface.createFromAsset(
                holder.itemView.getContext().getAssets(),
                "roboto_bold.ttf");
        holder.getTitle().setTypeface(boldTypeface);
        holder.getAuthor().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        holder.getDate().setTypeface(boldTypeface);
        holder.getDescription().setTypeface(boldTypeface);
        holder.getGroup().setTypeface(Typeface.create("sans-serif-light",Typeface.NORMAL));
        Context context = holder.itemView.getContext();
        holder.getDate().setTextColor(context.getResources().getColor(R.color.primary));
    }

    protected class TaskItemViewHolder extends SwipeToReadViewHolder {

        private TextView mTitle;
        private TextView mDescription;
        private TextView mAuthor;
        private TextView mDate;
        private TextView mGroup;
        private TextView mHeader;

        TaskItemViewHolder(View itemView) {
            super(itemView, true);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mDescription = (TextView) itemView.findViewById(R.id.description);
            mAuthor = (TextView) itemView.findViewById(R.id.author);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mGroup = (TextView) itemView.findViewById(R.id.group);
            mHeader = (TextView) itemView.findViewById(R.id.headerTitle);
        }

        public TextView getTitle() {
            return mTitle;
        }

        public TextView getDescription() {
            return mDescription;
        }

        public TextView getAuthor() {
            return mAuthor;
        }

        public TextView getDate() {
            return mDate;
        }

        public TextView getHeader() {
            return mHeader;
        }

        public TextView getGroup() {
            return mGroup;
        }

    }
}
