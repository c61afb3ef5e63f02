/*
 * Shows one rating report: a header with the selected chapter's current sum, its change and a
 * trend icon, a chapter spinner, and a two-tab pager with chart and index pages, in a normal,
 * phone-landscape or fullscreen layout. The retained fragment owns a RatingPresenter, which
 * onCreateView attaches before calling getData. Of the RatingView callbacks, displayData only
 * stores the report and chapter index, while setLoading drives a ProgressDeterminate whose end
 * listener calls displayDataToDisplay. That method picks the chapter, pushes its ids into
 * RatingPagerAdapter, fills the spinner and colors the header by the chapter's result. Picking a
 * spinner entry stores the new index in the presenter and calls getDataFromDb.
 */
package ru.wellalix.ceoboard.ui.reports.rating;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.LinkedReportsFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.ceoboard.ui.reports.rating.fullscreen.RatingFullScreenActivity;
import ru.wellalix.ceoboard.ui.widget.material_spinner.MaterialSpinner;

public class RatingFragment extends BaseFragment implements RatingView, MaterialSpinner.OnItemSelectedListener<String> {

    public static final String TAG = "RatingFragment";

    /**
     * RATING_REPID, RATING_CHART_POSITION and ARG_FULLSCREEN are read from this fragment's
     * arguments and are also put into the fullscreen intent. RatingPagerAdapter writes
     * RATING_REPID and RATING_REPID_CHART into the child pages' arguments.
     */
    public static final String RATING_CHART_POSITION = "RATING_CHART_POSITION";
    public static final String RATING_REPID = "RATING_REPID";
    public static final String RATING_REPID_CHART = "RATING_REPID_CHART";
    public static final String RATING_REP_TITLE = "RATING_REP_TITLE";
    public static final String ARG_FULLSCREEN = "ARG_FULLSCREEN";
    private ViewPager viewPager;
    private RatingPagerAdapter pageAdapter;
    private TabLayout tabLayout;
    private Toolbar mToolbar;

    private String repid;
    private String chartId = "";

    private MaterialSpinner niceSpinner;
    private RatingPresenter presenter;

    private TextView rating_header_sum;
    private TextView rating_header_sub_sum;
    private ImageView rating_ic_trend_header;
    /**
     * Groups digits in threes, using the space separator set in the constructor, and shows no
     * fraction digits. For example, 1234567 formats as "1 234 567".
     */
    private DecimalFormat dfValue = new DecimalFormat("###,###,###");
    private ProgressBar progressBar;

    /**
     * Taken from ARG_FULLSCREEN. When true it selects the fullscreen layout and the collapse icon,
     * leaves out the toolbar menu and makes onSaveInstanceState save no pages.
     */
    private boolean IS_FULLSCREEN;
    private ProgressBar linerProgressBar;
    private RatingReportDetail ratingReportDetail;
    /**
     * The chapter index last delivered through displayData. displayDataToDisplay uses it to index
     * ratingReportDetail's chapters.
     */
    private int position;
    private View material_title_container;
    private AppBarLayout material_appbar;
    /**
     * Either the restored saved state or an empty bundle. It is shared with RatingPagerAdapter,
     * which reads its CHART and INDEX entries, and it is the fallback when state is saved before
     * the chart page exists.
     */
    private Bundle setupBundle;

    public RatingFragment() {
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        dfValue.setDecimalFormatSymbols(dfs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, the fields, including the presenter and the loaded report,
        // survive a configuration change, while onCreateView runs again to rebuild the views.
        setRetainInstance(true);

        if (presenter == null) {
            presenter = new RatingPresenter();
        }

        Bundle args = getArguments();

        if (args != null) {
            repid = args.getString(RATING_REPID);
            IS_FULLSCREEN = args.getBoolean(ARG_FULLSCREEN, false);

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Fullscreen hosts save no pages. Otherwise the chart page's arguments are saved under
        // CHART; if that page has none, the CHART bundle from the last restore is saved instead,
        // so the setup carries through repeated saves. INDEX is saved only when the index page
        // exists. RatingPagerAdapter later copies the nested SETUP bundle out of each. Both
        // pageAdapter and setupBundle are set in onCreateView.
        if (!IS_FULLSCREEN) {
            if (pageAdapter.getFragmentChart() != null && pageAdapter.getFragmentChart().getArguments() != null)
                outState.putBundle("CHART", pageAdapter.getFragmentChart().getArguments());
            else
                outState.putBundle("CHART", setupBundle.getBundle("CHART"));

            if (pageAdapter.getFragmentIndex() != null && pageAdapter.getFragmentIndex().getArguments() != null)
                outState.putBundle("INDEX", pageAdapter.getFragmentIndex().getArguments());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // The presenter outlives this retained fragment's views, so clearing its view leaves
            // it holding no reference to views that are being destroyed.
            presenter.setView(null);
        }

        // For phones in landscape, resets the sensor-orientation flag that onCreateView sets on
        // phones in portrait.
        if (!isTablet() && isLandscape() && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).setNeedSensorOrientation(false);

        super.onDestroyView();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // Phones in landscape use the fullscreen layout even when not hosted fullscreen. Tablets
        // use the normal layout in both orientations.
        if (IS_FULLSCREEN || (!isTablet() && isLandscape())) {
            rootView = inflater.inflate(R.layout.fragment_rating_fullscreen, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_rating, container, false);
        }

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        if (getArguments() != null && getArguments().getString(RATING_REP_TITLE) != null)
            mToolbar.setTitle(getArguments().getString(RATING_REP_TITLE));


        if (IS_FULLSCREEN) {
            mToolbar.setNavigationIcon(R.drawable.ic_collapse_white);
            // Fullscreen mode is opened as RatingFullScreenActivity from the fullscreen menu
            // action, so collapsing finishes that activity. Otherwise navigation goes through the
            // host's back handling.
            mToolbar.setNavigationOnClickListener(v -> getActivity().finish());
        } else {
            mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
            mToolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        }
        rating_header_sum = (TextView) rootView.findViewById(R.id.rating_header_sum);
        rating_header_sub_sum = (TextView) rootView.findViewById(R.id.rating_header_sub_sum);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        rating_ic_trend_header = (ImageView) rootView.findViewById(R.id.rating_ic_trend_header);
        material_appbar = (AppBarLayout) rootView.findViewById(R.id.material_appbar);
        linerProgressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_rating_report);


        Bundle args = getArguments();

        // The arguments are read again here. Only in fullscreen is the presenter's chapter index
        // taken from RATING_CHART_POSITION, which the fullscreen action puts into its intent.
        if (args != null) {
            repid = args.getString(RATING_REPID);
            IS_FULLSCREEN = args.getBoolean(ARG_FULLSCREEN, false);
            if (IS_FULLSCREEN)
                presenter.setPosition(args.getInt(RATING_CHART_POSITION));
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.sliding_tabs);
        niceSpinner = (MaterialSpinner) rootView.findViewById(R.id.spinner);
        niceSpinner.setOnItemSelectedListener(this);

        // The menu is inflated only in the normal layout, that is, on tablets or on phones in
        // portrait. This is why setLinkButtonEnabled checks for a missing action_linked item.
        if (!IS_FULLSCREEN && (isTablet() || !isLandscape())) {
            mToolbar.inflateMenu(R.menu.menu_report_link);
            mToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        }


        /*  задание названия раздела через спиннер */

        material_title_container = rootView.findViewById(R.id.material_title_container);

        // Only on a phone in portrait and not fullscreen: orientation is handed to the sensor so
        // that rotating can switch to the landscape layout, and the activity's fullscreen
        // container is made visible.
        if (!IS_FULLSCREEN && !isTablet() && !isLandscape()) {
            ((MainActivity) getActivity()).setNeedSensorOrientation(true);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            getActivity().findViewById(R.id.fragmentContainerFullscreen).setVisibility(View.VISIBLE);

        }

        // Child fragments kept by the child manager are removed synchronously before the new
        // adapter is set. FragmentPagerAdapter reuses an existing fragment found by its tag and
        // then skips getItem, which would leave the new adapter's cached page fields null.
        if (getChildFragmentManager().getFragments() != null)
            for (Fragment c : getChildFragmentManager().getFragments()) {
                getChildFragmentManager().beginTransaction().remove(c).commitNow();
            }

        // This differs from the layout choice above: a tablet in portrait gets the normal layout
        // but the fullscreen chart page.
        boolean isFullscreen = IS_FULLSCREEN || isTablet() || isLandscape();

        // On first creation the empty bundle means RatingPagerAdapter finds no CHART or INDEX
        // setup to restore.
        if (savedInstanceState != null)
            setupBundle = savedInstanceState;
        else
            setupBundle = new Bundle();

        pageAdapter = new RatingPagerAdapter(getChildFragmentManager(), getActivity(), setupBundle);
        pageAdapter.setFullScreen(isFullscreen);

        viewPager.setAdapter(pageAdapter);

        presenter.setView(this);
        // The view is attached before getData, so the RatingView callbacks have a target even if
        // they arrive during the call.
        presenter.getData(repid, false);


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // action_linked reads the chapter at the presenter's index from ratingReportDetail, so it
        // needs a loaded report; the other actions need only the report id. On tablets the targets
        // open in the center pane and on phones full screen, except report info, which always uses
        // the center pane.
        switch (item.getItemId()) {
            case R.id.action_linked:
                Bundle args = new Bundle();
                args.putBoolean("ADD_TO_STACK", true);
                args.putString("PARENT_REP_ID", getArguments().getString(RATING_REPID));
                args.putString("PARENT_CHAPTER_ID", ratingReportDetail.getChapters().get(presenter.getPosition()).getId());
                args.putString("PARENT_CHAPTER_NAME", ratingReportDetail.getChapters().get(presenter.getPosition()).getTitle());
                ((FragmentNavigator) getActivity()).replaceFragment(LinkedReportsFragment.class, args,
                        (isTablet()) ? FragmentType.CENTER : FragmentType.FULLSCREEN);
                result = true;
                break;
            case R.id.action_info:
                Bundle args2 = new Bundle();
                args2.putString("ARG_REP_ID", getArguments().getString(RATING_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, args2, FragmentType.CENTER);
                result = true;
                break;

            case R.id.action_sharing_access:
                Bundle args3 = new Bundle();
                args3.putBoolean("ADD_TO_STACK", true);
                args3.putString("REPID_KEY", getArguments().getString(RATING_REPID));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportShareAccessFragment.class, args3,
                        (isTablet()) ? FragmentType.CENTER : FragmentType.FULLSCREEN);
                result = true;
                break;

            case R.id.action_fullscreen:
                // The extras use the same keys this fragment reads from its arguments in
                // fullscreen, and they carry the current chapter index so that the fullscreen view
                // opens on the same chapter.
                Intent intent = new Intent(getActivity(), RatingFullScreenActivity.class);
                intent.putExtra(RATING_REPID, repid);
                intent.putExtra(RATING_CHART_POSITION, presenter.getPosition());
                intent.putExtra(ARG_FULLSCREEN, true);
                startActivity(intent);
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void setPages(String s) {

    }

    @Override
    public void setLoading(boolean isLoad) {
        // The ProgressDeterminate is created on the first call only, and its end listener is what
        // renders the report. Data stored by displayData therefore appears only after a loading
        // cycle ends.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
            progressDeterminate.setOnEndProgressListener(this::displayDataToDisplay);
        }

        progressDeterminate.startOrUpdate(isLoad, linerProgressBar);
    }

    @Override
    public void displayData(RatingReportDetail r, int position) {
        // Only stores the report and the index; drawing waits for the progress end listener set in
        // setLoading.
        ratingReportDetail = r;
        this.position = position;
    }

    @Override
    public void setLinkButtonEnabled(boolean isEnabled) {
        // The toolbar or the menu item can be missing, before onCreateView has run or in layouts
        // without the menu, so each is checked.
        if (mToolbar != null) {
            MenuItem item = mToolbar.getMenu().findItem(R.id.action_linked);
            if (item != null) {
                item.setEnabled(isEnabled);
                item.setIcon(UiUtils.getLinkedReportsIcon(getContext(), isEnabled, false));
            }
        }
    }

    @Override
    public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
        // The spinner index doubles as the chapter index, because the spinner items are built from
        // the chapters in the same order.
        presenter.setPosition(position);
        presenter.getDataFromDb();
    }

    private void displayDataToDisplay() {
        // Returns without drawing when no report has arrived or the fragment has no context,
        // because getResources and the views need an attached fragment.
        if (ratingReportDetail != null && getContext() != null) {
            mToolbar.setTitle("");
            List<RatingChapter> list = ratingReportDetail.getChapters();
            niceSpinner.setVisibility(View.VISIBLE);
            material_title_container.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            if (list != null)
                if (list.size() > 0) {

                    if (pageAdapter != null) {
                        // Both chartId and the spinner selection come from the stored position,
                        // which has to be a valid index into the non-empty chapter list.
                        chartId = ratingReportDetail.getChapters().get(position).getId();
                        pageAdapter.setData(repid, chartId);
                    }

                    List<String> listFilterChapters = new ArrayList<>();
                    for (RatingChapter c : list)
                        listFilterChapters.add(c.getTitle());

                    // The arrow is shown only when there is a choice, that is, more than one
                    // chapter.
                    if (listFilterChapters.size() > 1) {
                        niceSpinner.showArrow();
                    }
                    niceSpinner.setItems(listFilterChapters);

                    // setItems selects the first chapter; the shown chapter (the intent's position in
                    // fullscreen, the picked one otherwise) is selected again.
                    niceSpinner.setSelectedIndex(position);

                }
            // Tabs are tied to the pager even when the chapter list is empty or null. The return
            // that follows skips the header in that case.
            tabLayout.setupWithViewPager(viewPager);
            if (list == null || list.isEmpty())
                return;
            RatingChapter ratingChapter = ratingReportDetail.getChapters().get(position);
            // Compares the current sum with the previous one. For example, 120 against 100 gives a
            // difference of 20 and the up icon, 80 against 100 gives the down icon, and equal sums
            // give the flat icon.
            if ((ratingChapter.getSum_current() - ratingChapter.getSum_previous()) > 0) {
                rating_ic_trend_header.setBackgroundResource(R.drawable.trend_up_white);
            } else if ((ratingChapter.getSum_current() - ratingChapter.getSum_previous()) < 0) {
                rating_ic_trend_header.setBackgroundResource(R.drawable.trend_down_white);
            } else
                rating_ic_trend_header.setBackgroundResource(R.drawable.trend_equally);

            // A result of "good" paints the app bar, spinner and tabs green, "bad" paints them
            // red, and any other value, null included, paints them blue. The status bar gets the
            // same color minus a fixed integer, and the blue case uses a different constant.
            if (ratingChapter.getResult()!=null && ratingChapter.getResult().equals("good")) {
                int color_green = getResources().getColor(R.color.md_green_400);

                material_appbar.setBackgroundColor(color_green);
                niceSpinner.setBackgroundColor(color_green);
                tabLayout.setBackgroundColor(color_green);
                setColorStatusBar(color_green - 3346448);
            } else if (ratingChapter.getResult()!=null && ratingChapter.getResult().equals("bad")) {
                int color_red = getResources().getColor(R.color.md_red_400);

                material_appbar.setBackgroundColor(color_red);
                niceSpinner.setBackgroundColor(color_red);
                tabLayout.setBackgroundColor(color_red);
                setColorStatusBar(color_red - 3346448);
            } else {
                int color_grey = getResources().getColor(R.color.md_blue_600);

                material_appbar.setBackgroundColor(color_grey);
                niceSpinner.setBackgroundColor(color_grey);
                tabLayout.setBackgroundColor(color_grey);
                setColorStatusBar(color_grey - 1052688);
            }


            String header_sum = dfValue.format(ratingChapter.getSum_current()) + " " + ratingChapter.getUnit();
            // Shows the absolute change and its percentage of the previous sum. For example, 120
            // against 100 gives "20", the unit, then formatAbsValue(20.0) inside parentheses with
            // a percent sign. The multiplication by 100.0 makes the division floating-point, so a
            // previous sum of zero yields Infinity, or NaN when both sums are zero.
            String header_sub_sum = dfValue.format(Math.abs(ratingChapter.getSum_current() - ratingChapter.getSum_previous())) + " " + ratingChapter.getUnit() + " (" + ReportsUtils.formatAbsValue(Math.abs((ratingChapter.getSum_current() - ratingChapter.getSum_previous()) * 100.0 / ratingChapter.getSum_previous())) + "%)";

            rating_header_sum.setText(header_sum);
            rating_header_sub_sum.setText(header_sub_sum);
        }
    }

}
