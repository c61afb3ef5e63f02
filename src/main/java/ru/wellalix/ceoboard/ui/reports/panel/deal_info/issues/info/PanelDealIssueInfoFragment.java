/*
 * Shows the details of one panel issue and its customer. It loads the issue whose id is passed
 * under ISSUE_ID_KEY, fills the status, number, dates and title, and colours the toolbar and
 * status bar by the issue's status number. The issue's user fills the customer row, and tapping
 * that row opens that person's info screen. The load subscription is created in onCreateView and
 * disposed in onDestroyView.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues.info;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.util.ColorUtil;

public class PanelDealIssueInfoFragment extends BaseFragment {
    /**
     * Argument key for the issue id. The fragment needs it in its arguments before onCreateView
     * runs.
     */
    public static final String ISSUE_ID_KEY = "ISSUE ID";
    private TextView mStatus;
    private TextView mNumber;
    private TextView mDate;
    private TextView mSolveDate;
    private TextView mCustomer;
    private TextView mTitle;
    private ImageView mCustomerImage;
    private Toolbar mToolbar;
    private View mPeopleClickable;
    /**
     * Set in onCreateView and disposed in onDestroyView, so a late result never writes into views
     * that are gone.
     */
    Disposable subscription;
    /**
     * Shared by both date fields in handleIssue; the timestamps are in milliseconds by the time
     * they reach it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyy");


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rooView = inflater.inflate(R.layout.activity_panel_isse_info, container, false);
        mStatus = rooView.findViewById(R.id.status);
        mNumber = rooView.findViewById(R.id.number);
        mDate = rooView.findViewById(R.id.date);
        mSolveDate = rooView.findViewById(R.id.solve_date);
        mCustomer = rooView.findViewById(R.id.customer_name);
        mCustomerImage = rooView.findViewById(R.id.customer_photo);
        mToolbar = rooView.findViewById(R.id.toolbar);
        mTitle = rooView.findViewById(R.id.titleToolBar);
        mPeopleClickable = rooView.findViewById(R.id.llPeople);

        // The arguments must hold ISSUE_ID_KEY. handleIssue runs first, so the issue fields
        // are filled before the user is passed to handleUser. Errors are only printed, which
        // leaves the views empty.
        subscription = MyApp.getApp().getDataManager().getIssueById(getArguments().getString(ISSUE_ID_KEY))
                .subscribe(panelIssue -> {
                    handleIssue(panelIssue);
                    handleUser(panelIssue.getUser());
                }, ThrowableExtension::printStackTrace);

        return rooView;
    }

    @Override
    public void onDestroyView() {
        // The subscription is stopped before the base class tears the view down.
        if (subscription != null) {
            subscription.dispose();
        }
        super.onDestroyView();
    }

    /**
     * A null issue leaves every view as inflated. The toolbar colour is set last, from
     * getStatusNum.
     */
    public void handleIssue(PanelIssue panelIssue) {
        if (panelIssue != null) {
            mStatus.setText(panelIssue.getStatus());
            mNumber.setText(panelIssue.getNumber());
            // The issue dates are treated as seconds and scaled to milliseconds. The 1000L operand
            // makes the product a long, so 1500000000 becomes 1500000000000 without int overflow.
            mDate.setText(sdf.format(panelIssue.getDate() * 1000L));
            mSolveDate.setText(sdf.format(panelIssue.getDateTo() * 1000L));
            mTitle.setText(panelIssue.getTitle());
            drawToolbar(panelIssue.getStatusNum());
        }
    }

    /**
     * A null user leaves the customer row blank and not clickable. A user is needed to set the
     * click listener and load the photo.
     */
    public void handleUser(People user) {
        if (user != null) {
            mCustomer.setText(user.getName());
            mPeopleClickable.setOnClickListener(new SafeUserOnClickListener(user));
            // The photo is cached and drawn with rounded corners of radius 120 and margin 0. Until
            // it loads, a placeholder of the user's initials in white on the primary colour is
            // shown.
            Utils.loadImageWithCaching(user.getPhoto(), mCustomerImage, Utils.getPlaceholderDrawableByInitialLetters(user,
                    Color.WHITE, ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                    new RoundedCornersTransformation(120, 0));
        }
    }

    /**
     * Opens the person screen in the CENTER slot with the person id. The host activity must
     * implement FragmentNavigator, or the cast throws ClassCastException.
     */
    public void openUserFragment(People user) {
        Bundle bundle = new Bundle();
        bundle.putString(People.ID_PEOPLE, user.getId());
        FragmentNavigator navigator = (FragmentNavigator) getActivity();
                navigator.replaceFragment(PeopleInfoFragment.class, bundle,
                        FragmentType.CENTER);
    }

    /**
     * Row click listener that pauses itself briefly, so a quick second tap cannot open the person
     * screen twice.
     */
    class SafeUserOnClickListener implements View.OnClickListener {

        private People user;

        SafeUserOnClickListener(People user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            preventDoubleClick();
            openUserFragment(user);
        }

        /**
         * Removes the listener and puts this same listener back on the main thread 200 ms later. A
         * tap inside that window does nothing.
         */
        void preventDoubleClick() {
            mPeopleClickable.setOnClickListener(null);
            new Handler(Looper.getMainLooper()).postDelayed(() -> mPeopleClickable.setOnClickListener(this), 200);
        }
    }

    /**
     * The toolbar and the status bar each get their own colour for the same status number.
     */
    private void drawToolbar(int statusNum) {
        int toolbarColor = ColorUtil.getToolbarColorForStatusnum(getResources(), statusNum);
        int statusBarColor = ColorUtil.getStatusbarColorForStatusnum(getResources(), statusNum);
        mToolbar.setBackgroundColor(toolbarColor);
        setColorStatusBar(statusBarColor);
    }
}
