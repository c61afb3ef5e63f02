/*
 * Shows one monitor page as a grid of report cards and serves as the presenter's view. onCreate
 * reads the MonitorPage from the arguments. onViewCreated builds the grid, adapter and presenter,
 * then attaches itself, which starts the presenter's streams. The presenter pushes each new item
 * list into updateMonitorPageData, which edits the list shared with the adapter in place and sends
 * per-item notifications; it also calls showTrialCard. onDestroyView detaches the view from the
 * presenter.
 */
package ru.wellalix.ceoboard.ui.monitor.page;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReportListItem;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.navigation.FragmentNavigator;
import ru.wellalix.ceoboard.ui.billing.BillingManagerProvider;
import ru.wellalix.ceoboard.ui.monitor.MonitorFragment;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;

public class MonitorPageFragment extends BaseFragment implements IMonitorPageView {
    /**
     * Argument holding the Serializable MonitorPage; without it monitorPage stays null.
     */
    public final static String MONITOR_PAGE_KEY = "monitor_page_key";
    /**
     * Card width in dp. On a tablet 1280 px wide at density 2 the width is 640 dp, and 640 / 250
     * gives 2 cards per row.
     */
    public static final int CARD_SIZE = 250;

    private MonitorPage monitorPage;
    /**
     * Posts the delayed change pass; adapterItemUpdateRunnable keeps the last one posted so the
     * next update can cancel it.
     */
    private Handler handler = new Handler();
    private Runnable adapterItemUpdateRunnable;
    /**
     * The adapter renders this same list instance, and updateMonitorPageData edits it in place, so
     * it must not be replaced while the adapter uses it.
     */
    private List<MonitorReportListItem> monitorReportItemList;

    private MonitorReportsListAdapter monitorReportsListAdapter;
    private MonitorPagePresenter monitorPagePresenter;
    private MonitorReportsSpaceItemDecorator itemDecorator;

    public MonitorPageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps monitorPage across configuration changes, while
        // onViewCreated still builds a fresh list, adapter and presenter for each new view.
        setRetainInstance(true);

        if (getArguments() != null && getArguments().containsKey(MONITOR_PAGE_KEY)) {
            monitorPage = (MonitorPage)getArguments().getSerializable(MONITOR_PAGE_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_monitor_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        monitorReportItemList = new ArrayList<>();
        monitorPagePresenter = new MonitorPagePresenter();

        RecyclerView reportList = (RecyclerView) view.findViewById(R.id.monitor_page_report_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getNumberOfCardsInRow());
        monitorReportsListAdapter = new MonitorReportsListAdapter(monitorReportItemList);
        // Looks the item up by position in this fragment's list; the activity must implement
        // FragmentNavigator.
        monitorReportsListAdapter.setOnReportClickListener(position -> {
            MonitorReport monitorReport = monitorReportItemList.get(position).getMonitorReport();
            ReportsUtils.openReport((FragmentNavigator) getActivity(), monitorReport.getRepid(), monitorReport.getTitle(), monitorReport.getType());
        });
        monitorReportsListAdapter.setOnRefreshClickListener(v -> {
            // The parent fragment must be a MonitorFragment.
            MonitorFragment monitorFragment = (MonitorFragment)getParentFragment();
            monitorFragment.refresh();
        });
        // The hosting activity must implement BillingManagerProvider.
        monitorReportsListAdapter.setOnSubscribeClickListener(v -> {
            ((BillingManagerProvider)getActivity()).openBillingPage();
        });


        // Title items span the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The column count is recomputed on each lookup and matches the count given to the
                // GridLayoutManager.
                return monitorReportsListAdapter.getItemViewType(position) == 1 ? getNumberOfCardsInRow() : 1;
            }
        });
        itemDecorator = new MonitorReportsSpaceItemDecorator(getContext().getResources().getDimensionPixelOffset(R.dimen.small_padding));
        reportList.addItemDecoration(itemDecorator);
        reportList.setLayoutManager(gridLayoutManager);
        reportList.setAdapter(monitorReportsListAdapter);

        // Attached last because setView subscribes at once and may call updateMonitorPageData or
        // showTrialCard, which need the adapter and decorator built above.
        monitorPagePresenter.setView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching ends the presenter's purchase subscription, and the presenter's callbacks skip
        // a null view.
        monitorPagePresenter.setView(null);
    }

    private int getNumberOfCardsInRow() {
        // Phones always use one column; tablets fit as many CARD_SIZE-wide cards as the display
        // width in dp allows.
        if (!isTablet()) {
            return 1;
        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics ();
            display.getMetrics(outMetrics);

            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            return (int) (dpWidth / CARD_SIZE);
        }
    }

    @Override
    public void updateMonitorPageData(List<MonitorReportListItem> monitorReportItemList) {
        if (monitorReportItemList != null && !monitorReportItemList.isEmpty()) {
            // Type 1 marks a title; a null or empty list leaves the decorator's previous flag in
            // place.
            itemDecorator.setFirstValueTitle(1 == monitorReportItemList.get(0).getType());
        }

        // Sorted by target index, so inserting in ascending order puts each new item at its final
        // place: new items at 0 and 2 into [B] give [A, B] and then [A, B, C].
        Map<Integer, MonitorReportListItem> mapToInsert = new TreeMap<>();
        // The adapter's rows: a shown trial card comes before this list's items.
        int offset = monitorReportsListAdapter.getItemCount() - this.monitorReportItemList.size();
        List<MonitorReportListItem> listToRemove = new ArrayList<>();
        Map<MonitorReportListItem, Integer> mapToMove = new HashMap<>();

        // Items are matched with contains and indexOf, so MonitorReportListItem.equals decides
        // which items are new, kept or gone; each kept item maps to its index in the new list.
        for (int i = 0; i < monitorReportItemList.size(); i++) {
            MonitorReportListItem monitorReportListItem = monitorReportItemList.get(i);
            if (!this.monitorReportItemList.contains(monitorReportListItem)) {
                mapToInsert.put(i, monitorReportListItem);
            } else {
                mapToMove.put(monitorReportListItem, i);
            }
        }

        for (MonitorReportListItem monitorReportListItem : this.monitorReportItemList) {
            if (!monitorReportItemList.contains(monitorReportListItem)) {
                listToRemove.add(monitorReportListItem);
            }
        }

        // Removals run first, so the list holds only kept items before the insert indexes are
        // applied.
        for (MonitorReportListItem monitorReportListItem: listToRemove) {
            // Notify before removing, so indexOf still returns the item's current position.
            monitorReportsListAdapter.notifyItemRemoved(offset + this.monitorReportItemList.indexOf(monitorReportListItem));
            this.monitorReportItemList.remove(monitorReportListItem);
        }

        for (Map.Entry<Integer, MonitorReportListItem> entry : mapToInsert.entrySet()) {
            this.monitorReportItemList.add(entry.getKey(), entry.getValue());
            monitorReportsListAdapter.notifyItemInserted(offset + entry.getKey());
        }

        // Each kept item is taken out and put back at its index in the new list.
        for (Map.Entry<MonitorReportListItem, Integer> entry : mapToMove.entrySet()) {
            this.monitorReportItemList.remove(entry.getKey());
            this.monitorReportItemList.add(entry.getValue(), entry.getKey());

            int currentPosition = this.monitorReportItemList.indexOf(entry.getKey());
            if (currentPosition != entry.getValue()) {
                monitorReportsListAdapter.notifyItemMoved(offset + currentPosition, offset + entry.getValue());
            }
        }

        // Drops a change pass still waiting from an earlier update.
        if (adapterItemUpdateRunnable != null) {
            handler.removeCallbacks(adapterItemUpdateRunnable);
        }

        // Rebinds every kept item at its new position, using this call's offset; it stops once the
        // view is gone.
        adapterItemUpdateRunnable = () -> {
            for (Integer position : mapToMove.values()) {
                if (getView() == null) {
                    break;
                }
                monitorReportsListAdapter.notifyItemChanged(offset + position);
            }
        };

        // Runs 200 ms later, after the remove, insert and move notifications above.
        handler.postDelayed(adapterItemUpdateRunnable, 200);
    }

    @Override
    public String getMonitorPageId() {
        return monitorPage.getId();
    }

    @Override
    public String getMonitorId() {
        return monitorPage.getMonitorId();
    }

    @Override
    public void showTrialCard(boolean isTrial, boolean isExpired, int daysUntilExpired) {
        // The card goes in at position 0: a list shown from its top keeps showing its top.
        RecyclerView reportList = (RecyclerView) getView().findViewById(R.id.monitor_page_report_list);
        boolean atTop = !reportList.canScrollVertically(-1);
        monitorReportsListAdapter.showTrialCard(isTrial, isExpired, daysUntilExpired);
        if (atTop) {
            reportList.scrollToPosition(0);
        }
    }
}
