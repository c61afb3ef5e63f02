/*
 * Screen for delegating a task. It inflates its layout, sets the toolbar title and attaches itself
 * to a retained DelegateTaskPresenter. The presenter outlives view recreation: each view is
 * attached in onViewCreated and detached in onDestroyView. onDestroy frees the presenter, which
 * also ends the presenter's bus registration.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.delegate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionFragment;

public class DelegateTaskFragment extends TaskActionFragment implements DelegateTaskView {

    /**
     * The task id must be put under this key. Each action fragment uses its own key string, so
     * arguments built for one fragment do not fit another.
     */
    public static final String ARGUMENT_TASK_ID = "task id";

    private DelegateTaskPresenter mPresenter;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new DelegateTaskPresenter();
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_delegate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = view.findViewById(R.id.titleToolBar);
        mTitle.setText(getString(R.string.tasks_delegate));

        mPresenter.setView(this);
    }

    @Override
    protected void onAcceptClicked() {
        mPresenter.comfirmClicked(getArguments().getString(ARGUMENT_TASK_ID));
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
