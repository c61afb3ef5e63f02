/*
 * Standalone screen for one deal. It reads the deal id from the launching intent and subscribes to
 * the data manager's deal stream to fill the toolbar title and the nine image views res through
 * res8. It also hosts the same two-page tab pager as the fragment version. The observer is kept in
 * a field so onDestroy can dispose it, and the action-bar up arrow is routed to the back action.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info;

import android.os.Bundle;
import android.util.Log;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.observers.DisposableObserver;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;
import ru.wellalix.ceoboard.ui.reports.panel.misc.ResUtil;

public class PanelDealInfoActivity extends BaseActivity{
    /**
     * Intent extra key for the deal id; it holds the same literal as
     * PanelDealInfoFragment.DEAL_ID_KEY, so either constant works when building the extra.
     */
    public static final String DEAL_ID_KEY = "DEAL ID^&@#%";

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
    /**
     * Kept so onDestroy can stop deliveries to this activity's views once it is gone.
     */
    private DisposableObserver<PanelDeal> mPanelDealObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is cleared because the deal title is shown in the separate
        // titleToolBar text view.
        toolbar.setTitle("");
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mRes = (ImageView) findViewById(R.id.res);
        mRes1 = (ImageView) findViewById(R.id.res1);
        mRes2 = (ImageView) findViewById(R.id.res2);
        mRes3 = (ImageView) findViewById(R.id.res3);
        mRes4 = (ImageView) findViewById(R.id.res4);
        mRes5 = (ImageView) findViewById(R.id.res5);
        mRes6 = (ImageView) findViewById(R.id.res6);
        mRes7 = (ImageView) findViewById(R.id.res7);
        mRes8 = (ImageView) findViewById(R.id.res8);
        setSupportActionBar(toolbar);
        // Must follow setSupportActionBar so the up arrow is enabled on this toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each emission redraws the title and all nine images with ResUtil.initRes. Errors are
        // only logged, and the views keep what they showed before.
        DisposableObserver<PanelDeal> panelDealDisposableObserver = new DisposableObserver<PanelDeal>() {
            @Override
            public void onNext(PanelDeal panelItem){
                ((TextView) findViewById(R.id.titleToolBar)).setText(panelItem.getTitle());
                ResUtil.initRes(mRes, panelItem.getRes());
                ResUtil.initRes(mRes1, panelItem.getRes1());
                ResUtil.initRes(mRes2, panelItem.getRes2());
                ResUtil.initRes(mRes3, panelItem.getRes3());
                ResUtil.initRes(mRes4, panelItem.getRes4());
                ResUtil.initRes(mRes5, panelItem.getRes5());
                ResUtil.initRes(mRes6, panelItem.getRes6());
                ResUtil.initRes(mRes7, panelItem.getRes7());
                ResUtil.initRes(mRes8, panelItem.getRes8());
            }
            @Override
            public void onError(Throwable e){
                Log.e("PanelDealInfoActivity", "Failed to load deal", e);
            }
            @Override
            public void onComplete(){
                // Disposing on completion releases the observer; the later dispose in onDestroy
                // then has no further effect.
                dispose();
            }
        };

        // If the extra is missing, a null id is used both here and in the pager adapter below.
        MyApp.getApp().getDataManager().getPanelDeal(getIntent().getStringExtra(DEAL_ID_KEY)).subscribe(panelDealDisposableObserver);
        mPanelDealObserver = panelDealDisposableObserver;

        mViewPager.setAdapter(new DealInfoPagerAdapter(getSupportFragmentManager(), getIntent().getStringExtra(DEAL_ID_KEY)));
        // Binds the tabs to the pager, so tab titles come from DealInfoPagerAdapter.getPageTitle
        // and a tap on a tab switches the page.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        // The field stays null if initViews did not reach the assignment.
        if (mPanelDealObserver != null) {
            mPanelDealObserver.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        if (id == android.R.id.home){
            // Up navigation acts like the back button; the item is still passed to super, and its
            // return value is what gets reported.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
