/*
 * Adapter for a sectioned people list laid out with SuperSLIM. An optional
 * frequently-used-contacts block sits at adapter position 0. init() flattens mList into mItems,
 * where a header line (a star for a favorite, or a letter where a character is set) comes before
 * that person's own line. Whenever the frequent block is present, getItemCount,
 * getLineItemByPosition and notifyHeaderChanges all shift positions by one. Clicks on rows or on
 * frequent contacts store the selected id both here and in MainActivity, then redraw the whole
 * list so the highlight moves.
 */
package ru.wellalix.ceoboard.ui.peoples;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;
import ru.wellalix.ceoboard.ui.peoples.fast_scroll.FastScrollRecyclerView;

public class PeopleListAdapter extends BaseAdapter<People, RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_HEADER_FUC = 3;
    private static final int VIEW_TYPE_HEADER_STAR = 6;

    private Context mContext;
    private List<People> frequentlyUsedContacts = new ArrayList<>();
    private ArrayList<LineItem> mItems;
    private int mHeaderDisplay;
    private boolean mMarginsFixed;
    private boolean mSelected;
    private boolean mMultipleChoice;

    private long maxFrequentlyUsedContacts = 0;
    private String idSelectedItem;
    private final Typeface typeface;

    public PeopleListAdapter(Context context, int headerMode, OnItemClickListener<People> listener, boolean isMultipleChoice) {
        super(listener);
        mContext = context;
        mHeaderDisplay = headerMode;
        mItems = new ArrayList<>();
        // Loaded once per adapter and passed to each header bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "star_wellalix.ttf");
        mSelected = false;
        if (mContext != null) {
            // The context must be a MainActivity; any other context throws ClassCastException here
            // and wherever the selection is stored.
            idSelectedItem = ((MainActivity) mContext).getIdSelectedItem();
        }
        mMultipleChoice = isMultipleChoice;
    }

    /**
     * Rebuilds mItems from mList without notifying the view. Each stored first position already
     * includes the frequent-block offset as it stands at the moment init runs.
     */
    public void init() {
        mItems.clear();

        // Alternates 0, 1, 0… per header and stays -1 for people before the first header.
        int lastSectionIndex = -1;
        int addHeaderCount = 0;
        // Counts the headers added so far, not counting the frequent block, so index + delta is
        // each person line's index in mItems.
        int addHeaderDeltaForItems = 0;
        int sectionFirstPosition = 0;
        int indexFavorite = 0;

        // When the frequent block is present, adapter position 0 belongs to it, so every header
        // position starts one higher.
        if (!frequentlyUsedContacts.isEmpty()) {
            addHeaderCount = 1;
            sectionFirstPosition = 1;
        }

        for (People p : mList) {
            if (p.isFavorite()) {
                lastSectionIndex = (lastSectionIndex + 1) % 2;
                // indexFavorite + addHeaderCount is the header's adapter position. With the block
                // present, people A("A"), A2(no letter), B("B") give header A at 1, A at 2, A2 at
                // 3, header B at 2+2=4, and B at 5.
                sectionFirstPosition = indexFavorite + addHeaderCount;
                // A star line has no person, and isStar marks it for its own view type.
                mItems.add(new LineItem("*", true, lastSectionIndex, sectionFirstPosition, null, indexFavorite, addHeaderDeltaForItems, true));
                addHeaderCount++;
                addHeaderDeltaForItems++;
            } else if (p.getCharacter() != null && !p.getCharacter().equals("")) {
                lastSectionIndex = (lastSectionIndex + 1) % 2;
                sectionFirstPosition = indexFavorite + addHeaderCount;
                mItems.add(new LineItem(p.getCharacter(), true, lastSectionIndex, sectionFirstPosition, p, indexFavorite, addHeaderDeltaForItems, false));
                addHeaderCount++;
                addHeaderDeltaForItems++;
            }
            // Every person gets a line, which points at the most recent header as its section
            // start. People before any header get first position 0, or 1 when the block is shown.
            mItems.add(new LineItem(p.getName(), false, lastSectionIndex, sectionFirstPosition, p, indexFavorite, addHeaderDeltaForItems, false));
            indexFavorite++;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        if (viewType == VIEW_TYPE_HEADER_FUC) {
            holder = new FrequentlyUsedContactsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frequently_used_contacts, parent, false));
        } else {
            View v;
            if (viewType == VIEW_TYPE_HEADER) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            } else if (viewType == VIEW_TYPE_HEADER_STAR) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item_star, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_people_list, parent, false);
            }

            holder = new PeopleViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final View itemView = holder.itemView;
        final GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        // The frequent block is bound to its own holder, with the list and the display limit, and
        // marked as the start of its own section. It returns before the line-item lookup.
        if (getItemViewType(position) == VIEW_TYPE_HEADER_FUC) {
            ((FrequentlyUsedContactsViewHolder) holder).setClickListener(v -> this.onFrequentlyUsedContactClicked(v, position));
            ((FrequentlyUsedContactsViewHolder) holder).addContacts(frequentlyUsedContacts, maxFrequentlyUsedContacts);
            lp.setFirstPosition(0);
            itemView.setLayoutParams(lp);
            return;
        }

        final LineItem item = getLineItemByPosition(position);

        PeopleViewHolder holderItem = (PeopleViewHolder) holder;
        if (item.isHeader) {

            holderItem.bindItemHeader(item.text, typeface);
            lp.headerDisplay = mHeaderDisplay;
            // Headers span the full width when inline, or when margins are fixed and the header is
            // not an overlay; otherwise they wrap their content.
            if (lp.isHeaderInline() || (mMarginsFixed && !lp.isHeaderOverlay())) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            lp.headerEndMarginIsAuto = !mMarginsFixed;
            lp.headerStartMarginIsAuto = !mMarginsFixed;

        } else {
            holderItem.index = item.index;
            holderItem.delta = item.delta;
            holderItem.mName.setText(item.people.getName());
            holderItem.sub_name.setText(item.people.getPosition());

            String photo = item.people.getPhoto();
            // Shows an initials placeholder until the photo loads, and rounds the corners with
            // radius 120.
            Utils.loadImageWithCaching(photo, holderItem.iconLogo,
                    Utils.getPlaceholderDrawableByInitialLetters(item.people, -1, ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary)),
                    new RoundedCornersTransformation(120, 0));

            // Recycled holders keep their old background, so both branches reset the color and the
            // line's visibility.
            if (mSelected) {
                if (TextUtils.equals(idSelectedItem, item.people.getId())) {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_list_people_selected));
                    View line = holder.itemView.findViewById(R.id.item_people_list_line);
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    View line = holder.itemView.findViewById(R.id.item_people_list_line);
                    if (line != null) {
                        line.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Applied after the selection highlight, so when both modes are on, this background
            // wins.
            if (mMultipleChoice) {
                if (item.people.isSelected()) {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.md_grey_200));
                } else {
                    holder.itemView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                }
            }

            // The listener captures this bind's item and position. notifyDataSetChanged rebinds
            // every row so only the new id stays highlighted.
            holder.itemView.setOnClickListener(v -> {
                idSelectedItem = item.people.getId();
                if (mContext != null) {
                    ((MainActivity) mContext).setIdSelectedItem(item.people.getId());
                }
                if (mListener != null) {
                    mListener.onItemClick(item.people, position);
                }
                notifyDataSetChanged();
            });
        }

        lp.setSlm(LinearSLM.ID);
        lp.setColumnWidth(mContext.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
        // Links this row to the adapter position of its section header for the SuperSLIM layout.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);
    }

    private void onFrequentlyUsedContactClicked(View v, int position) {
        // Reads the clicked view's tag as an Integer index into frequentlyUsedContacts; a missing
        // tag throws NullPointerException here.
        People people = frequentlyUsedContacts.get(((Integer) v.getTag()).intValue());
        idSelectedItem = people.getId();
        if (mContext != null) {
            ((MainActivity) mContext).setIdSelectedItem(people.getId());
        }
        if (mListener != null) {
            // The position reported is the block's adapter position, not the contact's index.
            mListener.onItemClick(people, position);
        }

        notifyDataSetChanged();
    }

    private LineItem getLineItemByPosition(int positionInList) {
        // Turns an adapter position into an mItems index; with the block present, position 4 maps
        // to mItems[3].
        return mItems.get(positionInList - (frequentlyUsedContacts.isEmpty() ? 0 : 1));
    }

    @Override
    public int getItemViewType(int position) {
        // The star check comes first because star lines also have isHeader set and would otherwise
        // be typed as plain headers.
        return position == 0 && !frequentlyUsedContacts.isEmpty() ? VIEW_TYPE_HEADER_FUC : (getLineItemByPosition(position).isStar ? VIEW_TYPE_HEADER_STAR : (getLineItemByPosition(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT));
    }

    @Override
    public int getItemCount() {
        return mItems.size() + (frequentlyUsedContacts.isEmpty() ? 0 : 1);
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    /**
     * Stores the caller's list by reference. Only a change between empty and non-empty moves the
     * other rows by one.
     */
    public void showFrequentlyUsedContacts(List<People> frequentlyUsedContacts, long limit) {
        this.frequentlyUsedContacts = frequentlyUsedContacts;
        this.maxFrequentlyUsedContacts = limit;
        notifyDataSetChanged();
    }

    /**
     * One flattened row. For a letter header, people is the person who opens the section; for a
     * star header it is null.
     */
    private static class LineItem {
        public int sectionManager;
        public int sectionFirstPosition;
        public int index;
        public int delta;
        public boolean isHeader;
        public String text;
        public People people;
        public boolean isStar;

        public LineItem(String text, boolean isHeader, int sectionManager, int sectionFirstPosition, People p, int count, int delta, boolean isStar) {
            this.isHeader = isHeader;
            this.text = text;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.people = p;
            this.index = count;
            this.delta = delta;
            this.isStar = isStar;
        }
    }

    public void setMarginsFixed(boolean marginsFixed) {
        mMarginsFixed = marginsFixed;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        for (int i = 0; i < mItems.size(); i++) {
            LineItem item = mItems.get(i);
            if (item.isHeader) {
                // Adds the frequent-block offset to turn the mItems index into an adapter
                // position.
                notifyItemChanged(i + (frequentlyUsedContacts.isEmpty() ? 0 : 1));
            }
        }
    }

    @NonNull
    @Override
    public String getSectionName(int position) {

        People item = getItemAt(position);

        // Gives "*" for a person flagged isFavoriteBack, otherwise the name's first character, and
        // an empty string for a null item or an empty name.
        return item != null && item.isFavoriteBack() ?
                "*"
                : (item != null && item.getName() != null && item.getName().length() != 0 ?
                item != null ?
                        String.valueOf(item.getName().substring(0, 1)) : "" : "");
    }

    /**
     * Only sets the flag; it takes effect at the next bind.
     */
    public void setSelected(boolean b) {
        this.mSelected = b;
    }

    public void setSelectedItem(String idSelectedItem) {
        // Redraws only when the id really changes; TextUtils.equals treats two nulls as equal.
        if (!TextUtils.equals(this.idSelectedItem, idSelectedItem)) {
            this.idSelectedItem = idSelectedItem;
            notifyDataSetChanged();
        }
    }

    public void updateSelectItem() {
        if (mContext != null) {
            // Takes up the selection stored in MainActivity, which the click handlers here also
            // write.
            setSelectedItem(((MainActivity) mContext).getIdSelectedItem());
        }
    }
}
