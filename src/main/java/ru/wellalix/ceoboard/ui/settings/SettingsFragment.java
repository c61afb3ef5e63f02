/*
 * Builds the settings screen with a row that opens the pincode re-entry screen and a switch that
 * reads and writes the email-in-lists flag in SettingsStore. The switch row is shown unless the
 * app reports isSmbConfiguration. The presenter is created once in onCreate and bound to the
 * fragment after the views are looked up. Three view callbacks each start PincodeActivity with a
 * different integer PINCODE_MODE extra.
 */
package ru.wellalix.ceoboard.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.settings_store.SettingsStore;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeReinputActivity;

/**
 * Фрагмент настроек приложения
 */
public class SettingsFragment extends BaseFragment implements SettingsView {
    /**
     * Created in onCreate and bound in onCreateView; its shown class adds nothing to
     * BasePresenter.
     */
    private SettingsPresenter mPresenter;

    private View changePincodeClickable;
    private SwitchCompat showEmailInListsSw;

    private View showEmailContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new SettingsPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the activity title is reset to the settings name each time this
        // fragment comes back to the front.
        getActivity().setTitle(getString(R.string.drawer_settings));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        setUpViews(rootView);
        setUpListeners();

        // The listener is already attached, so if this changes the switch state, the listener
        // writes the same stored value straight back to SettingsStore.
        showEmailInListsSw.setChecked(SettingsStore.isEmailsShownInLists());

        // GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
        showEmailContainer.setVisibility(MyApp.getApp().isSmbConfiguration() ? View.GONE : View.VISIBLE);

        mPresenter.setView(this);

        return rootView;
    }

    private void setUpViews(View rootView) {
        changePincodeClickable = rootView.findViewById(R.id.change_pincode_clickable);

        showEmailInListsSw = (SwitchCompat) rootView.findViewById(R.id.show_email_in_lists_sw);
        showEmailContainer = rootView.findViewById(R.id.show_email_container);
    }

    private void setUpListeners() {
        changePincodeClickable.setOnClickListener(view -> onChangePincodeClick(view));
        showEmailInListsSw.setOnCheckedChangeListener((button, checked) -> onChangeShowEmailInListsListener(button, checked));
    }

    private void onChangePincodeClick(View v) {
        // Opens PincodeReinputActivity with no extras, unlike the three callbacks below, which
        // open PincodeActivity with a mode.
        final Intent intent = new Intent(getActivity(), PincodeReinputActivity.class);
        startActivity(intent);
    }

    private void onChangeShowEmailInListsListener(CompoundButton button, boolean checkedState) {
        SettingsStore.showEmailInLists(checkedState);
    }

    @Override
    public void callPincodeInputActivity() {
        final Intent intent = new Intent(getActivity(), PincodeActivity.class);
        // The three callbacks differ only in the PINCODE_MODE value they pass: 1 here, then 3 and
        // 4 below.
        intent.putExtra("PINCODE_MODE", 1);
        startActivity(intent);
    }

    @Override
    public void callPincodeReinputActivity() {
        final Intent intent = new Intent(getActivity(), PincodeActivity.class);
        intent.putExtra("PINCODE_MODE", 3);
        startActivity(intent);
    }

    @Override
    public void callPincodeUnsetActivity() {
        final Intent intent = new Intent(getActivity(), PincodeActivity.class);
        intent.putExtra("PINCODE_MODE", 4);
        startActivity(intent);
    }
}
