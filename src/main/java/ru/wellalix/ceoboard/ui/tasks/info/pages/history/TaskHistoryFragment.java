/*
 * Shows a task's history as a vertical list on one page of a paged task screen. onCreate builds
 * the presenter and the adapter, onViewCreated attaches the list, hands this fragment to the
 * presenter and asks for the history, and the loaded items come back through showHistory, which
 * replaces the adapter's list. The task id travels in the arguments bundle filled by newInstance,
 * and the presenter's resources are released in onDestroy.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.history;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.TaskHistoryItem;
import ru.wellalix.ceoboard.ui.orders.info.pages.PageFragment;

public class TaskHistoryFragment extends PageFragment implements TaskHistoryView {

    /**
     * Bundle key under which newInstance stores the task id and onViewCreated reads it back.
     */
    private static final String ARGUMENT_TASK_ID = "TASK ID";

    private RecyclerView mRecyclerView;
    private TaskHistoryAdapter mAdapter;
    private TaskHistoryPresenter mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TaskHistoryPresenter();
        mAdapter = new TaskHistoryAdapter((data, position) -> {
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The view is attached before the request because the presenter only delivers results
        // while its view is set.
        mPresenter.setView(this);

        // getArguments is non-null only when the fragment was built through newInstance; otherwise
        // this line throws a NullPointerException.
        mPresenter.requestData(getArguments().getString(ARGUMENT_TASK_ID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.freeResources();
    }

    /**
     * Keeping the task id in the arguments lets it survive re-creation of the fragment by the
     * system.
     */
    public static TaskHistoryFragment newInstance(String data) {
        TaskHistoryFragment fragment = new TaskHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARGUMENT_TASK_ID, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTitle() {
        return MyApp.getApp().getString(R.string.task_history_page_title);
    }

    @Override
    public void showHistory(List<TaskHistoryItem> taskHistoryItems) {
        mAdapter.setList(taskHistoryItems);
    }
}
