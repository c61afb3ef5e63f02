/*
 * Shows the repository's users as swipeable rows and tracks one selected row. The adapter holds
 * the user list read from UserRepository at construction, the current user from MyApp, and
 * selectedItemPosition (-1 for none), which the fragment reads and restores. Tapping a row's
 * ripple area selects that row and redraws every row. Tapping the delete area of a row other than
 * the repository's active index signs that user out asynchronously, shifts the selection and
 * removes the row locally. The removal listener runs once the sign-out finishes.
 */
package ru.wellalix.ceoboard.ui.profiler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.accounts.UserRepository;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.utils.Utils;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {
    private View.OnClickListener removeUserClickListener;
    /**
     * Field initializers run in order before the constructor body, so userRepository is already
     * set when users reads from it.
     */
    private UserRepository userRepository = MyApp.getApp().getUserRepository();
    /**
     * Read once at construction and afterwards changed only by removeUser; nothing here reloads it
     * from the repository.
     */
    private ArrayList<User> users = userRepository.getUsers();
    /**
     * Captured once in the constructor; rows compare against it with equals to show the
     * current-user marker.
     */
    private User currentUser;
    /**
     * -1 means no selection; otherwise an adapter position, kept in step with removals by
     * removeUser.
     */
    private int selectedItemPosition = -1;

    AccountListAdapter(View.OnClickListener removeUserClickListener) {
        this.removeUserClickListener = removeUserClickListener;
        currentUser = MyApp.getApp().getCurrentUser();
    }

    int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AccountViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        User user = users.get(position);
        holder.setName(user.getServer_name());
        holder.setLogin(user.getAlias());
        // The row at the active index has its drag locked, so its delete area cannot be revealed
        // by swiping; the delete handler checks the same index again.
        holder.setSwipable(position != userRepository.getUserIndex());
        // The marker uses User equality with the captured user, which is separate from the
        // repository index that decides swipe locking.
        holder.setCurrentHighlighted(user.equals(currentUser));
        holder.setSelectedHighlighted(position == selectedItemPosition);
    }

    private void removeUser(int index) {
        // Sign-out runs on the io scheduler, and the listener is called on the main thread with a
        // null view on success or error alike; errors are also logged. The list update below does
        // not wait for it.
        MyApp.getApp().getAccountManager()
                .signOutUser(index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent((s, t) -> removeUserClickListener.onClick(null))
                .subscribe(
                        s -> {},
                        t -> Utils.logException(this, t)
                );

        // Keeps the selection on the same user once the gap closes: selection 3, removing 1,
        // becomes 2. Removing the selected row itself clears the selection.
        if (selectedItemPosition == index) {
            selectedItemPosition = -1;
        } else if (selectedItemPosition > index) {
            selectedItemPosition--;
        }
        users.remove(index);
        notifyItemRemoved(index);
        // Rows after index move down one position, and their swipe lock and highlight depend on
        // position, so they are rebound.
        notifyItemRangeChanged(index, getItemCount());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return users != null ? users.size() : 0;
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvLogin;
        private ImageView ivCurrentUser;
        private ViewGroup contentContainer;
        private ViewGroup contentDelete;
        private ViewGroup contentRipple;
        private SwipeRevealLayout swipeLayout;

        AccountViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.account_name);
            tvLogin = (TextView) itemView.findViewById(R.id.account_login);
            ivCurrentUser = (ImageView) itemView.findViewById(R.id.current_user);
            contentContainer = (ViewGroup) itemView.findViewById(R.id.content_container);
            contentDelete = (ViewGroup) itemView.findViewById(R.id.delete_container);
            contentRipple = (ViewGroup) itemView.findViewById(R.id.ripple_container);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);

            contentDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION while a layout update is pending; the
                // active user's row is never removed, even if it was opened.
                if (position != RecyclerView.NO_POSITION && position != userRepository.getUserIndex()) {
                    removeUser(position);
                }
            });

            contentRipple.setOnClickListener(v -> {
                // Stores the raw adapter position; NO_POSITION is -1, the same value as no
                // selection. notifyDataSetChanged then rebinds all rows to move the highlight.
                selectedItemPosition = getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        public void setName(String name) {
            tvName.setText(name);
        }

        public void setLogin(String login) {
            // The alias is formatted into the account_login string resource.
            tvLogin.setText(itemView.getContext().getString(R.string.account_login, login));
        }

        public void setSwipable(boolean swipable) {
            // A locked drag keeps the row from being swiped open.
            swipeLayout.setLockDrag(!swipable);
        }

        void setCurrentHighlighted(boolean highlighted) {
            ivCurrentUser.setVisibility(highlighted ? View.VISIBLE : View.GONE);
        }

        void setSelectedHighlighted(boolean highlighted) {
            if (highlighted) {
                contentContainer.setBackgroundResource(R.drawable.account_selected);
            } else {
                contentContainer.setBackgroundResource(R.color.white);
            }
        }
    }
}
