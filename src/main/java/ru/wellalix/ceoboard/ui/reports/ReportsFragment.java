/*
 * Serves as a base screen for report lists, implementing LinkedReportsView. In onViewCreated it
 * sets up the swipe-to-refresh layout and the RecyclerView. setList stores the reports it is
 * given, and openReport hands navigation to ReportsUtils.openReport. Loading state goes through a
 * lazily created ProgressDeterminate held in the inherited progressDeterminate field. That object
 * drives the activity's linear progress bar, calls showListToDisplay when progress ends, and holds
 * back the "no report" placeholder while loading is still running. setLoading uses
 * swipeRefreshLayout, so it must not run before onViewCreated.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.placeholders.NoDataMainScreenPlaceholder;

/**
 * General model of fragments containing lists of reports
 */
public class ReportsFragment extends BaseFragment implements LinkedReportsView {

    public static final String TAG_TYPE_FOLDER = "TAG_TYPE_FOLDER";
    public static final String TAG_TYPE_FOLDER_ID = "TAG_TYPE_FOLDER_ID";
    public static final String TAG_TYPE_FOLDER_TITLE = "TAG_TYPE_FOLDER_TITLE";

    protected List<Report> reportList;
    protected TextView titleToolBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView rvReportsList;
    private ProgressBar linerProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Retaining the instance keeps reportList and progressDeterminate alive across
        // configuration changes, so the fragment can outlive the view it was built with.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // All four spinner colours are the same, so the refresh animation stays in the primary
        // colour as it cycles.
        swipeRefreshLayout.setColorSchemeResources(R.color.primary, R.color.primary,
                R.color.primary, R.color.primary);
        rvReportsList = (RecyclerView) view.findViewById(R.id.rv_reports_list);
        rvReportsList.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window.setStatusBarColor exists only from API 21, and it has no effect unless the window
        // draws the system bar backgrounds, so the flag is added first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getBaseActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent_full));
        }
    }

    @Override
    public void showListToDisplay() {
    }

    @Override
    public void setTitle(int nameResId) {

    }

    @Override
    public void displayNoReport() {
        // While a progress run is active, the placeholder is not shown at once. It is registered
        // as the progress's error listener instead, so it does not appear over the loading bar.
        if (progressDeterminate != null && progressDeterminate.isProgress()) {
            progressDeterminate.setOnErrorListener(this::displayNoReportToDisplay);
        } else {
            displayNoReportToDisplay();
        }
    }

    private void displayNoReportToDisplay() {
        // The view can be null, because a retained fragment may outlive its view. The layout may
        // also lack the container, and in either case nothing is shown.
        if (getView() != null) {
            ViewGroup containerPlaceholderError = (ViewGroup) getView()
                    .findViewById(R.id.container_placeholder_error);
            if (containerPlaceholderError != null) {
                containerPlaceholderError.setVisibility(View.VISIBLE);
                NoDataMainScreenPlaceholder.inflate(getContext(), containerPlaceholderError,
                        R.string.no_report);
            }
        }
    }

    @Override
    public void setList(List<Report> reports) {
        // This only keeps the reference and does not touch the RecyclerView.
        reportList = reports;
    }

    @Override
    public void openReport(String repid, String title, ReportType type) {
        // The hosting activity must implement FragmentNavigator, because the cast fails otherwise.
        ReportsUtils.openReport((FragmentNavigator) getActivity(),repid,title,type);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // The bar is looked up in the activity's layout, not the fragment's, and it is looked up
        // again on every call.
        linerProgressBar = (ProgressBar) getActivity().findViewById(
                R.id.progress_bar_activity);
        // The progress object is created once and then reused. Its end listener is bound only at
        // that moment, so later calls only pass new loading states to it.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
            progressDeterminate.setOnEndProgressListener(this::showListToDisplay);
        }
        // The swipe spinner is always stopped, because the activity's linear bar shows loading
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        progressDeterminate.startOrUpdate(isLoading, linerProgressBar);
    }
}
