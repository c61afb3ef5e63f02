/*
 * Collects a login, a password and, in corporate mode, a server address, validates them, and
 * passes them to a LoginPresenter, which signs in and answers through the LoginView methods. The
 * fragment is retained, so one presenter outlives rebuilt views: onCreateView attaches it,
 * onDestroyView detaches it and onDestroy frees it. Changes of the corporate switch go to the
 * presenter, which calls flipClient to swap the buttons and show the address field and QR button.
 * Scanned QR data and a successful sign-in also come back through the presenter, and success opens
 * MainActivity in a new task.
 */
package ru.wellalix.ceoboard.ui.authorization;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;
import ru.wellalix.ceoboard.ui.authorization.barcode.BarcodeScanActivity;
import ru.wellalix.ceoboard.ui.restore_password.RestorePasswordActivity;
import ru.wellalix.ceoboard.ui.signup.SignUpActivity;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;
import ru.wellalix.ceoboard.ui.widget.Validator;

public class LoginFragment extends BaseFragment implements LoginView {
    /**
     * Argument keys. AuthorizationActivity uses the first three as query parameter names when it
     * reads its intent data URI.
     */
    public static final String FIELD_SERVER_ADDRESS_KEY = "server_address";
    public static final String FIELD_PASSWORD_KEY = "password";
    public static final String FIELD_LOGIN_KEY = "login";
    public static final String SECOND_ACCOUNT_KEY = "second_account";
    private static final int REQUEST_PINCODE = 7;

    private LoginPresenter loginPresenter;
    private Button signInButton;
    private Button restorePasswordButton;
    private Button signUpButton;
    private WellalixEditText loginEditText;
    private WellalixEditText passwordEditText;
    private WellalixEditText addressServerEditText;
    private ViewAnimator buttonsFlipper;
    private ImageView qrCodeButton;
    private Switch switchIsCorp;
    private View demo;
    private MaterialDialog progressDialog;
    private AppBarLayout appBar;
    /**
     * Read from SECOND_ACCOUNT_KEY. It changes the screen in setupForSecondAccount and the padding
     * in onViewCreated, and the presenter receives it at construction.
     */
    private boolean secondAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps loginPresenter across rotation, which is why onCreateView
        // builds a presenter only while the field is still null.
        setRetainInstance(true);
        setNeedFullscreen(true);
    }

    private void startQrScan() {
        Intent intent = new Intent(getActivity(), BarcodeScanActivity.class);
        // Request code 1 is never checked on return; onActivityResult reacts to the scanner's
        // RESULT_LOGIN result code alone.
        startActivityForResult(intent, 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        secondAccount = getArguments() != null && getArguments().getBoolean(SECOND_ACCOUNT_KEY, false);
        signInButton = (Button) rootView.findViewById(R.id.sign_in_bt);
        signUpButton = (Button) rootView.findViewById(R.id.sign_up);
        restorePasswordButton = (Button) rootView.findViewById(R.id.restore_password);
        loginEditText = (WellalixEditText) rootView.findViewById(R.id.login_et);
        passwordEditText = (WellalixEditText) rootView.findViewById(R.id.password_et);
        addressServerEditText = (WellalixEditText) rootView.findViewById(R.id.address_server);
        qrCodeButton = (ImageView) rootView.findViewById(R.id.qr_code_clickable);
        appBar = (AppBarLayout) rootView.findViewById(R.id.app_bar);


        switchIsCorp = (Switch) rootView.findViewById(R.id.switch_corp);
        loginEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // This listener is set before the presenter attaches. Any setChecked call that actually
        // changes the state, from enableSmbState or fillLoginDataIfNeeded, therefore also reaches
        // corpStateChanged.
        switchIsCorp.setOnCheckedChangeListener((buttonView, isChecked) -> loginPresenter.corpStateChanged(isChecked));

        buttonsFlipper = (ViewAnimator) rootView.findViewById(R.id.buttons_flipper);

        passwordEditText.setTypeface(Typeface.SANS_SERIF);

        // Login and password only need non-empty text. The address must also pass both
        // Patterns.WEB_URL and URLUtil.isValidUrl, so a host typed without a scheme fails the
        // second check.
        Validator validator = s -> !s.toString().isEmpty();
        loginEditText.setValidator(validator, "Поле не заполнено");
        passwordEditText.setValidator(validator, "Поле не заполнено");
        addressServerEditText.addValidator(validator, "Поле не заполнено");
        addressServerEditText.addValidator(s -> Patterns.WEB_URL.matcher(s).matches()
                && URLUtil.isValidUrl(s.toString()), "Введите корректный адрес сервера");

        demo = rootView.findViewById(R.id.forget_demo);

        signInButton.setOnClickListener(this::onLoginButtonClick);
        signUpButton.setOnClickListener(this::onSignUpButtonClick);
        restorePasswordButton.setOnClickListener(this::onRestorePasswordButtonClick);
        demo.setOnClickListener(this::startDemo);
        qrCodeButton.setOnClickListener(v -> {
            passwordEditText.clearFocus();
            startQrScan();
        });
        ((ViewGroup) rootView).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // A retained presenter is reused, which keeps its loading flag, its corporate state and
        // any scanned password hash.
        if (loginPresenter == null) {
            loginPresenter = new LoginPresenter(secondAccount);
        }
        // Attaching re-applies the loading dialog, the switch enablement and the current corporate
        // layout, so it must come after every view and the switch listener are set up.
        loginPresenter.setView(this);
        // The restore runs before the password watcher is added, so restored text does not reach
        // passwordTextChanged and cannot clear a scanned hash.
        restoreViewStates(savedInstance);
        passwordEditText.addOnTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters this change inserted; the presenter uses it to
                // decide whether a scanned password hash still stands.
                loginPresenter.passwordTextChanged(count);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (secondAccount) {
            setupForSecondAccount(rootView);
        }
        fillLoginDataIfNeeded();
        return rootView;
    }

    private void fillLoginDataIfNeeded() {
        if (getArguments() != null) {
            // All three keys must exist. A key stored with a null value still counts, and
            // getString then returns the empty default.
            if (getArguments().containsKey(FIELD_LOGIN_KEY)
                    && getArguments().containsKey(FIELD_PASSWORD_KEY) && getArguments().containsKey(FIELD_SERVER_ADDRESS_KEY)) {
                // Fills only a blank form, so restored text survives recreation. Filling also
                // checks the corporate switch, which shows the address field.
                if (loginEditText.getText().isEmpty()
                        && passwordEditText.getText().isEmpty()
                        && addressServerEditText.getText().isEmpty()) {
                    loginEditText.setText(getArguments().getString(FIELD_LOGIN_KEY, ""));
                    passwordEditText.setText(getArguments().getString(FIELD_PASSWORD_KEY, ""));
                    addressServerEditText.setText(getArguments().getString(FIELD_SERVER_ADDRESS_KEY, ""));
                    switchIsCorp.setChecked(true);
                }
            }
        }
    }

    /**
     * Sets the screen up for adding an account. The demo entry is hidden, the sign-in button reads
     * connect, and the toolbar is shown with a back arrow that calls the activity's onBackPressed.
     */
    private void setupForSecondAccount(View view) {
        demo.setVisibility(View.GONE);
        signInButton.setText(getString(R.string.connect));
        appBar.setVisibility(View.VISIBLE);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.new_account);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Для второго аккаунта не добавляем отступ.
        setNeedToAddPadding(!secondAccount);
    }

    private void restoreViewStates(Bundle savedInstance) {
        if (savedInstance != null) {
            loginEditText.restoreInstanceFromBundle(savedInstance);
            passwordEditText.restoreInstanceFromBundle(savedInstance);
            addressServerEditText.restoreInstanceFromBundle(savedInstance);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        loginEditText.saveInstanceToBundle(outState);
        passwordEditText.saveInstanceToBundle(outState);
        addressServerEditText.saveInstanceToBundle(outState);
    }

    private void onLoginButtonClick(View view) {
        boolean isCorp = switchIsCorp.isChecked();
        // Every relevant field shows its error before validity is tested, so the user sees all
        // problems at once rather than only the first.
        validateInputs(isCorp);
        if (isInputsValid(isCorp)) {
            if (loginPresenter != null) {
                String login = loginEditText.getText();
                String password = passwordEditText.getText();
                String addressServer = addressServerEditText.getText();
                loginPresenter.tryLogIn(login, password, addressServer, switchIsCorp.isChecked());
            }
        }
    }

    private void onSignUpButtonClick(View view) {
        getContext().startActivity(new Intent(getActivity(), SignUpActivity.class));
    }

    private void onRestorePasswordButtonClick(View view) {
        getContext().startActivity(new Intent(getActivity(), RestorePasswordActivity.class));
    }

    private void validateInputs(boolean isCorp) {
        loginEditText.displayErrorIfInvalid();
        passwordEditText.displayErrorIfInvalid();
        if (isCorp) {
            addressServerEditText.displayErrorIfInvalid();
        }
    }

    private boolean isInputsValid(boolean isCorp) {
        return loginEditText.isValid()
                && passwordEditText.isValid()
                && (!isCorp || addressServerEditText.isValid());
    }

    private void startDemo(View view) {
        if (loginPresenter != null) {
            loginPresenter.startDemoUser();
        }
    }

    @Override
    public void loginSuccess() {
        startMainActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PINCODE && resultCode == Activity.RESULT_OK) {
            startMainActivity();
        }
        // This is matched by result code only, whatever the request code was. The extras are read
        // straight from data, so data must be non-null with this result.
        if (resultCode == BarcodeScanActivity.RESULT_LOGIN) {
            loginPresenter.qrCodeScanned(data.getStringExtra("login key"), data.getStringExtra("pass key"), data.getStringExtra("server address key"));
        }
    }

    private void startMainActivity() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the login screens from the back stack, so Back
        // from MainActivity cannot return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Установка Progress bar
     *
     * @param isLoading - флаг загрузки
     */
    @Override
    public void setProgressBar(boolean isLoading) {
        // Any existing dialog is dismissed and forgotten first, so at most one exists. An
        // IllegalArgumentException from dismiss is ignored, and finally still clears the field.
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException ignore) {
            } finally {
                progressDialog = null;
            }
        }
        // A new non-cancelable indeterminate dialog is built each time loading starts. If show
        // throws, the dialog is dismissed at once.
        if (isLoading) {
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .content("Подключение...")
                    .progress(true, 0)
                    .cancelable(false)
                    .progressIndeterminateStyle(false)
                    .widgetColor(getActivity().getResources().getColor(R.color.primary))
                    .build();
            try {
                progressDialog.show();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void setServerAddress(String address) {
        addressServerEditText.setText(address);
    }

    @Override
    public void setPassword(String password) {
        passwordEditText.setText(password);
    }

    @Override
    public void setLogin(String login) {
        loginEditText.setText(login);
    }

    @Override
    public void flipClient(boolean isCorp) {
        // Child 1 of the flipper is the corporate button set and child 0 the other. The address
        // field and the QR button are visible only in corporate mode.
        buttonsFlipper.setDisplayedChild(isCorp ? 1 : 0);
        addressServerEditText.setVisibility(isCorp ? View.VISIBLE : View.GONE);
        qrCodeButton.setVisibility(isCorp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void enableSmbState(boolean enableState) {
        // When enabled, the switch is unchecked and clickable. When disabled, it is forced to
        // corporate and locked, and through its listener this also flips the layout.
        switchIsCorp.setChecked(!enableState);
        switchIsCorp.setClickable(enableState);
    }

    @Override
    public void onDestroy() {
        if (loginPresenter != null) {
            loginPresenter.freeResources();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After detaching, the presenter's sign-in callbacks skip the view because they check
        // mView for null. setViewLoading still records the loading flag, so the next setView
        // restores it.
        loginPresenter.setView(null);
    }
}
