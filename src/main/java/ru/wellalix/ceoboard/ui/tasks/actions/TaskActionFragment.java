/*
 * Base screen for acting on a task. Tapping the toolbar menu calls the subclass's onAcceptClicked.
 * setLoading toggles a touch-eating blocker and a progress bar. showFields refills a container
 * from data field controllers on the UI thread. Subclasses must inflate a layout with blocker,
 * progress_bar, toolbar and llDataFieldsContainer ids before onViewCreated runs, because those
 * views are looked up there.
 */
package ru.wellalix.ceoboard.ui.tasks.actions;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.mikepenz.materialdrawer.util.KeyboardUtil;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

/**
 * Родительский класс фрагмента для действий над задачей
 */
public abstract class TaskActionFragment extends BaseFragment implements TaskActionView {

    private Toolbar mToolbar;
    private ViewGroup llDataFieldsContainer;
    private ViewGroup mBlocker;
    private ProgressBar mProgressBar;

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners that return true consume every touch, so taps on the root or on the visible
        // blocker never reach the views beneath it.
        view.setOnTouchListener((v, event) -> true);
        mBlocker = (ViewGroup) view.findViewById(R.id.blocker);
        mBlocker.setOnTouchListener((view1, motionEvent) -> true);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.inflateMenu(R.menu.menu_task_complete);
        // Every menu item counts as accept. The keyboard is hidden before the subclass handles the
        // action.
        mToolbar.setOnMenuItemClickListener(item -> {
            Utils.hideKeyboard(getActivity());
            onAcceptClicked();
            return true;
        });
        llDataFieldsContainer = (ViewGroup) view.findViewById(R.id.llDataFieldsContainer);
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            mBlocker.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mBlocker.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the progress bar's space in the layout.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showFields(final List<DataFieldController> dataFieldControllers) {
        // Runs on the UI thread, so callers on any thread can pass controllers. Clearing the
        // container first means a repeated call replaces the fields instead of adding a second
        // copy.
        runOnUiThread(() -> {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (llDataFieldsContainer != null) {
                llDataFieldsContainer.removeAllViews();
                for (DataFieldController dataFieldController : dataFieldControllers) {
                    dataFieldController.inflate(inflater, llDataFieldsContainer);
                }
            }
        });
    }

    protected abstract void onAcceptClicked();

    @Override
    public void onDestroy() {
        super.onDestroy();
        KeyboardUtil.hideKeyboard(getActivity());
    }
}
