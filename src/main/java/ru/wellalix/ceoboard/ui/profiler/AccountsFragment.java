/*
 * Hosts the account list screen. It builds the RecyclerView with AccountListAdapter, wires the
 * toolbar connect action and the floating button to AccountsPresenter, and passes presenter
 * decisions on to the host BaseActivity. The presenter is created in onCreate, attached to this
 * view at the end of onViewCreated and detached in onDestroyView. The adapter's selected position
 * survives recreation through the saved-state bundle under one key.
 */
package ru.wellalix.ceoboard.ui.profiler;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.UiUtils;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

/**
 * Экран выбора аккаунтов
 */

public class AccountsFragment extends BaseFragment implements AccountsView {
    private static final String SELECTED_ITEM_POSITION_KEY = "selected_item_position_key";
    private AccountsPresenter presenter;
    private AccountListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A presenter is only created when this instance has none yet.
        if (presenter == null) {
            presenter = new AccountsPresenter();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        // The progress bar lives in the host activity's layout and is hidden once this screen's
        // view is built.
        getActivity().findViewById(R.id.progress_bar_activity).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or other fragments, so only menu_accounts entries
        // show.
        menu.clear();
        inflater.inflate(R.menu.menu_accounts, menu);
        // The connect action confirms the selected row; with nothing selected, -1 reaches the
        // presenter.
        menu.findItem(R.id.action_connect).setOnMenuItemClickListener(item -> {
            accountItemClicked();
            return true;
        });
    }

    @Override
    public void accountItemClicked() {
        presenter.accountItemClicked(adapter.getSelectedItemPosition());
    }

    @Override
    public void userChanged() {
        showSuccess(getString(R.string.account_success));
        ((BaseActivity) getActivity()).userChanged();
    }

    @Override
    public void userRemoved() {
        ((BaseActivity) getActivity()).userRemoved();
    }

    @Override
    public void addAccount() {
        Intent intent = new Intent(getActivity(), AuthorizationActivity.class);
        // The boolean extra second_account is set to true for AuthorizationActivity.
        intent.putExtra("second_account", true);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvAccountsList = (RecyclerView) view.findViewById(R.id.rvAccountsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            // The list never scrolls vertically on its own.
            @Override public boolean canScrollVertically() { return false; }
        };
        rvAccountsList.setLayoutManager(linearLayoutManager);
        // Each finished sign-out in the adapter becomes a presenter call, which then tells the
        // activity a user was removed.
        adapter = new AccountListAdapter(v -> presenter.removeAccountClicked());

        // The selection is restored before the adapter is attached, so the first bind already
        // highlights it.
        if (savedInstanceState != null) {
            adapter.setSelectedItemPosition(savedInstanceState.getInt(SELECTED_ITEM_POSITION_KEY, -1));
        }
        rvAccountsList.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(v -> presenter.addAccountClicked());

        // The view is attached last, once the adapter it reads from exists.
        presenter.setView(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on adapter having been created in onViewCreated.
        outState.putInt(SELECTED_ITEM_POSITION_KEY, adapter.getSelectedItemPosition());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching keeps the presenter from reaching a destroyed view; its add and remove
        // handlers check for null.
        presenter.setView(null);
    }

    @Override
    public void showSuccess(String message) {
        // getView is null before onCreateView and after onDestroyView; the snackbar is skipped
        // then.
        if (getView() != null) {
            UiUtils.showSnackbar(getView(), message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set again on every resume.
        getActivity().setTitle(getString(R.string.account_profile));
    }
}
