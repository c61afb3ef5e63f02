/*
 * Chooses and binds one view holder for each KPI section in the list that BaseAdapter keeps as
 * mList. getItemViewType turns each section into a numeric view type, first by whether it has data
 * and then by its type string. onCreateViewHolder inflates the layout and holder class for that
 * number. onBindViewHolder sets the card padding and then calls bindSection. The addPaddings flag
 * given to the constructor is passed on only to the pie holder.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class KpiSectionsAdapter extends BaseAdapter<KpiSection, KpiSectionViewHolder> {

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder. A section kind
     * is shown only if its number appears in both switches.
     */
    private static final int VIEW_HOLDER_TYPE_BAR = 1;
    private static final int VIEW_HOLDER_TYPE_COMBINED = 2;
    private static final int VIEW_HOLDER_TYPE_BAR_STACKED = 3;
    private static final int VIEW_HOLDER_TYPE_HOR_BAR = 4;
    private static final int VIEW_HOLDER_TYPE_HOR_BAR_STACKED = 5;
    private static final int VIEW_HOLDER_TYPE_LINE = 6;
    private static final int VIEW_HOLDER_TYPE_AREA = 7;
    private static final int VIEW_HOLDER_TYPE_PIE = 8;
    private static final int VIEW_HOLDER_TYPE_CONTROL_STACK = 9;
    private static final int VIEW_HOLDER_TYPE_COMPARE = 10;
    private static final int VIEW_HOLDER_TYPE_SPEEDOMETER = 11;
    private static final int VIEW_HOLDER_TYPE_TABLE = 12;
    /**
     * Used for any section with no data, whatever its type string, because hasData is checked
     * before the type.
     */
    private static final int VIEW_HOLDER_TYPE_DEFAULT = 99;

    private boolean addPaddings;

    public KpiSectionsAdapter(OnItemClickListener<KpiSection> onItemClickListener, boolean addPaddings) {
        super(onItemClickListener);
        this.addPaddings = addPaddings;
    }


    @Override
    public KpiSectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        KpiSectionViewHolder viewHolder = null;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Each case inflates with attachToRoot false, since the RecyclerView attaches the item
        // view itself.
        switch (viewType) {
            case VIEW_HOLDER_TYPE_DEFAULT: {
                viewHolder = new KpiSectionViewHolderNoData(layoutInflater.inflate(R.layout.item_kpi_section_no_data, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_BAR: {
                viewHolder = new KpiSectionViewHolder1Bar(layoutInflater.inflate(R.layout.item_kpi_section_1, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_COMBINED: {
                viewHolder = new KpiSectionViewHolder2Combo(layoutInflater.inflate(R.layout.item_kpi_section_2, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_BAR_STACKED: {
                viewHolder = new KpiSectionViewHolder3BarStack(layoutInflater.inflate(R.layout.item_kpi_section_3, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_HOR_BAR: {
                viewHolder = new KpiSectionViewHolder4HorBar(layoutInflater.inflate(R.layout.item_kpi_section_4, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_HOR_BAR_STACKED: {
                viewHolder = new KpiSectionViewHolder5HorBarStack(layoutInflater.inflate(R.layout.item_kpi_section_5, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_LINE: {
                viewHolder = new KpiSectionViewHolder6Line(layoutInflater.inflate(R.layout.item_kpi_section_6, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_AREA: {
                viewHolder = new KpiSectionViewHolder7Area(layoutInflater.inflate(R.layout.item_kpi_section_7, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_CONTROL_STACK: {
                viewHolder = new KpiSectionViewHolder9Control(layoutInflater.inflate(R.layout.item_kpi_section_9, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_COMPARE: {
                viewHolder = new KpiSectionViewHolder10Compare(layoutInflater.inflate(R.layout.item_kpi_section_10, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_SPEEDOMETER: {
                viewHolder = new KpiSectionViewHolderSpeedometer(layoutInflater.inflate(R.layout.item_kpi_section_11_speedometer, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_TABLE: {
                viewHolder = new KpiSectionViewHolderTable(layoutInflater.inflate(R.layout.item_kpi_section_12_table, parent, false));
                break;
            }
            case VIEW_HOLDER_TYPE_PIE: {
                viewHolder = new KpiSectionViewHolder8Pie(layoutInflater.inflate(R.layout.item_kpi_section_8, parent, false), addPaddings);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewHolderType;

        // position is the adapter position RecyclerView asks about, indexing the same list that
        // onBindViewHolder reads.
        final KpiSection item = mList.get(position);

        // A section without data maps to 99 before its type is looked at. For example, a "pie"
        // section with no data gets the no-data layout rather than the pie layout.
        if (!item.hasData()) {
            viewHolderType = VIEW_HOLDER_TYPE_DEFAULT;
        } else {
            // Type strings map one to one onto the constants above. For example, "table" gives 12,
            // which onCreateViewHolder turns into KpiSectionViewHolderTable with the
            // item_kpi_section_12_table layout.
            switch (item == null ? "" : item.getType()) {
                case "bar":
                    viewHolderType = VIEW_HOLDER_TYPE_BAR;
                    break;
                case "combined":
                    viewHolderType = VIEW_HOLDER_TYPE_COMBINED;
                    break;
                case "bar_stacked":
                    viewHolderType = VIEW_HOLDER_TYPE_BAR_STACKED;
                    break;
                case "horizontal_bar":
                    viewHolderType = VIEW_HOLDER_TYPE_HOR_BAR;
                    break;
                case "horizontal_bar_stacked":
                    viewHolderType = VIEW_HOLDER_TYPE_HOR_BAR_STACKED;
                    break;
                case "line":
                    viewHolderType = VIEW_HOLDER_TYPE_LINE;
                    break;
                case "area":
                    viewHolderType = VIEW_HOLDER_TYPE_AREA;
                    break;
                case "pie":
                    viewHolderType = VIEW_HOLDER_TYPE_PIE;
                    break;
                case "control_stack":
                    viewHolderType = VIEW_HOLDER_TYPE_CONTROL_STACK;
                    break;
                case "compare":
                    viewHolderType = VIEW_HOLDER_TYPE_COMPARE;
                    break;
                case "speedometer":
                    viewHolderType = VIEW_HOLDER_TYPE_SPEEDOMETER;
                    break;
                case "table":
                    viewHolderType = VIEW_HOLDER_TYPE_TABLE;
                    break;
                // An unrecognised type string gives 0, which is not one of the constants above.
                default:
                    viewHolderType = 0;
                    break;
            }
        }

        return viewHolderType;
    }

    @Override
    public void onBindViewHolder(KpiSectionViewHolder holder, int position) {
        // Every card gets 8 dp on the left, top and right, and only the last card also gets 8 dp
        // at the bottom, so the gaps between cards come from the top padding alone. With three
        // sections, positions 0 and 1 get a bottom of 0 and position 2 gets 8 dp. Padding is set
        // on every bind because a recycled holder may move between the last and a non-last
        // position.
        if (position == mList.size() - 1) {
            holder.itemView.setPadding(UiUtils.dpToPx(8), UiUtils.dpToPx(8), UiUtils.dpToPx(8), UiUtils.dpToPx(8));
        } else {
            holder.itemView.setPadding(UiUtils.dpToPx(8), UiUtils.dpToPx(8), UiUtils.dpToPx(8), UiUtils.dpToPx(0));
        }
        // Filling in the content is left to the holder subclass chosen by the view type.
        holder.bindSection(mList.get(position));
    }
}
