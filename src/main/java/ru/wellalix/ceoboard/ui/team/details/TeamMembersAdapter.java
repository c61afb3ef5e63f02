/*
 * Backs the team member list with rows laid out as a members header at position 0, one row per
 * member at positions 1 to n, and a leave-team row at n+1. An empty list yields no rows at all, so
 * neither the header nor the exit row appears. Member rows hold swipe-revealed delete and
 * make-admin buttons that report to the listeners given to the constructor. The enable flags and
 * the admin flag are read when rows bind, and the mutators notify the matching positions.
 */
package ru.wellalix.ceoboard.ui.team.details;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.TeamMember;
import ru.wellalix.ceoboard.ui.abstracts.adapters.BaseAdapter;

public class TeamMembersAdapter extends BaseAdapter<TeamMember, RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER_MEMBERS = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LEAVE_TEAM = 2;

    /**
     * Each member's row position is its list index plus one because of the header.
     */
    private List<TeamMember> teamMemberList = new ArrayList<>();
    private boolean exitEnabled = true;
    private boolean swipeButtonsEnabled = true;
    private View.OnClickListener onExitClickListener;
    private OnItemClickListener<TeamMember> setAdminListener;
    private OnItemClickListener<TeamMember> removeTeamMemberListener;
    private boolean isUserAdmin;

    TeamMembersAdapter(OnItemClickListener<TeamMember> listener, OnItemClickListener<TeamMember> setAdminListener, OnItemClickListener<TeamMember> removeTeamMemberListener, View.OnClickListener onExitClickListener) {
        super(listener);
        this.onExitClickListener = onExitClickListener;
        this.setAdminListener = setAdminListener;
        this.removeTeamMemberListener = removeTeamMemberListener;
    }

    void setUserAdmin(boolean userAdmin) {
        isUserAdmin = userAdmin;
    }

    @Override
    public void setList(List<TeamMember> teamMemberList) {
        // The list reference is stored as given and later changed in place by removeTeamMember and
        // teamMemberAdmin. Callers must still notify the adapter, as TeamFragment.updateData does.
        this.teamMemberList = teamMemberList;
    }

    void enableExitButton(boolean enable) {
        this.exitEnabled = enable;
        // With 3 members the exit row sits at position 4, that is size + 1.
        notifyItemChanged(teamMemberList.size() + 1);
    }

    void enableSwipeButtons(boolean enable) {
        this.swipeButtonsEnabled = enable;
        // Rebinds only the member rows, positions 1 to size, so their swipe buttons pick up the
        // new flag.
        notifyItemRangeChanged(1, teamMemberList.size());
    }

    void removeTeamMember(TeamMember teamMember) {
        // The member is found by equals, and nothing changes if it is absent. For example, index 2
        // becomes position 3 in notifyItemRemoved.
        int index = teamMemberList.indexOf(teamMember);

        if (index != -1) {
            teamMemberList.remove(teamMember);
            notifyItemRemoved(index + 1);
        }
    }

    void teamMemberAdmin(TeamMember teamMember) {
        int index = teamMemberList.indexOf(teamMember);

        if (index != -1) {
            // The passed object replaces the equal entry, so its updated admin flag is what the
            // row binds.
            teamMemberList.set(index, teamMember);
            notifyItemChanged(index + 1);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 members give 3 + 2 = 5 rows, and 0 members give 0.
        return teamMemberList.size() + (teamMemberList.isEmpty() ? 0 : 2);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in order: position 0 is the header, size + 1 is the exit row, and every position
        // between is a member.
        return position == 0 ? TYPE_HEADER_MEMBERS : position == teamMemberList.size() + 1 ? TYPE_LEAVE_TEAM : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_HEADER_MEMBERS ? new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_subtitle, parent, false))
                : viewType == TYPE_LEAVE_TEAM ? new ExitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_exit, parent, false))
                : new TeamMemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_team_member, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_HEADER_MEMBERS)
            ((TitleViewHolder) holder).setTitle(R.string.team_title_members);
        else if (viewType == TYPE_LEAVE_TEAM) {
            ((ExitViewHolder) holder).setTitle(R.string.team_title_exit);
            ((ExitViewHolder) holder).setExitEnabled(exitEnabled);
        } else {
            ((TeamMemberViewHolder) holder).setTeamMember(teamMemberList.get(position - 1));
            ((TeamMemberViewHolder) holder).setSwipeButtonsEnabled(swipeButtonsEnabled);
        }


    }

    private class TeamMemberViewHolder extends RecyclerView.ViewHolder {

        private TeamMember teamMember;
        private SwipeRevealLayout swipeLayout;
        private View deleteContainer;
        private View adminContainer;

        TeamMemberViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            deleteContainer = itemView.findViewById(R.id.delete_container);
            adminContainer = itemView.findViewById(R.id.admin_container);

            deleteContainer.setOnClickListener(v -> {
                swipeLayout.close(true);
                // The swipe is closed before reporting, and the reported member is whichever was
                // last bound to this holder.
                removeTeamMemberListener.onItemClick(teamMember, getAdapterPosition());
            });

            adminContainer.setOnClickListener(v -> {
                swipeLayout.close(true);
                setAdminListener.onItemClick(teamMember, getAdapterPosition());
            });
        }

        void setTeamMember(TeamMember teamMember) {
            this.teamMember = teamMember;
            setName(teamMember.getName());
            setAdmin(teamMember.isAdmin());
            // Swiping is locked for non-admin users and on the current user's own row, so an admin
            // cannot remove or demote themselves from here.
            swipeLayout.setLockDrag(!isUserAdmin || teamMember.getId().equals(MyApp.getApp().getCurrentUser().getId()));
        }

        void setSwipeButtonsEnabled(boolean enabled) {
            deleteContainer.setEnabled(enabled);
            adminContainer.setEnabled(enabled);
        }

        private void setName(String title) {
            ((TextView) itemView.findViewById(R.id.title)).setText(title);
        }

        private void setAdmin(boolean admin) {
            itemView.findViewById(R.id.admin_icon).setVisibility(admin ? View.VISIBLE : View.GONE);
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
        }


        void setTitle(String title) {
            ((TextView) itemView.findViewById(R.id.title)).setText(title);
        }

        void setTitle(int resId) {
            ((TextView) itemView.findViewById(R.id.title)).setText(itemView.getContext().getString(resId));
        }
    }

    /**
     * Reuses the title binding and wires the exit click once at creation; enabling is applied on
     * each bind.
     */
    private class ExitViewHolder extends TitleViewHolder {

        ExitViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.exit_team_ll).setOnClickListener(onExitClickListener);
        }

        void setExitEnabled(boolean enabled) {
            itemView.findViewById(R.id.exit_team_ll).setEnabled(enabled);
        }
    }
}
