/*
 * Screen for changing a task's deadline. It inflates its layout, sets the toolbar title and
 * attaches itself to a TaskDeadlineChangePresenter, which builds the form and sends the request.
 * Because the fragment is retained, one presenter is kept while views come and go: onViewCreated
 * attaches each new view, onDestroyView detaches it, and only onDestroy frees the presenter.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.deadline_change;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionFragment;

public class TaskDeadlineChangeFragment extends TaskActionFragment implements TaskDeadlineChangeView {

    /**
     * Callers must store the task id under this exact key; if the entry is missing,
     * Bundle.getString returns null and onAcceptClicked passes null to the presenter.
     */
    public static final String ARGUMENT_TASK_ID = "TASK ID";
    private TaskDeadlineChangePresenter mPresenter;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TaskDeadlineChangePresenter();
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_deadline_change, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = view.findViewById(R.id.titleToolBar);
        mTitle.setText(getString(R.string.task_info_default_title));
        // This call must come last, because setView immediately asks this view to show the fields.
        mPresenter.setView(this);
    }

    @Override
    protected void onAcceptClicked() {
        mPresenter.confirmClicked(getArguments().getString(ARGUMENT_TASK_ID));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.freeResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onViewDestroyed();
    }

    @Override
    public void close() {
        getActivity().onBackPressed();
    }
}
