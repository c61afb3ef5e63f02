/*
 * Shows the password-restore form: an email field checked for emptiness and email format, a submit
 * button, an error line and a progress bar. Submit taps go to RestorePasswordPresenter. The
 * fragment is retained, so one presenter survives configuration changes. The view is attached to
 * it in onViewCreated and detached in onDestroyView. The presenter calls back through
 * RestorePasswordView to toggle loading, show errors or swap in the success screen.
 */
package ru.wellalix.ceoboard.ui.restore_password;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.abstracts.ProgressDeterminate;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.Validator;

public class RestorePasswordFragment extends BaseFragment implements RestorePasswordView {

    private RestorePasswordPresenter restorePasswordPresenter;

    private WellalixEditText emailEt;
    private TextView errorTv;
    private Button restorePwdBtn;
    private ProgressBar restorePwdPb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restorePasswordPresenter = new RestorePasswordPresenter();
        // Keeps this instance across configuration changes, and with it the presenter and any
        // request in flight, so onCreate runs only once.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_restore_password, vg, false);

        emailEt = (WellalixEditText) rootView.findViewById(R.id.email_et);
        errorTv = (TextView) rootView.findViewById(R.id.error_tv);
        restorePwdBtn = (Button) rootView.findViewById(R.id.restore_pwd_btn);
        restorePwdPb = (ProgressBar) rootView.findViewById(R.id.restore_pwd_progress);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNeedFullscreen(true);
        setNeedToAddPadding(false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.restore_pwd_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener((View v) -> getActivity().onBackPressed());

        // Reattached for every new view, because onDestroyView clears it.
        restorePasswordPresenter.setView(this);

        restorePwdBtn.setOnClickListener((View v) -> restorePasswordPresenter.restorePasswordClicked(emailEt));

        // Two rules are attached: non-empty text, then a full match against the platform email
        // pattern. Each rule has its own message.
        Validator notEmpty = value -> !value.toString().isEmpty();
        emailEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEt.addValidator(notEmpty, getString(R.string.signup_error_empty));
        emailEt.addValidator(value -> Patterns.EMAIL_ADDRESS.matcher(value).matches(),
                getString(R.string.signup_error_email_invalid));

        // Only after a recreation: the field reads back what onSaveInstanceState wrote into the
        // bundle.
        if (savedInstanceState != null) {
            emailEt.restoreInstanceFromBundle(savedInstanceState);
        }
    }

    @Override
    public void restoredPassword() {
        // Replaces whatever fills sign_up_container with the success screen. Allowing state loss
        // avoids an exception if the reply arrives after state was saved.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.sign_up_container, new RestorePasswordSuccessFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        emailEt.saveInstanceToBundle(outState);
    }

    @Override
    public void showLoading(boolean show) {
        // The field and button stay disabled while loading, so no second request can start.
        emailEt.setEnabled(!show);
        restorePwdBtn.setEnabled(!show);
        // progressDeterminate comes from BaseFragment and is created on first use.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        restorePwdPb.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        progressDeterminate.startOrUpdate(show, restorePwdPb);
    }

    @Override
    public void displayErrorIfInvalid() {
        emailEt.displayErrorIfInvalid();
    }

    @Override
    public void showError(String mess) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(mess);
    }

    @Override
    public void showNetworkError() {
        Snackbar.make(getView(), R.string.signup_network_error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideError() {
        // Clears the text and collapses the line so it takes no space.
        errorTv.setText("");
        errorTv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // With the view set to null, the presenter's null checks drop any result that arrives
        // before a new view attaches.
        restorePasswordPresenter.setView(null);
    }
}
