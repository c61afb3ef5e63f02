/*
 * Shows one section of a rating report as a vertical list of chapters. onCreate builds the
 * presenter from the report id, section id and series ids in the arguments. onCreateView inflates
 * the layout, wires the list and its adapter, and only then attaches itself to the presenter. The
 * presenter calls back through setChapters, which picks the adapter's row type on the UI thread,
 * and openChapter; row taps come back through onItemClick.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chapter;

import static ru.wellalix.ceoboard.ui.reports.rating.chapter.RatingChaptersAdapter.VIEW_TYPE_10;
import static ru.wellalix.ceoboard.ui.reports.rating.chapter.RatingChaptersAdapter.VIEW_TYPE_2;
import static ru.wellalix.ceoboard.ui.reports.rating.chapter.RatingChaptersAdapter.VIEW_TYPE_6;
import static ru.wellalix.ceoboard.ui.reports.rating.chapter.RatingChaptersAdapter.VIEW_TYPE_7;
import static ru.wellalix.ceoboard.ui.reports.rating.chapter.RatingChaptersAdapter.VIEW_TYPE_9;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class RatingSectionFragment extends BaseFragment implements RatingSectionView, BaseAdapter.OnItemClickListener<RatingChapter> {
    /**
     * Argument keys read in onCreate; the series ids are stored as a string array.
     */
    public static final String RATING_REPID = "RATING_REPID";
    public static final String RATING_SECTION_ID = "RATING_SECTION_ID";
    public static final String RATING_SERIES_IDS = "RATING_SERIES_IDS";

    private RecyclerView rvChapters;
    private RatingChaptersAdapter RatingChaptersAdapter;

    private RatingSectionPresenter presenter;

    public RatingSectionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter exists only when arguments were supplied, and onCreateView uses it without
        // a null check, so this fragment must be created with them.
        if (getArguments() != null) {
            final String repid = getArguments().getString(RATING_REPID);
            final String sectionId = getArguments().getString(RATING_SECTION_ID);
            final String[] seriesIds = getArguments().getStringArray(RATING_SERIES_IDS);
            long ms = System.nanoTime();
            presenter = new RatingSectionPresenter(repid, sectionId, seriesIds);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_section, container, false);

        rvChapters = (RecyclerView) view.findViewById(R.id.rvChapters);
        rvChapters.setLayoutManager(new LinearLayoutManager(getContext()));
        RatingChaptersAdapter = new RatingChaptersAdapter(this);
        rvChapters.setAdapter(RatingChaptersAdapter);

        // Attaching last lets the presenter push into a list that already has its adapter.
        presenter.setView(this);
        return view;
    }

    /**
     * {@link RatingSectionView#setChapters(List, int)}
     */
    @Override
    public void setChapters(List<KpiChapter> chapters, int type) {
        runOnUiThread(() -> {
            // Only types 2, 6, 7, 9 and 10 change the row type; any other value leaves the
            // previous one, so for example type 3 on first use keeps the default 10.
            switch (type) {
                case VIEW_TYPE_2:
                case VIEW_TYPE_6:
                case VIEW_TYPE_7:
                case VIEW_TYPE_9:
                case VIEW_TYPE_10:
                    RatingChaptersAdapter.setViewType(type);
                    break;
            }
        });
    }

    @Override
    public void openChapter(ru.wellalix.ceoboard.models.entity.kpi.KpiChapter chapter) {

    }

    @Override
    public void onItemClick(RatingChapter data, int position) {
    }
}
