/*
 * Screen that lists business process templates and, when one is picked, opens the task creation
 * form for it. The fragment keeps its instance across configuration changes, so the presenter
 * built in onCreate outlives the views. onViewCreated wires the widgets and attaches to the
 * presenter, and onDestroyView detaches again. Taps go from the adapter through onTemplateClick to
 * the presenter, which calls back openNewTemplate. The presenter also pushes the list, the loading
 * state and close requests through the view methods implemented here.
 */
package ru.wellalix.ceoboard.ui.tasks.create.processes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.tasks.create.TaskCreateFragment;

public class BusinessProcessesListFragment extends BaseFragment implements BusinessProcessesListView {
    private BusinessProcessesListPresenter mPresenter;
    private TextView titleToolBar;
    private RecyclerView rvTemplatesList;
    private BusinessProcessesAdapter adapter;
    private AppBarLayout appBar;
    private ViewGroup container_placeholder_error;
    private ProgressBar progressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private boolean needToClose;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new BusinessProcessesListPresenter();
        // Retaining the instance keeps mPresenter across activity re-creation, along with its
        // loaded templates and its pending close state; only the view fields are rebuilt in
        // onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by close() when it was called while the fragment was not resumed. The deferred back
        // navigation runs here instead, posted: this onResume runs inside the pop of the task form,
        // where a second pop throws "FragmentManager is already executing transactions".
        if(needToClose) {
            getView().post(() -> { if (getActivity() != null) getActivity().onBackPressed(); });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_templates, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appBar = (AppBarLayout)view.findViewById(R.id.app_bar);
        titleToolBar = (TextView)view.findViewById(R.id.titleToolBar);
        rvTemplatesList = (RecyclerView)view.findViewById(R.id.rvTemplatesList);
        container_placeholder_error = (ViewGroup)view.findViewById(R.id.container_placeholder_error);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        mSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary, R.color.primary, R.color.primary);
        // Pull to refresh would reload through the presenter, but the layout is disabled just
        // below, so the gesture does not start a refresh; setLoading still drives its spinner.
        mSwipeRefreshLayout.setOnRefreshListener(mPresenter::updateData);
        mSwipeRefreshLayout.setEnabled(false);
        rvTemplatesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BusinessProcessesAdapter(this::onTemplateClick);
        rvTemplatesList.setAdapter(adapter);

        titleToolBar.setText(R.string.task_business_processes);

        // Attach last, once the adapter and widgets exist, because setView at once calls back
        // setLoading, and then either setTemplates or close.
        mPresenter.setView(this);
    }

    private void onTemplateClick(BusinessProcessTemplate businessProcessTemplate, int position) {
        mPresenter.onTemplateClick(businessProcessTemplate, position);
    }

    @Override
    public void onDestroyView() {
        // Detach first, so that later presenter results find no view: updateView and setLoading
        // both skip a null view.
        mPresenter.setView(null);
        mPresenter.freeResources();
        super.onDestroyView();
    }

    @Override
    public void setTemplates(List<BusinessProcessTemplate> templates) {
        // Runs on the UI thread because the presenter calls this from the callback of its data
        // subscription.
        runOnUiThread(() -> {
            adapter.setList(templates);
        });
    }

    @Override
    public void openNewTemplate(BusinessProcessTemplate businessProcessTemplate) {
        // The fragment's own arguments, if any, are reused and extended with the template id, so
        // whatever was passed to this screen also reaches TaskCreateFragment; the existing bundle
        // is changed in place. The host activity must implement FragmentNavigator, or the cast
        // throws ClassCastException.
        Bundle args = getArguments();
        if(args == null) {
            args = new Bundle();
        }
        args.putString("ARG_TEMPLATE_ID", businessProcessTemplate.getId());
        ((FragmentNavigator)getActivity()).replaceFragment(TaskCreateFragment.class, args, FragmentType.CENTER);
    }

    @Override
    public void close() {
        // Back navigation runs at once only while the fragment is resumed; otherwise the request
        // is stored and replayed from onResume.
        if(isResumed()) {
            getActivity().onBackPressed();
        } else {
            needToClose = true;
        }
    }

    @Override
    public void setLoading(boolean loading) {
        runOnUiThread(() -> {
            if (loading) {
                // Both indicators follow the same flag, so the pull spinner and the progress bar
                // show and hide together.
                mSwipeRefreshLayout.setRefreshing(true);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
