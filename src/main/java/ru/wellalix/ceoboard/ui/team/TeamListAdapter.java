/*
 * Shows the user's teams in one list, split into pending invites and joined teams whenever any
 * invite exists. Each count, view type and binding call filters teamList again with getInvites and
 * getMyTeams, then maps a row to a header or a team by offsetting for the headers. A tapped invite
 * row shows accept and reject buttons. Selection, button enabling and the accept or reject result
 * all arrive through package-level calls that redraw the affected rows.
 */
package ru.wellalix.ceoboard.ui.team;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.Team;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class TeamListAdapter extends BaseAdapter<Team, RecyclerView.ViewHolder> {

    /**
     * With n invites, row 0 is the invites header, rows 1 to n the invites, row n+1 the my-teams
     * header and later rows the joined teams. Without invites, rows map straight onto teamList.
     */
    private int TYPE_HEADER_INVITES = 0;
    private int TYPE_HEADER_MY_TEAMS = 1;
    private int TYPE_ITEM = 2;

    /**
     * Replaced wholesale by setList, which does not notify, so the caller must.
     */
    private List<Team> teamList = new ArrayList<>();
    /**
     * Adapter position of the invite whose buttons are shown, or -1 for none.
     */
    private int selectedInvitePosition = -1;
    private boolean inviteButtonsEnabled = true;

    @SuppressWarnings("FieldCanBeLocal")
    private BaseAdapter.OnItemClickListener<Team> clickListener;
    private BaseAdapter.OnItemClickListener<Team> acceptListener;
    private BaseAdapter.OnItemClickListener<Team> rejectListener;

    public TeamListAdapter(BaseAdapter.OnItemClickListener<Team> listener,
                           BaseAdapter.OnItemClickListener<Team> acceptListener,
                           BaseAdapter.OnItemClickListener<Team> rejectListener) {
        super(listener);
        clickListener = listener;
        this.acceptListener = acceptListener;
        this.rejectListener = rejectListener;
    }

    @Override
    public void setList(List<Team> teams) {
        teamList = teams;
    }

    @Override
    public int getItemCount() {
        // Adds the invites header when there is an invite, plus the my-teams header when there is
        // also a joined team. For example, 2 invites and 3 teams give 5 + 2 = 7 rows.
        int extra = getInvites().isEmpty() ? 0 :
                getMyTeams().isEmpty() ? 1 : 2;
        return teamList.size() + extra;
    }

    @Override
    public int getItemViewType(int position) {
        if (!getInvites().isEmpty()) {
            if (position == 0) return TYPE_HEADER_INVITES;
            // With 2 invites this is row 3. When there are no joined teams, this row lies beyond
            // getItemCount and is never requested.
            if (position == getInvites().size() + 1) return TYPE_HEADER_MY_TEAMS;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Header and team rows use different layouts but one holder class, which tolerates a
        // missing accept or reject button.
        if (viewType == TYPE_HEADER_INVITES || viewType == TYPE_HEADER_MY_TEAMS) {
            holder = new TitleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_subtitle, parent, false));
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_team, parent, false);
            holder = new TitleViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        if (type == TYPE_HEADER_INVITES) {
            titleViewHolder.setTitle(R.string.team_title_invites);
        } else if (type == TYPE_HEADER_MY_TEAMS) {
            titleViewHolder.setTitle(R.string.team_title_all);
        } else {
            List<Team> invites = getInvites();
            List<Team> myTeams = getMyTeams();
            if (!invites.isEmpty()) {
                if (position < (invites.size() + 1)) {
                    // Row 1 holds invite 0, hence the minus one.
                    titleViewHolder.fill(invites.get(position - 1));
                    // Buttons show only on the selected invite row.
                    titleViewHolder.showButtons(selectedInvitePosition == position);
                    titleViewHolder.enableButtons(inviteButtonsEnabled);
                } else {
                    // Two headers and all invites come first: with 2 invites, row 4 reads joined
                    // team 4 - 2 - 2 = 0.
                    titleViewHolder.fill(myTeams.get(position - invites.size() - 2));
                    titleViewHolder.showButtons(false);
                }
            } else {
                titleViewHolder.fill(teamList.get(position));
                titleViewHolder.showButtons(false);
            }
        }
    }

    /**
     * Tapping the selected invite again clears the selection; tapping another moves the selection
     * there, and both the old and new rows are redrawn.
     */
    void selectInvite(int position) {
        notifyItemChanged(selectedInvitePosition);
        if (selectedInvitePosition == position) {
            selectedInvitePosition = -1;
        } else {
            selectedInvitePosition = position;
            notifyItemChanged(selectedInvitePosition);
        }
    }

    void acceptInvite(Team team) {
        selectedInvitePosition = -1;
        team.accept();
        // The team moves from the invites to the teams and headers may come or go: every row is
        // redrawn.
        notifyDataSetChanged();
    }

    void rejectInvite(Team team) {
        selectedInvitePosition = -1;
        // Removed from the list setList received, which is the caller's own list.
        teamList.remove(team);
        // The invite goes, and with the last one both headers: every row is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Only the selected invite shows its buttons, so only that row needs redrawing.
     */
    void enableInviteButtons(boolean enable) {
        inviteButtonsEnabled = enable;
        if (selectedInvitePosition != -1) {
            notifyItemChanged(selectedInvitePosition);
        }
    }

    private int getPositionOfTeam(Team team) {
        List<Team> invites = getInvites();
        List<Team> myTeams = getMyTeams();
        if (invites.size() > 0) {
            int position = 1;
            int index = invites.indexOf(team);
            if (index > -1) {
                return position + index;
            } else {
                if (myTeams.size() > 0) {
                    position++;
                    int myTeamsIndex = myTeams.indexOf(team);
                    if (myTeamsIndex > -1) {
                        return position + myTeamsIndex;
                    }
                }
            }
        }
        return teamList.indexOf(team);
    }

    /**
     * Builds a fresh list on every call, in teamList order; a null or empty teamList gives an
     * empty list.
     */
    private List<Team> getInvites() {
        List<Team> inviteList = new ArrayList<>();
        if (teamList != null && !teamList.isEmpty()) {
            for (Team team : teamList) {
                if (team.isInvite()) {
                    inviteList.add(team);
                }
            }
        }
        return inviteList;
    }

    /**
     * The complement of getInvites over the same teamList.
     */
    private List<Team> getMyTeams() {
        List<Team> myTeamsList = new ArrayList<>();
        if (teamList != null && teamList.size() != 0) {
            for (Team team : teamList) {
                if (!team.isInvite()) {
                    myTeamsList.add(team);
                }
            }
        }
        return myTeamsList;
    }

    @SuppressWarnings("DefaultFileTemplate")
    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private Team team;
        private Button acceptBtn;
        private Button rejectBtn;

        TitleViewHolder(View itemView) {
            super(itemView);
            acceptBtn = (Button) itemView.findViewById(R.id.invite_accept_btn);
            rejectBtn = (Button) itemView.findViewById(R.id.invite_reject_btn);
            // The position is read at click time, so it matches the row's current place in the
            // adapter.
            itemView.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(team, getAdapterPosition());
                }
            });
            // Only layouts with invite buttons get accept and reject handlers; in the others the
            // lookups are null.
            if (acceptBtn != null) {
                acceptBtn.setOnClickListener(v -> acceptListener.onItemClick(team, getAdapterPosition()));
            }
            if (rejectBtn != null) {
                rejectBtn.setOnClickListener(v -> rejectListener.onItemClick(team, getAdapterPosition()));
            }
        }

        void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.title)).setText(title);
        }

        void setTitle(int resId) {
            ((TextView) itemView.findViewById(R.id.title)).setText(itemView.getContext().getString(resId));
        }

        void showButtons(boolean show) {
            itemView.findViewById(R.id.invite_buttons).setVisibility(show ? View.VISIBLE : View.GONE);
        }

        /**
         * Disabled accept buttons also get white text.
         */
        void enableButtons(boolean enabled) {
            acceptBtn.setEnabled(enabled);
            acceptBtn.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    enabled ? R.color.primary : R.color.white));
            rejectBtn.setEnabled(enabled);
        }

        void fill(Team team) {
            this.team = team;
            setTitle(team.getName());
        }
    }
}
