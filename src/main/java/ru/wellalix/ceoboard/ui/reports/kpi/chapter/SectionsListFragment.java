/*
 * Shows the sections of one KPI chapter, or of a dashboard when the arguments say so, and lets the
 * user open report info, sharing, linked reports or an expanded view. The layout depends on device
 * and mode: a tablet side panel, a fullscreen toolbar screen, or a phone in landscape that pages
 * through sections in a ViewPager instead of listing them in a RecyclerView. The presenter is
 * built once in onCreate and kept through rotation by the retained instance. It is attached at the
 * end of onCreateView and detached in onDestroyView. Between those calls it pushes the title,
 * sections, progress and placeholders back through SectionsView, and each of those posts to the UI
 * thread. The field sectionIndex carries the visible section across recreation: it is saved from
 * the list, restored with the view state, and applied when the next list arrives.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.LinkedReportsFragment;
import ru.wellalix.ceoboard.ui.reports.dashboard.DashboardPresenter;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand.KpiChapterExpandActivity;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand.KpiSectionPagerAdapter;

public class SectionsListFragment extends BaseFragment implements SectionsView {

    public static final String TAG = "SectionsListFragment";
    public final static String ARG_REPID = "ARG_REPID";
    public final static String ARG_CHAPTER_ID = "ARG_CHAPTER_ID";
    public final static String ARG_CHAPTER_NAME = "ARG_CHAPTER_NAME";
    public final static String ARG_REP_UNIT = "ARG_REP_UNIT";
    public static final String ARG_IS_DASHBOARD = "ARG_IS_DASHBOARD";
    private static final String ARG_SECTION_INDEX = "ARG_SECTION_INDEX";

    private SectionsListPresenter presenter;

    private KpiSectionsAdapter adapter;
    private KpiSectionPagerAdapter sectionPagerAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewGroup vgpPlaceHolder;
    private TextView titleToolBar;
    private RecyclerView rvSectionsList;
    private ViewPager viewPager;
    private ProgressBar progressBar;

    // header
    private TextView tvChapterTitle;
    private TextView tvChapterTitle2;
    private ImageView ivLink;
    private ImageView ivLink2;

    private String title;
    /**
     * Position of the section to show first: the first visible list row at save time, or 0 when
     * nothing was saved.
     */
    private int sectionIndex = 0;
    private Toolbar toolbar;
    private boolean isDashboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // The instance is retained so that the presenter and its loaded data survive a
            // configuration change instead of being rebuilt.
            setRetainInstance(true);

            String repid = args.getString(ARG_REPID);
            String chapterName = args.getString(ARG_CHAPTER_NAME);
            String chapterUnit = args.getString(ARG_REP_UNIT);
            String chapterId = args.getString(ARG_CHAPTER_ID);
            // The title joins name and unit, so chapter "Revenue" with unit "USD" gives "Revenue,
            // USD"; an empty or null unit leaves the name alone.
            title = chapterName;
            if (!TextUtils.isEmpty(chapterUnit)) {
                title = title + ", " + chapterUnit;
            }
            isDashboard = args.getBoolean(ARG_IS_DASHBOARD);
            // On a retained instance the existing presenter is kept, so no second load starts
            // after a rotation.
            if (presenter == null) {
                if (isDashboard) {
                    presenter = new DashboardPresenter(repid, chapterUnit);
                } else {
                    presenter = new KpiChapterPresenter(repid, chapterId, chapterUnit);
                }
            }
        }
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
        // Fullscreen mode hands the title to the base fragment's setTitleOnFragment. Otherwise a
        // tablet fills both the expanded and the collapsed header title, a phone in portrait fills
        // the toolbar text, and a phone in landscape shows no title. An empty title is skipped in
        // the non-fullscreen branch only.
        if (getFragmentType() == FragmentType.FULLSCREEN) {
            runOnUiThread(() -> setTitleOnFragment(title));
        } else {
            runOnUiThread(() -> {
                if (!TextUtils.isEmpty(this.title)) {
                    if (isTablet()) {
                        tvChapterTitle.setText(this.title);
                        if (tvChapterTitle2 != null) {
                            tvChapterTitle2.setText(this.title);
                        }
                    } else if (!isLandscape()) {
                        titleToolBar.setText(this.title);
                    }
                }
            });
        }
    }

    @Override
    public void setLinkButtonEnabled(boolean isEnabled) {
        // Without a toolbar the fragment uses the header link icons. A null ivLink means those
        // views have not been bound yet, so nothing changes.
        if (toolbar == null) {
            if (ivLink != null) {
                ivLink.setImageDrawable(UiUtils.getLinkedReportsIcon(getContext(),
                        isEnabled, true));
                ivLink2.setImageDrawable(UiUtils.getLinkedReportsIcon(getContext(),
                        isEnabled, true));
                ivLink.setEnabled(isEnabled);
                ivLink2.setEnabled(isEnabled);
            }
        } else {
            // In toolbar mode the menu item is updated in three ways: its icon, its enabled flag,
            // and its title, which gets a black colour span when enabled and a gray one when
            // disabled.
            MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_linked);
            menuItem.setIcon(UiUtils.getLinkedReportsIcon(getContext(), isEnabled, false));
            View menuLink = toolbar.findViewById(R.id.action_linked);

            Spannable spanString = new SpannableString(menuItem.getTitle());
            spanString.setSpan(new ForegroundColorSpan(isEnabled ? getResources().getColor(R.color.black)
                            : getResources().getColor(R.color.legend_text_gray)),
                    0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            menuItem.setTitle(spanString);
            menuItem.setEnabled(isEnabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are recreated while the title field survives, so the title is applied again to the
        // current widgets.
        setTitle(title);
    }

    @Override
    public void onShowOnScreen() {
        super.onShowOnScreen();
        // The refresh waits 200 ms on the current thread's looper before the presenter pushes its
        // state to the view again.
        new Handler().postDelayed(() ->
        {
            presenter.updateView();
        }, 200);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only a tablet outside fullscreen mode uses the chapter panel layout; every other case
        // uses the dashboard chapter layout.
        if (isTablet() && (getFragmentType() != FragmentType.FULLSCREEN)) {
            view = inflater.inflate(R.layout.fragment_kpi_chapter, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_dashboard_chapter, container, false);
        }
        // The root is clickable and consumes every touch so that touches do not reach views under this overlay.
        view.setClickable(true);
        view.setOnTouchListener((v, event) -> false);
        vgpPlaceHolder = (ViewGroup) view.findViewById(R.id.container_placeholder_error);
        if (getFragmentType() != FragmentType.FULLSCREEN) {
            if (!isLandscape()) {
                // In a portrait side panel, tapping the panel background goes back, the same as
                // pressing Back.
                view.setOnClickListener(v -> close());
            }
            tvChapterTitle = (TextView) view.findViewById(R.id.tvChapterTitle);
            tvChapterTitle2 = (TextView) view.findViewById(R.id.tvChapterTitle2);
            AppBarLayout kpi_appbar = (AppBarLayout) view.findViewById(R.id.kpi_appbar);
            kpi_appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
                if (kpi_appbar != null) {
                    // The share of the app bar that has scrolled away gives the collapsed title's
                    // alpha: an offset of -50 with a scroll range of 200 gives 0.25. The value is
                    // capped at 1, and the second link icon is hidden only while the bar is fully
                    // expanded.
                    float percentage = (float) Math.abs(verticalOffset) / (float) kpi_appbar.getTotalScrollRange();
                    if (percentage >= 1f) percentage = 1f;
                    tvChapterTitle2.setAlpha(percentage);
                    ivLink2.setVisibility(percentage==0 ? View.INVISIBLE : View.VISIBLE);
                }
            });
            rvSectionsList = (RecyclerView) view.findViewById(R.id.rvSectionsList);
            rvSectionsList.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new KpiSectionsAdapter(null, false);
            rvSectionsList.setAdapter(adapter);

            // The expanded and collapsed headers each have close, expand and link controls, wired
            // to the same three actions.
            view.findViewById(R.id.ivClose).setOnClickListener(v -> navigationOnClick(v));
            view.findViewById(R.id.ivExpand).setOnClickListener(v -> expand());
            ivLink = (ImageView) view.findViewById(R.id.ivLinked);
            ivLink.setOnClickListener(v -> openLinkedReports());

            view.findViewById(R.id.ivClose2).setOnClickListener(v -> navigationOnClick(v));
            view.findViewById(R.id.ivExpand2).setOnClickListener(v -> expand());
            ivLink2 = (ImageView) view.findViewById(R.id.ivLinked2);
            ivLink2.setOnClickListener(v -> openLinkedReports());
        } else {
            titleToolBar = (TextView) view.findViewById(R.id.titleToolBar);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.inflateMenu(R.menu.menu_report_link);
                // Toolbar menu clicks are routed through onOptionsItemSelected, the same handler
                // used for the activity's options menu.
                toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            }

            // A phone in landscape shows sections in a pager and hides the activity's app bar. In
            // that mode rvSectionsList is null, which onSaveInstanceState checks for.
            if (isTablet() || !isLandscape()) {
                rvSectionsList = (RecyclerView) view.findViewById(R.id.rvSectionsList);
                rvSectionsList.setLayoutManager(new LinearLayoutManager(getContext()));
                adapter = new KpiSectionsAdapter(null, true);
                rvSectionsList.setAdapter(adapter);
            } else {
                rvSectionsList = null;
                viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                getActivity().findViewById(R.id.app_bar).setVisibility(View.GONE);
            }
        }

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            // Pull to refresh is enabled only for dashboards. The spinner is cleared at once, and
            // showProgress then reports the reload.
            swipeRefreshLayout.setEnabled(isDashboard);
            swipeRefreshLayout.setColorSchemeResources(R.color.primary,
                    R.color.primary, R.color.primary, R.color.primary);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                presenter.refreshData();
            });
        }
        if (!isTablet() && !isLandscape()) {
            // On a phone in portrait, sensor rotation is enabled after 200 ms so that turning the
            // device rebuilds the view in pager mode, unless the fragment is gone by then (a
            // back-stack pop re-creates its view and removes it at once).
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getActivity() == null) return;
                ((MainActivity) getActivity()).setNeedSensorOrientation(true);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                getActivity().findViewById(R.id.fragmentContainerFullscreen).setVisibility(View.VISIBLE);
            }, 200);
        }

        // The view is attached only after every widget is bound, because the presenter may call
        // back into this fragment straight away.
        presenter.setView(this);
        return view;
    }

    @Override
    public void showNoConnection(boolean isVisible, View.OnClickListener onUpdateCallback) {
        runOnUiThread(() ->
        {
            if (isVisible) {
                showNoConnectionInformation(vgpPlaceHolder, onUpdateCallback);
            } else {
                hidePlaceholder(vgpPlaceHolder);
            }
        });
    }

    @Override
    public void showProgress(boolean isVisible) {
        runOnUiThread(() -> {
            if (progressBar == null) return;

            // The progress helper is created on first use and reused afterwards. When its progress
            // ends, it asks the presenter to redraw the view.
            if (progressDeterminate == null) {
                progressDeterminate = new ProgressDeterminate();
                progressDeterminate.setOnEndProgressListener(this::showListToDisplay);
            }
            progressDeterminate.startOrUpdate(isVisible, progressBar);
        });
    }

    private void showListToDisplay() {
        presenter.updateView();
    }

    @Override
    public void displayNoData(boolean isVisible, View.OnClickListener onUpdateCallback, String message) {
        runOnUiThread(() ->
        {
            if (isVisible) {
                // The retry listener is passed through to the no-data placeholder; the message
                // argument is not used.
                showNoDataInformation(vgpPlaceHolder, onUpdateCallback);
            } else {
                hidePlaceholder(vgpPlaceHolder);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Report info opens in the center pane and gets the report id under its own argument key.
        if (item.getItemId() == R.id.action_info) {
            Bundle args = new Bundle();
            args.putString("ARG_REP_ID", getArguments().getString(ARG_REPID));
            ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args, FragmentType.CENTER);
            return true;
        } else if (item.getItemId() == R.id.action_linked) {
            openLinkedReports();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_info:
                Bundle args = new Bundle();
                args.putString("ARG_REP_ID", getArguments().getString(ARG_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args, FragmentType.CENTER);
                return true;
            case R.id.action_linked:
                openLinkedReports();
                return true;
            // Sharing access opens in the center pane on a tablet and fullscreen on a phone; it is
            // added to the back stack and gets the report id.
            case R.id.action_sharing_access:
                args = new Bundle();
                args.putBoolean("ADD_TO_STACK", true);
                args.putString("REPID_KEY", getArguments().getString(ARG_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportShareAccessFragment.class, args,
                        isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openLinkedReports() {
        // The linked-reports screen gets the parent report id, chapter id and chapter name taken
        // from this fragment's arguments, and is added to the back stack.
        Bundle args = new Bundle();
        args.putBoolean("ADD_TO_STACK", true);
        args.putString("PARENT_REP_ID", getArguments().getString(ARG_REPID));
        args.putString("PARENT_CHAPTER_ID", getArguments().getString(ARG_CHAPTER_ID));
        args.putString("PARENT_CHAPTER_NAME", getArguments().getString(ARG_CHAPTER_NAME));
        ((FragmentNavigator) getActivity()).replaceFragment(LinkedReportsFragment.class, args,
                isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // In list mode the first visible row is saved. In pager mode the list is absent, so the
        // index already held is saved unchanged.
        if (rvSectionsList != null) {
            sectionIndex = ((LinearLayoutManager) rvSectionsList.getLayoutManager())
                    .findFirstVisibleItemPosition();
        }
        outState.putInt(ARG_SECTION_INDEX, sectionIndex);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            sectionIndex = savedInstanceState.getInt(ARG_SECTION_INDEX, 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Leaving a phone landscape view clears the activity's sensor-orientation flag, which
        // onCreateView sets in portrait.
        if (!isTablet() && isLandscape()) {
            ((MainActivity) getActivity()).setNeedSensorOrientation(false);
        }
        // Detaching means the retained presenter keeps no reference to views that are being
        // destroyed.
        presenter.setView(null);
        super.onDestroyView();
    }

    private void close() {
        getActivity().onBackPressed();
    }

    private void expand() {
        // The expanded activity gets all of this fragment's arguments plus the first visible
        // section, so it opens on the same section. The expand buttons exist only in the
        // non-fullscreen layout, where the list is always bound.
        int sectionPosition = ((LinearLayoutManager) rvSectionsList.getLayoutManager())
                .findFirstVisibleItemPosition();

        Intent intent = new Intent(getActivity(), KpiChapterExpandActivity.class);
        intent.putExtras(getArguments());
        intent.putExtra(ARG_SECTION_INDEX, sectionPosition);
        startActivity(intent);
    }

    @Override
    public void setSectionsList(List<KpiSection> list) {
        runOnUiThread(() -> {
            // In phone landscape each new list gets a new pager adapter, opened at sectionIndex.
            // Otherwise the list adapter is refilled and scrolled to that index.
            if (isLandscape() && !isTablet()) {
                KpiSectionPagerAdapter sectionPagerAdapter = new KpiSectionPagerAdapter(list);
                viewPager.setAdapter(sectionPagerAdapter);
                viewPager.setCurrentItem(sectionIndex);
            } else {
                adapter.setList(list);
                rvSectionsList.scrollToPosition(sectionIndex);
            }
        });
    }

    /**
     * Lets other code reload the chapter through the presenter, the same path as pull to refresh.
     */
    public void refreshData() {
        presenter.refreshData();
    }
}
