/*
 * Supplies ViewPager pages, one per section, each built by a new view holder chosen from the
 * section's type. instantiateItem creates the holder, attaches the collapse listener, binds the
 * section, adds the view and returns that view as the page key. isViewFromObject therefore
 * compares by identity, and destroyItem removes the same view. Holders are not cached or reused,
 * so every page instantiation inflates and binds again.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter.expand;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;

public class KpiSectionPagerAdapter extends PagerAdapter {
    private List<KpiSection> sections;
    private View.OnClickListener onCollapseClickListener;

    /**
     * Only pages instantiated after this call get the listener, because it is applied only in
     * instantiateItem.
     */
    public void setOnCollapseClickListener(View.OnClickListener onCollapseClickListener) {
        this.onCollapseClickListener = onCollapseClickListener;
    }

    public KpiSectionPagerAdapter(List<KpiSection> sections) {
        // The list is kept by reference and getCount reads its size on each call. Changes to it
        // reach the pager only through the standard PagerAdapter notifyDataSetChanged.
        this.sections = sections;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        KpiSection section = sections.get(position);

        // Binding happens before the view is added to the container, so bindSection runs on a
        // detached view.
        KpiSectionExpandViewHolder kpiSectionExpandViewHolder = onCreateViewHolder(collection, section);
        kpiSectionExpandViewHolder.setOnCollapseClickListener(onCollapseClickListener);
        kpiSectionExpandViewHolder.bindSection(section);
        collection.addView(kpiSectionExpandViewHolder.itemView);
        return kpiSectionExpandViewHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Maps the section's type string to a holder and its layout. Sections without data always get
     * the no-data holder, whatever their type. The switch compares strings by equals, so matching
     * is case-sensitive, and a null type throws NullPointerException. Any unlisted type yields
     * null. instantiateItem calls methods on the result without a check, so every type that
     * reaches it must be one of the listed cases.
     */
    public KpiSectionExpandViewHolder onCreateViewHolder(ViewGroup parent, KpiSection section) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        KpiSectionExpandViewHolder viewHolder;

        if (section.hasData()) {
            switch (section.getType()) {
                case "bar":
                    viewHolder = new KpiSectionExpandViewHolder1(layoutInflater.inflate(R.layout.item_kpi_section_expand_1, parent, false));
                    break;
                case "combined":
                    viewHolder = new KpiSectionExpandViewHolder2(layoutInflater.inflate(R.layout.item_kpi_section_expand_2, parent, false));
                    break;
                case "bar_stacked":
                    viewHolder = new KpiSectionExpandViewHolder3(layoutInflater.inflate(R.layout.item_kpi_section_expand_3, parent, false));
                    break;
                case "horizontal_bar":
                    viewHolder = new KpiSectionExpandViewHolder4(layoutInflater.inflate(R.layout.item_kpi_section_expand_4, parent, false));
                    break;
                case "horizontal_bar_stacked":
                    viewHolder = new KpiSectionExpandViewHolder5(layoutInflater.inflate(R.layout.item_kpi_section_expand_5, parent, false));
                    break;
                case "line":
                    viewHolder = new KpiSectionExpandViewHolder6(layoutInflater.inflate(R.layout.item_kpi_section_expand_6, parent, false));
                    break;
                case "area":
                    viewHolder = new KpiSectionExpandViewHolder7(layoutInflater.inflate(R.layout.item_kpi_section_expand_7, parent, false));
                    break;
                case "pie":
                    viewHolder = new KpiSectionExpandViewHolder8(layoutInflater.inflate(R.layout.item_kpi_section_expand_8, parent, false));
                    break;
                case "control_stack":
                    // These cases inflate from each holder's own viewResId constant, so the layout
                    // is declared in one place next to the code that binds it.
                    viewHolder = new KpiSectionExpandViewHolder9(layoutInflater.inflate(KpiSectionExpandViewHolder9.viewResId, parent, false));
                    break;
                case "compare":
                    viewHolder = new KpiSectionExpandViewHolder10(layoutInflater.inflate(R.layout.item_kpi_section_expand_10, parent, false));
                    break;
                case "speedometer":
                    viewHolder = new KpiSectionExpandViewHolderSpeedometer(layoutInflater.inflate(KpiSectionExpandViewHolderSpeedometer.viewResId, parent, false));
                    break;
                case "table":
                    viewHolder = new KpiSectionExpandViewHolderTable(layoutInflater.inflate(KpiSectionExpandViewHolderTable.viewResId, parent, false));
                    break;
                default:
                    viewHolder = null;
                    break;
            }
        } else {
            viewHolder = new KpiSectionExpandViewHolderNoData(layoutInflater.inflate(KpiSectionExpandViewHolderNoData.viewResId, parent, false));
        }

        return viewHolder;
    }


}
