/*
 * Shows the people a task is shared with in a RecyclerView, each with name, status, round photo
 * and an access spinner, plus one trailing action row once setAction is called. Edit or read
 * selections in a row's spinner go to the access-rights listener as WRITE or READ, and delete goes
 * to the delete listener with the person's id. People live in the inherited mList, which setList
 * refills and addItem and removeItem edit with matching notifications; the action row is never
 * stored there and exists only through getItemCount.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.enums.AccessRights;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class SharePeopleAdapter extends BaseAdapter<SharePeopleModel, SharePeopleAdapter.SharePeopleViewHolder> {

    private final int TYPE_PEOPLE = 1;
    private final int TYPE_ACTION = 2;

    private int actionIconId;
    @StringRes
    private int actionNameId;
    private boolean actionSettedUp = false;
    private OnActionClickListener actionClickListener;
    private OnAccessRightsChangedListener accessRightsChangedListener;
    private OnDeleteListener onDeleteListener;

    public SharePeopleAdapter(OnItemClickListener<SharePeopleModel> listener) {
        super(listener);
    }

    /**
     * The flag is set before the position is computed, so getItemCount already includes the action
     * row: with 3 people the insertion is reported at index 3, the new last row.
     */
    public void setAction(@StringRes int actionNameId, @DrawableRes int actionIconId, OnActionClickListener actionClickListener) {
        this.actionNameId = actionNameId;
        this.actionIconId = actionIconId;
        this.actionClickListener = actionClickListener;
        actionSettedUp = true;
        int actionPosition = getItemCount() - 1;
        notifyItemInserted(actionPosition);
    }

    public void setAcessRightsListener(OnAccessRightsChangedListener accessRightsChangedListener) {
        this.accessRightsChangedListener = accessRightsChangedListener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    @Override
    public SharePeopleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;
        if (viewType == TYPE_ACTION) {
            rowView = inflater.inflate(R.layout.item_order_people_action, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.item_share_people, parent, false);
        }
        return new SharePeopleViewHolder(rowView);
    }

    @Override
    public void setList(List<SharePeopleModel> newList) {
        // Reuses the existing list object when there is one and copies newList's items into it, so
        // the caller keeps its own list.
        if (mList != null) {
            mList.clear();
        } else {
            mList = new ArrayList<>();
        }
        mList.addAll(newList);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SharePeopleViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ACTION) {
            bindAction(holder);
        } else {
            bindSharePeople(holder, position);
        }
    }

    private void bindSharePeople(SharePeopleViewHolder holder, int position) {
        SharePeopleModel model = getItemAt(position);
        holder.tvName.setText(model.getPeopleName());
        holder.tvStatus.setText(model.getPeopleStatus());
        // If there is no photo, a placeholder is built from the name split on spaces and tinted
        // with the primary colour; the 360 corner radius of the transformation rounds the image.
        // The name must not be null.
        Utils.loadImageWithCaching(model.getPeoplePhoto(), holder.ivPhoto, Utils.getPlaceholderDrawableByInitialLetters(model.getPeopleName().split(" "), -1,
                ContextCompat.getColor(holder.itemView.getContext(), R.color.colorPrimary)), new RoundedCornersTransformation(360, 0));
        // Each bind gives the spinner a fresh ShareActionAdapter, so its item ids always match the
        // ID_ constants checked below.
        holder.materialSpinner.setAdapter(new ShareActionAdapter(holder.itemView.getContext()));
        // READ selects position 1 (read); every other rights value, including null, selects
        // position 0 (edit).
        holder.materialSpinner.setSelection(model.getAccessRights() == AccessRights.READ ? 1 : 0);
        // The listener captures this row's model, so a selection reports the person bound at bind
        // time; nothing happens while no access-rights listener is set.
        holder.materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (accessRightsChangedListener != null) {
                    String interactedPeopleId = model.getPeopleId();
                    AccessRights selectedRights = null;
                    // The id is the ShareActionAdapter item id, not the position: 1 maps to WRITE,
                    // 2 to READ, and 3 (delete) leaves selectedRights null.
                    if (id == ShareActionAdapter.ID_EDIT) {
                        selectedRights = AccessRights.WRITE;
                    }
                    if (id == ShareActionAdapter.ID_READ) {
                        selectedRights = AccessRights.READ;
                    }
                    if (selectedRights != null) {
                        accessRightsChangedListener.onAcessRightsChanged(selectedRights, interactedPeopleId);
                    } else {
                        onDeleteListener.onDelete(interactedPeopleId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void bindAction(SharePeopleViewHolder holder) {
        holder.getActionIcon().setImageResource(actionIconId);
        holder.getActionName().setText(actionNameId);
        holder.getContainer().setOnClickListener(v -> {
            actionClickListener.onActionClick();
        });
    }

    @Override
    public int getItemCount() {
        // Adds one row for the action when it is set up, e.g. 3 people give 4 rows.
        return actionSettedUp ? super.getItemCount() + 1 : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // the action row, when set up, is always the last one
        return actionSettedUp && position == (getItemCount() - 1) ? TYPE_ACTION : TYPE_PEOPLE;
    }

    /**
     * Matches by people id rather than by object, and an unknown id changes nothing. The action
     * row comes after all people, so list index i is also adapter position i.
     */
    public void removeItem(SharePeopleModel model) {
        int foundItemIndex = getItemIndexById(model.getPeopleId());
        if (foundItemIndex != -1) {
            mList.remove(foundItemIndex);
            notifyItemRemoved(foundItemIndex);
        }
    }

    /**
     * Linear scan that returns the first index whose people id equals id, null-aware through
     * TextUtils.equals, or -1 when none matches.
     */
    private int getItemIndexById(String id) {
        int foundItemIndex = -1;
        for (int i = 0; i < mList.size(); i++) {
            if (TextUtils.equals(mList.get(i).getPeopleId(), id)) {
                foundItemIndex = i;
                break;
            }
        }
        return foundItemIndex;
    }

    /**
     * Appends after the last person, which is still before the action row, so mList.size() - 1 is
     * the correct adapter position. mList must already exist, e.g. from setList.
     */
    public void addItem(SharePeopleModel model) {
        mList.add(model);
        notifyItemInserted(mList.size() - 1);
    }

    public interface OnActionClickListener {
        void onActionClick();
    }

    public interface OnAccessRightsChangedListener {
        void onAcessRightsChanged(AccessRights newAccessRights, String peopleId);
    }

    public interface OnDeleteListener {
        void onDelete(String peopleId);
    }

    /**
     * One holder type serves both layouts; fields for views missing from the inflated layout are
     * null, so person fields are used only for TYPE_PEOPLE rows and action getters only for
     * TYPE_ACTION.
     */
    class SharePeopleViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvName;
        private final ImageView ivPhoto;
        private final TextView tvStatus;
        private final ViewGroup container;
        private final ImageView ivActionIcon;
        private final TextView ivActionName;
        private final AppCompatSpinner materialSpinner;

        public SharePeopleViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.name);
            ivPhoto = (ImageView) itemView.findViewById(R.id.photo);
            tvStatus = (TextView) itemView.findViewById(R.id.status);
            container = (ViewGroup) itemView.findViewById(R.id.container);
            ivActionIcon = (ImageView) itemView.findViewById(R.id.action_icon);
            ivActionName = (TextView) itemView.findViewById(R.id.action_name);
            materialSpinner = (AppCompatSpinner) itemView.findViewById(R.id.spinner);
        }

        public ViewGroup getContainer() {
            return container;
        }

        public ImageView getActionIcon() {
            return ivActionIcon;
        }

        public TextView getActionName() {
            return ivActionName;
        }
    }
}
