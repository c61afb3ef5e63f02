/*
 * Collects a name, email and password for a new account, validates them in the fields and hands
 * them to SignUpPresenter when the button is pressed. The fragment is retained across activity
 * recreation, so the presenter and any running request survive. Each new view hierarchy re-binds
 * the presenter in onViewCreated and unbinds it in onDestroyView. The presenter drives the screen
 * back through the loading, error and signedUp callbacks, and a successful sign-up swaps this
 * fragment for SignUpSuccessFragment.
 */
package ru.wellalix.ceoboard.ui.signup;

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

/**
 * Фрагмент для заполнения информации о новом пользователе (регистрации)
 */
public class SignUpFragment extends BaseFragment implements SignUpView {

    /**
     * Passwords shorter than this fail validation: 7 characters is rejected and 8 is accepted.
     */
    private static final int PASSWORD_MIN_LENGTH = 8;

    private WellalixEditText nameEt;
    private WellalixEditText emailEt;
    private WellalixEditText passwordEt;
    private TextView errorTv;
    private Button signUpBtn;
    private ProgressBar signUpPb;

    private SignUpPresenter signUpPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signUpPresenter = new SignUpPresenter();

        //Сохраняем фрагмент во время пересоздания активити
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstance) {
        final View rootView = inflater.inflate(R.layout.fragment_sign_up, vg, false);

        nameEt = (WellalixEditText) rootView.findViewById(R.id.name_et);
        emailEt = (WellalixEditText) rootView.findViewById(R.id.email_et);
        passwordEt = (WellalixEditText) rootView.findViewById(R.id.password_et);
        errorTv = (TextView) rootView.findViewById(R.id.error_tv);
        signUpBtn = (Button) rootView.findViewById(R.id.sign_up_btn);
        signUpPb = (ProgressBar) rootView.findViewById(R.id.sign_up_progress);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNeedFullscreen(true);
        setNeedToAddPadding(false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signup_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        // The back arrow behaves like the system back key.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());

        // Re-bound for every new view because onDestroyView clears it, while the retained
        // presenter itself is created only once.
        signUpPresenter.setView(this);

        // The field widgets themselves are passed, so the presenter can check their validity and
        // read their text.
        signUpBtn.setOnClickListener(v -> signUpPresenter.signUpClicked(nameEt, emailEt, passwordEt));

        Validator notEmptyValidator = s -> !s.toString().isEmpty();

        nameEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        nameEt.setValidator(notEmptyValidator, getString(R.string.signup_error_empty));

        passwordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEt.setValidator(notEmptyValidator, getString(R.string.signup_error_empty));
        // "abc12" is non-empty, but its length of 5 is below 8, so it fails this second password
        // check.
        passwordEt.addValidator(s -> s.length() >= PASSWORD_MIN_LENGTH,
                getString(R.string.signup_error_password_length, PASSWORD_MIN_LENGTH));

        emailEt.addValidator(notEmptyValidator, getString(R.string.signup_error_empty));
        emailEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Uses the platform EMAIL_ADDRESS pattern with matches(), so the whole text must match,
        // not just part of it.
        emailEt.addValidator(s -> Patterns.EMAIL_ADDRESS.matcher(s).matches(),
                getString(R.string.signup_error_email_invalid));

        // Field contents are restored only when the view is rebuilt from saved state, matching the
        // three saves in onSaveInstanceState.
        if (savedInstanceState != null) {
            nameEt.restoreInstanceFromBundle(savedInstanceState);
            emailEt.restoreInstanceFromBundle(savedInstanceState);
            passwordEt.restoreInstanceFromBundle(savedInstanceState);
        }
    }

    @Override
    public void signedUp() {
        // commitAllowingStateLoss keeps the replace from throwing if the result arrives after the
        // activity has saved its state.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.sign_up_container, new SignUpSuccessFragment()).commitAllowingStateLoss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        nameEt.saveInstanceToBundle(outState);
        emailEt.saveInstanceToBundle(outState);
        passwordEt.saveInstanceToBundle(outState);
    }

    @Override
    public void showLoading(boolean show) {
        // The inputs and the button stay disabled while the request runs, so a second sign-up
        // can't be started from this screen.
        nameEt.setEnabled(!show);
        emailEt.setEnabled(!show);
        passwordEt.setEnabled(!show);
        signUpBtn.setEnabled(!show);

        // progressDeterminate is an inherited field, created here on first use.
        if (progressDeterminate == null) {
            progressDeterminate = new ProgressDeterminate();
        }
        // INVISIBLE keeps the bar's space in the layout, so the form doesn't shift when loading
        // starts or ends.
        signUpPb.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        progressDeterminate.startOrUpdate(show, signUpPb);
    }

    @Override
    public void displayErrorIfInvalid() {
        // All three fields are checked, not just the first invalid one, so every error shows at
        // once.
        nameEt.displayErrorIfInvalid();
        emailEt.displayErrorIfInvalid();
        passwordEt.displayErrorIfInvalid();
    }

    @Override
    public void showError(String text) {
        errorTv.setVisibility(View.VISIBLE);
        errorTv.setText(text);
    }

    @Override
    public void showNetworkError() {
        // Anchored to this fragment's root view; a refusal message from the sign-up reply goes
        // through showError instead.
        Snackbar.make(getView(), R.string.signup_network_error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideError() {
        // Clears the old message and removes the view from the layout.
        errorTv.setText("");
        errorTv.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the retained presenter without a view, so its null checks drop any result that
        // arrives before the next onViewCreated.
        signUpPresenter.setView(null);
    }
}
