/*
 * Shows the reports linked to one parent report as a list backed by LinkedReportsAdapter and
 * driven by LinkedReportsPresenter. The parent report id, chapter id and chapter name come from
 * the fragment arguments and are also written to and read back from the instance state. Once the
 * view exists, the presenter is created for the parent id and attached, which either shows the
 * cached list or starts a load. The presenter then calls back setList, showListToDisplay and
 * openReport, and it is detached again in onDestroyView. On tablets the screen has its own title
 * and close icon, and opening a report first pops the back stack.
 */
package ru.wellalix.ceoboard.ui.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;

public class LinkedReportsFragment extends ReportsFragment implements LinkedReportsView {

    public static final String TAG = "LinkedReportsFragment";
    /**
     * The same keys are used for the fragment arguments and for the saved instance state.
     */
    public static final String PARENT_REP_ID = "PARENT_REP_ID";
    public static final String PARENT_CHAPTER_NAME = "PARENT_CHAPTER_NAME";
    public static final String PARENT_CHAPTER_ID = "PARENT_CHAPTER_ID";

    private LinkedReportsAdapter reportsAdapter;
    private LinkedReportsPresenter linkedReportsPresenter;
    private String parentRepid;
    private String parentChapterName;
    private String parentChapterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // Without a parent report id an error is shown and all three fields stay null. The chapter
        // values are read only together with the id.
        if (arguments != null && arguments.containsKey(PARENT_REP_ID)) {
            parentRepid = arguments.getString(PARENT_REP_ID);
            parentChapterName = arguments.getString(PARENT_CHAPTER_NAME);
            parentChapterId = arguments.getString(PARENT_CHAPTER_ID);
        } else {
            showError("No parent report id!");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(PARENT_REP_ID, parentRepid);
        outState.putString(PARENT_CHAPTER_NAME, parentChapterName);
        outState.putString(PARENT_CHAPTER_ID, parentChapterId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The bundle is null on first creation; otherwise the saved values overwrite the ones read
        // from the arguments in onCreate.
        if (savedInstanceState != null) {
            parentRepid = savedInstanceState.getString(PARENT_REP_ID);
            parentChapterName = savedInstanceState.getString(PARENT_CHAPTER_NAME);
            parentChapterId = savedInstanceState.getString(PARENT_CHAPTER_ID);
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linked_reports, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Row clicks go to the presenter, which calls back openReport; the position passed to
        // onClickReport is not used.
        reportsAdapter = new LinkedReportsAdapter(parentRepid, parentChapterId, parentChapterName, (report, position) -> onClickReport(report, position));
        rvReportsList.setAdapter(reportsAdapter);

        // The two layouts expose the title under different ids. On tablets the close icon behaves
        // like the back button.
        if (isTablet()) {
            titleToolBar = (TextView) view.findViewById(R.id.tvTitle);
            ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);
            ivClose.setOnClickListener(v -> getActivity().onBackPressed());
        } else {
            titleToolBar = (TextView) view.findViewById(R.id.titleToolBar);
        }
        // Attaching the view applies the cached list for this parent at once, or starts a load
        // when nothing is cached.
        linkedReportsPresenter = new LinkedReportsPresenter(parentRepid);
        linkedReportsPresenter.setView(this);
        swipeRefreshLayout.setOnRefreshListener(linkedReportsPresenter::refresh);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the selected type's name, or the generic linked-reports title when no specific
        // type is selected.
        setTitle(linkedReportsPresenter.getTitle());
    }

    @Override
    public void openReport(String repid, String title, ReportType type) {
        // On tablets the top back-stack entry is popped before the parent class opens the report.
        if (isTablet())
            getActivity().getSupportFragmentManager().popBackStack();
        super.openReport(repid, title, type);
    }

    @Override
    public void setTitle(int nameResId) {
        // titleToolBar is only assigned in onViewCreated, so this must not be called before the
        // view exists.
        titleToolBar.setText(nameResId);
    }

    private void onClickReport(Report report, int position) {
        linkedReportsPresenter.onClickReport(report);
    }

    @Override
    public void onDestroyView() {
        // Detaching stops the presenter from calling this view and clears its event subscriptions.
        linkedReportsPresenter.setView(null);
        super.onDestroyView();
    }

    @Override
    public void showListToDisplay() {
        // reportList stays null until a list has been set; after that the whole adapter is
        // rebound.
        if (reportList != null) {
            reportsAdapter.setList(reportList);
            reportsAdapter.notifyDataSetChanged();
        }
    }
}
