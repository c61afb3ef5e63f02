/*
 * Shows one report's card: department, author, chief, last update time and description. onCreate
 * reads the report id and trend flag from the arguments and builds a ReportInfoPresenter.
 * onCreateView binds the views, shows placeholders, attaches the presenter and asks it to load,
 * and the presenter calls the ReportInfoView setters back as data arrives. Tapping the author or
 * chief opens a people card through the hosting activity's navigator. On tablets the card is a
 * panel closed by the close icon or a tap outside it.
 */
package ru.wellalix.ceoboard.ui.reports.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;

/**
 * Фрагмент с карточкой отчёта
 */

public class ReportInfoFragment extends BaseFragment implements ReportInfoView {
    public static final String TAG = "ReportInfoFragment";
    public static final String ARG_REP_ID = "ARG_REP_ID";
    public static final String ARG_IS_TREND = "ARG_IS_TREND";

    private String repid;
    private ImageView mIvChief;
    private ImageView mIvAuthor;

    private TextView mTvChiefName;
    private TextView mTvAuthorName;
    private TextView mTvDepartment;
    private TextView mTvUpdated;
    private TextView mTvDescription;
    private TextView titleToolBar;

    /**
     * Formats update times in the device's default locale, with a fixed year-suffix literal inside
     * the pattern.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyyг., HH:mm", Locale.getDefault());
    private ReportInfoPresenter mPresenter;
    private Toolbar toolbar;

    public ReportInfoFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        // The presenter exists only when arguments were supplied. onCreateView uses it without a
        // check, so the fragment must be given arguments carrying ARG_REP_ID.
        if (arg != null) {
            repid = arg.getString(ARG_REP_ID);
            boolean isTrend = arg.getBoolean(ARG_IS_TREND, false);
            mPresenter = new ReportInfoPresenter(repid, isTrend);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_info, container, false);

        // The name and department fields start as " -" placeholders until the presenter supplies
        // real values.
        mTvAuthorName = (TextView) view.findViewById(R.id.tvAuthorName);
        mTvAuthorName.setText(" -");
        mTvChiefName = (TextView) view.findViewById(R.id.tvChiefName);
        mTvChiefName.setText(" -");
        mTvUpdated = (TextView) view.findViewById(R.id.tvUpdated);
        mTvDescription = (TextView) view.findViewById(R.id.tvDescription);
        mIvChief = (ImageView) view.findViewById(R.id.ivChief);
        mIvAuthor = (ImageView) view.findViewById(R.id.ivAuthor);
        mTvDepartment = (TextView) view.findViewById(R.id.tvDepartment);
        mTvDepartment.setText(" -");

        view.findViewById(R.id.llAuthor).setOnClickListener(v -> mPresenter.onClickAuthor());
        view.findViewById(R.id.llChief).setOnClickListener(v -> mPresenter.onClickChief());


        // Tablets show the card as an overlay with its own close icon, while phones use the
        // layout's toolbar title. titleToolBar stays null on tablets, and the null checks below
        // and in setTitle rely on that.
        if (isTablet()){
            if (isLandscape()) {
                // In landscape the panel takes half the screen width, for example 640 px on a 1280
                // px display. Its touch listener returns true, so taps on the panel are consumed
                // and never reach the root view's close handler.
                int dW = getResources().getDisplayMetrics().widthPixels / 2;
                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) view.findViewById(R.id.vgpReportInfo).getLayoutParams();
                l.width = dW;
                view.findViewById(R.id.vgpReportInfo).setLayoutParams(l);
                view.findViewById(R.id.vgpReportInfo).setOnTouchListener((v, event) -> true);
            }
            view.findViewById(R.id.ivClose).setOnClickListener(this::close);
        } else {
            titleToolBar = (TextView) view.findViewById(R.id.titleToolBar);
            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        }

        if (titleToolBar != null) {
            titleToolBar.setText(getResources().getString(R.string.title_report_info));
        }

        // A tap on the root view, which means outside the panel, closes the card.
        view.setOnClickListener(this::close);


        // The view is attached before loading so that cached data is replayed at once and later
        // results have somewhere to go.
        mPresenter.setView(this);
        mPresenter.getData();

        return view;
    }

    @Override
    public void onDestroy() {
        // The presenter is created once in onCreate, so its bus registration ends here.
        if (mPresenter != null) {
            mPresenter.freeResources();
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        if (titleToolBar != null) {
            titleToolBar.setText(MyApp.getApp().getString(R.string.title_report_info));
        }
    }

    /**
     * If a people card was pushed on top, found by its tag, the first back press removes it and
     * the second leaves the report card. Otherwise a single back press is made.
     */
    private void close(View view) {
        if (getActivity().getSupportFragmentManager().findFragmentByTag("PeopleInfoFragment") != null) {
            getActivity().onBackPressed();
        }
        getActivity().onBackPressed();
    }


    @Override
    public void setChief(String chiefName, String image) {
        mTvChiefName.setText(chiefName);
        Picasso.with(getContext()).load(image).into(mIvChief);
    }

    @Override
    public void setAuthor(String authorName, String image) {
        mTvAuthorName.setText(authorName);
        Picasso.with(getContext()).load(image).into(mIvAuthor);
    }

    @Override
    public void setUpdated(int updatedDate) {
        // The value arrives in seconds since the epoch. Widening to long before multiplying keeps,
        // for example, 1500000000 * 1000 from overflowing int.
        Date date = new Date((long) updatedDate * 1000);
        mTvUpdated.setText(sdf.format(date));
    }

    @Override
    public void setDescription(String description) {
        mTvDescription.setText(description);
    }

    @Override
    public void openPeople(String id, String repid) {
        Bundle args = new Bundle();
        args.putString(People.ID_PEOPLE, id);
        args.putString("BASE_DOCUMENT_ID_KEY", repid);
        args.putString("BASE_DOCUMENT_TYPE_KEY",
                DocumentBase.DocumentType.REPORT.getType());
        args.putBoolean("ARG_FOR_REPORT_INFO", true);

        ((FragmentNavigator) getActivity()).replaceFragment(PeopleInfoFragment.class, args, FragmentType.CENTER);
    }

    @Override
    public void setDivision(String title) {
        mTvDepartment.setText(title);
    }
}
