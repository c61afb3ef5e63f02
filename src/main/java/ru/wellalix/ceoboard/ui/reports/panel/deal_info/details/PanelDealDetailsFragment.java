/*
 * Shows one panel deal. onCreate creates the presenter. onCreateView inflates the layout, binds
 * widget references, wires the author and consumer click handlers, registers this fragment with
 * the presenter and requests the deal whose id is in the DEAL_ID_KEY argument. The presenter calls
 * back setUpViews with the loaded deal, and calls openPeople when a person row is tapped.
 * setUpViews fills text, avatars and charts, and hides the author, aim and fact sections when
 * their data is missing. onDestroy makes the presenter release its subscriptions.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentType;
import ru.wellalix.ceoboard.ui.peopleInfo.PeopleInfoFragment;
import ru.wellalix.ceoboard.ui.reports.panel.charts.PanelAimChartViewHolder;
import ru.wellalix.ceoboard.ui.reports.panel.charts.PanelFactChartViewHolder;

public class PanelDealDetailsFragment extends BaseFragment implements PanelDealDetailsView {

    /**
     * Callers must put the deal id in the fragment arguments under this key before the view is
     * created, because onCreateView calls getArguments().getString() with no null check.
     */
    public static final String DEAL_ID_KEY = "@#$ Deal Id !@#";

    private PanelDealDetailsPresenter mPresenter;
    private ImageView ivConsumerAvatar;
    private ImageView ivAuthorAvatar;
    private TextView tvPeriodText;
    private TextView tvDate;
    private TextView tvConsumer;
    private TextView tvAuthor;
    private TextView tvDescription;
    private FrameLayout mFactChartContainer;
    private FrameLayout mAimChartContainer;
    private ViewGroup mAuhorVg;
    private ViewGroup mConsumerVg;
    private ViewGroup mFactContainer;
    private ViewGroup mAimContainer;
    private PanelAimChartViewHolder mAimHolder;
    private PanelFactChartViewHolder mFactHolder;


    /**
     * Pattern of a two-digit day and the full month name in the device locale, used for the deal
     * date.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM", Locale.getDefault());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created only when none exists, so a repeated onCreate on the same
        // instance keeps the existing presenter and its loaded owner and user.
        if (mPresenter == null) {
            mPresenter = new PanelDealDetailsPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_panel_deal_details, container, false);

        // The order matters. initViews assigns the row groups that setUpListeners uses, and
        // setView must come before requestData because the loaded deal is delivered straight to
        // setUpViews through the presenter's view.
        initViews(rootView);

        setUpListeners();

        mPresenter.setView(this);
        mPresenter.requestData(getArguments().getString(DEAL_ID_KEY));
        return rootView;
    }

    private void setUpListeners() {
        // Taps are forwarded to the presenter, which opens a profile only once a loaded deal has
        // provided an owner or user; until then a tap does nothing.
        mAuhorVg.setOnClickListener(view -> mPresenter.onClickOwner());
        mConsumerVg.setOnClickListener(view -> mPresenter.onClickUser());
    }

    private void initViews(View rootView) {
        ivConsumerAvatar = (ImageView) rootView.findViewById(R.id.ivConsumerAvatar);
        ivAuthorAvatar = (ImageView) rootView.findViewById(R.id.ivAuthorAvatar);
        tvPeriodText = (TextView) rootView.findViewById(R.id.tvPeriodText);
        tvDate = (TextView) rootView.findViewById(R.id.tvDate);
        tvConsumer = (TextView) rootView.findViewById(R.id.tvConsumer);
        tvAuthor = (TextView) rootView.findViewById(R.id.tvAuthor);
        tvDescription = (TextView) rootView.findViewById(R.id.tvDescription);

        mFactChartContainer = (FrameLayout) rootView.findViewById(R.id.fact_chart_container);
        mAimChartContainer = (FrameLayout) rootView.findViewById(R.id.aim_chart_container);

        mAuhorVg = (ViewGroup) rootView.findViewById(R.id.rlAuthor);
        mConsumerVg = (ViewGroup) rootView.findViewById(R.id.rlConsumer);

        mFactContainer = (ViewGroup) rootView.findViewById(R.id.llFact);
        mAimContainer = (ViewGroup) rootView.findViewById(R.id.llAim);

        // The chart holders are built around the empty chart frames here and are filled later in
        // setUpViews through bindData.
        mFactHolder = new PanelFactChartViewHolder(getContext(), mFactChartContainer);
        mAimHolder = new PanelAimChartViewHolder(getContext(), mAimChartContainer);
    }

    @Override
    public void setUpViews(PanelDeal deal) {
        // The raw period label from the server is mapped to a localized string; mapPeriodString
        // calls equals on it, so a null label throws.
        tvPeriodText.setText(mapPeriodString(deal.getPeriodText()));
        // getDate() is in seconds, like every other panel date.
        tvDate.setText(sdf.format(new Date(deal.getDate() * 1000L)));
        tvDescription.setText(deal.getDescription());

        // When the deal has no user, the consumer name and avatar keep what the layout set; unlike
        // the author row, the consumer row is not hidden.
        if (deal.getUser() != null) {
            tvConsumer.setText(deal.getUser().getName());

            // The avatar is loaded from the 500-size photo URL, with a placeholder built from the
            // person's initials on the primary color; the rounded-corners transformation uses a
            // large radius and zero margin to round the image.
            Utils.loadImageWithCaching(deal.getUser().getPhoto_500(), ivConsumerAvatar,
                    Utils.getPlaceholderDrawableByInitialLetters(deal.getUser(), -1,
                            ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                    new RoundedCornersTransformation(360, 0));
        }

        // The author row is shown when the deal has an owner and hidden when it has none.
        if (deal.getOwner() != null) {
            mAuhorVg.setVisibility(View.VISIBLE);
            tvAuthor.setText(deal.getOwner().getName());

            Utils.loadImageWithCaching(deal.getOwner().getPhoto_500(), ivAuthorAvatar,
                    Utils.getPlaceholderDrawableByInitialLetters(deal.getOwner(), -1,
                            ContextCompat.getColor(getContext(), R.color.colorPrimary)),
                    new RoundedCornersTransformation(360, 0));
        } else {
            mAuhorVg.setVisibility(View.GONE);
        }

        // hide empty results and facts

        if (deal.getResults() != null && !deal.getResults().isEmpty()) {
            // The aim chart is bound only when the deal has at least one result; null or empty
            // results hide the whole aim section instead.
            mAimHolder.bindData(deal);
            mAimContainer.setVisibility(View.VISIBLE);
        } else {
            mAimContainer.setVisibility(View.GONE);
        }

        if (deal.getFacts() != null && !deal.getFacts().isEmpty()) {
            // The same rule applies to facts: the fact chart is bound only for a non-empty list,
            // otherwise its section is hidden.
            mFactHolder.bindData(deal);
            mFactContainer.setVisibility(View.VISIBLE);
        } else {
            mFactContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the server's Russian short period labels to localized month, day, quarter, week and
     * year strings; any other label is returned unchanged.
     */
    private String mapPeriodString(String period) {
        if (period.equals("Мес")) {
            period = getString(R.string.panel_deal_details_period_month);
        } else if (period.equals("Ден")) {
            period = getString(R.string.panel_deal_details_period_day);
        } else if (period.equals("Кв")) {
            period = getString(R.string.panel_deal_details_period_quarter);
        } else if (period.equals("Нед")) {
            period = getString(R.string.panel_deal_details_period_week);
        } else if (period.equals("Год")) {
            period = getString(R.string.panel_deal_details_period_year);
        }
        return period;
    }

    /**
     * Opens the person profile in the center slot. The hosting activity must implement
     * FragmentNavigator, or the cast throws ClassCastException.
     */
    @Override
    public void openPeople(String id) {
        Bundle bundle = new Bundle();
        bundle.putString(People.ID_PEOPLE, id);
        ((FragmentNavigator) getBaseActivity()).replaceFragment(PeopleInfoFragment.class, bundle,
                FragmentType.CENTER);
    }
    @Override
    public void onDestroy() {
        // Disposes the presenter's subscriptions before the fragment is torn down, so a late deal
        // load cannot reach setUpViews on dead views.
        mPresenter.freeResources();
        super.onDestroy();
    }

}
