/*
 * Fragment form of the deal screen, driven by PanelDealInfoPresenter. onCreate builds the
 * presenter from the report and deal ids in the arguments. onViewCreated binds the views, the
 * two-page pager and the toolbar menu, then attaches the fragment to the presenter and starts
 * loading. The presenter calls back showDealInfo, which fills the title and image views and tints
 * the bars by deal.getRes(), and setLinkButtonEnabled, which toggles the linked-reports item.
 * onResume redraws a deal already held, and onDestroyView detaches the view while the presenter
 * stays with the fragment.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.tablayouthelper.TabLayoutHelper;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.report_share_access.ReportShareAccessFragment;
import ru.wellalix.ceoboard.ui.reports.LinkedReportsFragment;
import ru.wellalix.ceoboard.ui.reports.info.ReportInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.misc.ResUtil;
import ru.wellalix.ceoboard.ui.reports.panel.util.ColorUtil;

public class PanelDealInfoFragment extends BaseFragment implements PanelDealInfoView {
    public static final int TOOLBAR_MODE_CROSS = 1;
    public static final int TOOLBAR_MODE_ARROW = 2;
    public static final String TOOLBAR_MODE_KEY = "!@#%$ TOOLba\u042f M00DEEEEEE";
    /**
     * Argument keys the caller must fill; both are read in onCreate, in onViewCreated and in the
     * menu handler.
     */
    public static final String REP_ID_KEY = "REP ID";
    public static final String DEAL_ID_KEY = "DEAL ID^&@#%";
    public static final String FRAGMENT_TAG = "PANEL DEAL INFO";

    /**
     * Created in onCreate and kept while the view is recreated, so a loaded deal is still held
     * when the fragment comes back from the back stack.
     */
    private PanelDealInfoPresenter mPresenter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mRes;
    private ImageView mRes1;
    private ImageView mRes2;
    private ImageView mRes3;
    private ImageView mRes4;
    private ImageView mRes5;
    private ImageView mRes6;
    private ImageView mRes7;
    private ImageView mRes8;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private int appBarColor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The options menu is requested only outside landscape; the toolbar's own menu below is
        // inflated in every orientation.
        setHasOptionsMenu(!getBaseActivity().isLandscape());

        // Requires non-null arguments; a fragment created without a bundle fails here.
        mPresenter = new PanelDealInfoPresenter(getArguments().getString(REP_ID_KEY), getArguments().getString(DEAL_ID_KEY));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_panel_deal_info, container, false);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Redraws a deal that has already loaded, for example on returning to this fragment;
        // before the first load finishes this does nothing.
        mPresenter.requestDealType();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        // One bundle is built per click and filled only by the branch that navigates.
        Bundle bundle = new Bundle();
        switch (id){
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // Report info opens in the centre pane. Sharing and linked reports open in the centre
            // pane on tablets and full screen on phones, and both ask to be added to the back
            // stack.
            case R.id.action_info:
                bundle.putString("ARG_REP_ID", getArguments().getString(REP_ID_KEY));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportInfoFragment.class, bundle, FragmentType.CENTER);
                break;
            case R.id.action_sharing_access:
                bundle.putBoolean("ADD_TO_STACK", true);
                bundle.putString("REPID_KEY", getArguments().getString(REP_ID_KEY));
                ((FragmentNavigator) getActivity()).replaceFragment(ReportShareAccessFragment.class, bundle, isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
                break;
            case R.id.action_linked:
                bundle.putBoolean("ADD_TO_STACK", true);
                bundle.putString("PARENT_REP_ID", getArguments().getString(REP_ID_KEY));
                // The deal id is passed as the parent chapter id, matching how the presenter
                // checks a report's linked chapter ids against this deal.
                bundle.putString("PARENT_CHAPTER_ID", getArguments().getString(PanelDealInfoFragment.DEAL_ID_KEY));
                ((FragmentNavigator) getActivity()).replaceFragment(LinkedReportsFragment.class, bundle, isTablet() ? FragmentType.CENTER : FragmentType.FULLSCREEN);
                break;
        }
        // Returns true for every item, including unhandled ones, so each click is reported as
        // consumed.
        return true;
    }

    @Override
    public void setLinkButtonEnabled(boolean isEnabled){
        // The null checks make this do nothing when the toolbar or its linked-reports item is
        // absent; the icon is replaced with the variant UiUtils gives for the new state.
        if (mToolbar != null){
            MenuItem item = mToolbar.getMenu().findItem(R.id.action_linked);
            if(item != null){
                item.setEnabled(isEnabled);
                item.setIcon(UiUtils.getLinkedReportsIcon(getContext(), isEnabled, false));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        mRes = (ImageView) view.findViewById(R.id.res);
        mRes1 = (ImageView) view.findViewById(R.id.res1);
        mRes2 = (ImageView) view.findViewById(R.id.res2);
        mRes3 = (ImageView) view.findViewById(R.id.res3);
        mRes4 = (ImageView) view.findViewById(R.id.res4);
        mRes5 = (ImageView) view.findViewById(R.id.res5);
        mRes6 = (ImageView) view.findViewById(R.id.res6);
        mRes7 = (ImageView) view.findViewById(R.id.res7);
        mRes8 = (ImageView) view.findViewById(R.id.res8);
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mViewPager.setAdapter(new DealInfoPagerAdapter(getChildFragmentManager(), getArguments().getString(DEAL_ID_KEY)));
        mTabLayout.setupWithViewPager(mViewPager);

        mToolbarTitle = (TextView) getView().findViewById(R.id.titleToolBar);
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // The menu is cleared and reinflated before setView below, because the presenter's link
        // check then looks up the action_linked item in this menu.
        mToolbar.getMenu().clear();
        mToolbar.inflateMenu(R.menu.menu_report_link);
        // Toolbar clicks reuse onOptionsItemSelected, so the toolbar menu works even where
        // setHasOptionsMenu was turned off.
        mToolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);


        TabLayoutHelper tabLayoutHelper = new TabLayoutHelper(mTabLayout, mViewPager);
        // Lets the helper switch the tab mode automatically instead of fixing it in the layout.
        tabLayoutHelper.setAutoAdjustTabModeEnabled(true);

        // Normally created in onCreate; this rebuilds it from the same arguments if it is missing.
        if (mPresenter == null){
            mPresenter = new PanelDealInfoPresenter(getArguments().getString(REP_ID_KEY), getArguments().getString(DEAL_ID_KEY));
        }

        mPresenter.setView(this);
        // Each view creation starts a new load, and the result reaches showDealInfo only while
        // this view is attached.
        mPresenter.startDataLoading();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Detaching keeps the presenter from calling into views that no longer exist; the
        // presenter itself is kept.
        mPresenter.setView(null);
    }

    @Override
    public void showDealInfo(PanelDeal deal){
        // mToolbarTitle and the image views come from onViewCreated, so this needs an attached
        // view.
        mToolbarTitle.setText(deal.getTitle());
        ResUtil.initRes(mRes, deal.getRes());
        // The main image uses initRes while the other eight use initResItem, unlike the activity,
        // which uses initRes for all nine.
        ResUtil.initResItem(mRes1, deal.getRes1());
        ResUtil.initResItem(mRes2, deal.getRes2());
        ResUtil.initResItem(mRes3, deal.getRes3());
        ResUtil.initResItem(mRes4, deal.getRes4());
        ResUtil.initResItem(mRes5, deal.getRes5());
        ResUtil.initResItem(mRes6, deal.getRes6());
        ResUtil.initResItem(mRes7, deal.getRes7());
        ResUtil.initResItem(mRes8, deal.getRes8());
        // The status bar is tinted only on phones, while the toolbar, tabs and app bar are tinted
        // on every device, all with the colour ColorUtil derives from deal.getRes().
        if (!isTablet()) paintStatusbar(ColorUtil.getToolbarColorForRes(deal.getRes(), getResources()));
        paintToolbar(ColorUtil.getToolbarColorForRes(deal.getRes(), getResources()));
    }

    private void paintToolbar(int color){
        getView().findViewById(R.id.toolbar).setBackgroundColor(color);
        mTabLayout.setBackgroundColor(color);
        getView().findViewById(R.id.materialupappbar).setBackgroundColor(color);
    }

    private void paintStatusbar(int color){
        // Hands this fragment's class to the base activity along with the colour.
        getBaseActivity().paintStatusBar(getClass(), color);
    }

    private boolean isBackModeArrow(){
        return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
