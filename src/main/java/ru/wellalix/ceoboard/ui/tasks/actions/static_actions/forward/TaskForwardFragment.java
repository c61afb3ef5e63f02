/*
 * Screen for forwarding a task to another assignee. Unlike the sibling fragments, it renders the
 * form itself: showFields clears a container, then lets each controller inflate its own view into
 * it inside runOnUiThread. The fragment is retained, so one TaskForwardPresenter serves successive
 * views, each attached in onViewCreated and detached in onDestroyView. onDestroy frees the
 * presenter and hides the keyboard. close logs a message and then leaves through the activity's
 * back handling.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.static_actions.forward;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

import timber.log.Timber;

public class TaskForwardFragment extends TaskActionFragment implements TaskForwardView {
    /**
     * Callers must put the task id under this key; Bundle.getString returns null if the entry is
     * absent.
     */
    public static final String ARGUMENT_TASK_ID = "identificator zadachi";
    private TaskForwardPresenter mPresenter;
    private ViewGroup llDataFieldsContainer;
    private TextView mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        mPresenter = new TaskForwardPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task_forward, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //сделано для того, чтобы не пускать нажатия на расположенные ниже списки.
        view.setOnTouchListener((view1, motionEvent) -> true);
        // The container must be found before setView, because the presenter calls showFields
        // during that call.
        llDataFieldsContainer = (ViewGroup) view.findViewById(R.id.llDataFieldsContainer);
        mTitle = (TextView) view.findViewById(R.id.titleToolBar);
        mTitle.setText(getString(R.string.task_forward_title));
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
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onViewDestroyed();
    }

    @Override
    public void showFields(List<DataFieldController> dataFieldControllers) {
        runOnUiThread(() -> {
            // Clearing first stops a second call, such as one after re-attaching, from stacking
            // duplicate field views.
            llDataFieldsContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (llDataFieldsContainer != null) {
                for (DataFieldController mDataFieldController : dataFieldControllers) {
                    // Controllers are inflated in list order, so the presenter's list decides the
                    // on-screen order.
                    mDataFieldController.inflate(inflater, llDataFieldsContainer);
                }
            }
        });
    }

    @Override
    public void close() {
        // The log message reads "Closing the task forward fragment".
        Timber.d("Закрываю фрагмент перенаправления задачи");
        getActivity().onBackPressed();
    }
}
