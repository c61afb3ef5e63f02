/*
 * Shows a four-digit PIN keypad and, where the device allows it, a fingerprint dialog. Each key
 * press goes to one of four presenters, chosen by the mode extra in the launching intent. The
 * presenter decides what a finished code means and calls back through the PincodeView methods here
 * to redraw bullets, show messages, open or update the fingerprint dialog, close with RESULT_OK,
 * exit the app or route to AuthorizationActivity. The presenter survives configuration changes and
 * is rebound with setView, while visible text, backspace state and dialog content travel through
 * the saved-instance bundle.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.TrialPeriodDateRepository;
import ru.wellalix.ceoboard.ui.abstracts.security.SecurityTrackingActivity;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

public class PincodeActivity extends SecurityTrackingActivity implements PincodeView {

    /**
     * Intent extra holding one of the four PINCODE_MODE_* values below; onCreate falls back to
     * PINCODE_MODE_CHECK when it is absent.
     */
    public static final String PINCODE_MODE_INTENT_KEY = "PINCODE_MODE";

    public static final int PINCODE_MODE_INPUT = 1;
    public static final int PINCODE_MODE_CHECK = 2;
    public static final int PINCODE_MODE_REINPUT = 3;
    public static final int PINCODE_MODE_UNSET = 4;

    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String PINCODE_TEXT_KEY = "PINCODE TEXT";
    private static final String BACKSPACE_VISIBILITY_KEY = "BACKSPACE VISIBLE";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage permission
     * request made in onCreate.
     */
    private static final int PERMISSION_REQUEST_CODE = 142;

    private TextView mOne,
            mTwo,
            mThree,
            mFour,
            mFive,
            mSix,
            mSeven,
            mEight,
            mNine,
            mZero,
            mInputView,
            mMessage;
    private ImageView mFingerprintButton;
    private View mCancel;
    private ImageView mBackspaceClickable;

    private PincodePresenter mPresenter;

    private int workMode;

    /**
     * When true, onResume starts a fingerprint scan. The dialog's positive button sets it to
     * false, the fingerprint button sets it back to true, and a restore sets it to whether a
     * dialog was open, so after rotation scanning resumes only if the dialog was showing.
     */
    private boolean needToShowFingerprintDialogOnCreate = true;
    /**
     * Non-null only while a dialog is on screen, because the positive, cancel and dismiss handlers
     * all reset it to null.
     */
    private MaterialDialog fingerprintDialog;
    private static final String FINGERPRINT_DIALOG_SHOWN_KEY = "FINGERPRINT_DIALOG_SHOWN!";
    private static final String DIALOG_CONTENT_KEY = "DIALOG_CONTENT";

    /**
     * Dialog body text restored from saved state; it is used once when the next dialog is built
     * and cleared when that dialog is cancelled or dismissed.
     */
    private String mFingerprintText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra means check mode, the one that verifies an existing PIN.
        workMode = getIntent().getIntExtra(PINCODE_MODE_INTENT_KEY, PINCODE_MODE_CHECK);

        // The creation is counted before the duplicate check, so a duplicate that finishes at once
        // still reaches onDestroy, which balances the count with pincodeActivityFinished.
        if (workMode != PINCODE_MODE_REINPUT) {
            MyApp.getApp().getSecurityManager().pincodeActivityCreated();
        }

        // close this screen if another pincode activity is already open
        if (MyApp.getApp().getSecurityManager().moreThanOnePincodeActivities()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_pincode);

        initViews();

        setUpListeners();

        initPresenter();

        MyApp.getApp().setActivityOpenedFirstly(false);

        requestExternalStoragePermissionIfNeeded();
    }

    /**
     * Runtime permissions exist only from API 23, so older devices skip the request; the user's
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestExternalStoragePermissionIfNeeded() {
        if((Build.VERSION.SDK_INT >= 23)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MESSAGE_KEY, mMessage.getText().toString());
        outState.putString(PINCODE_TEXT_KEY, mInputView.getText().toString());
        outState.putInt(BACKSPACE_VISIBILITY_KEY, mBackspaceClickable.getVisibility());
        // Stores whether a dialog is open; on restore this becomes
        // needToShowFingerprintDialogOnCreate, and the dialog text is saved only when there is a
        // dialog.
        outState.putBoolean(FINGERPRINT_DIALOG_SHOWN_KEY, fingerprintDialog != null);
        if (fingerprintDialog != null) {
            outState.putString(DIALOG_CONTENT_KEY, fingerprintDialog.getContentView().getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has bound the views and before onResume, so the restored flag
        // already decides whether onResume restarts scanning.
        super.onRestoreInstanceState(savedInstanceState);
        mMessage.setText(savedInstanceState.getString(MESSAGE_KEY));
        mInputView.setText(savedInstanceState.getString(PINCODE_TEXT_KEY));
        mBackspaceClickable.setVisibility(savedInstanceState.getInt(BACKSPACE_VISIBILITY_KEY));
        needToShowFingerprintDialogOnCreate = savedInstanceState.getBoolean(FINGERPRINT_DIALOG_SHOWN_KEY);
        mFingerprintText = savedInstanceState.getString(DIALOG_CONTENT_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needToShowFingerprintDialogOnCreate) {
            mPresenter.startFingerprintScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops on every pause and is restarted in onResume only if the flag is still
        // set.
        mPresenter.cancelFingerprintScan();
        // Only when the screen is leaving for good, not merely going to the background, is the
        // security check reported as done.
        if (isFinishing()) {
            MyApp.getApp().getSecurityManager().securityChecked();
        }
    }

    private void initViews() {
        mOne = (TextView) findViewById(R.id.keyboard_one);
        mTwo = (TextView) findViewById(R.id.keyboard_two);
        mThree = (TextView) findViewById(R.id.keyboard_three);
        mFour = (TextView) findViewById(R.id.keyboard_four);
        mFive = (TextView) findViewById(R.id.keyboard_five);
        mSix = (TextView) findViewById(R.id.keyboard_six);
        mSeven = (TextView) findViewById(R.id.keyboard_seven);
        mEight = (TextView) findViewById(R.id.keyboard_eight);
        mNine = (TextView) findViewById(R.id.keyboard_nine);
        mZero = (TextView) findViewById(R.id.keyboard_zero);
        mInputView = (TextView) findViewById(R.id.input_tv);
        mMessage = (TextView) findViewById(R.id.message_tv);
        mFingerprintButton = (ImageView) findViewById(R.id.fingerprintButton);
        mBackspaceClickable = (ImageView) findViewById(R.id.backspace_clickable);
        mCancel = findViewById(R.id.keyboard_cancel);
    }

    private void initPresenter() {
        // After a configuration change this returns the presenter handed out by
        // onRetainCustomNonConfigurationInstance, keeping its partial code and counters; a new
        // presenter is built only on first creation.
        mPresenter = (PincodePresenter) getLastCustomNonConfigurationInstance();
        if (mPresenter == null) {
            if (workMode == PINCODE_MODE_INPUT) {
                mPresenter = new PincodeInputPresenter(this);
            } else if (workMode == PINCODE_MODE_CHECK) {
                mPresenter = new PincodeCheckPresenter(this);
            } else if (workMode == PINCODE_MODE_REINPUT) {
                mPresenter = new PincodeReinputPresenter(this);
            } else if (workMode == PINCODE_MODE_UNSET) {
                mPresenter = new PincodeUnsetPresenter(this);
            }
        }
        // Rebinds the presenter to this activity; subclasses also use setView to push their
        // greeting or fingerprint-button state.
        mPresenter.setView(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mPresenter;
    }

    /**
     * The digit comes from the pressed key's own label text, so the layout text of each key
     * decides what is appended to the code.
     */
    private View.OnClickListener numberOnClick = view -> {
        String numberClicked = ((TextView)view).getText().toString();
        mPresenter.numberClicked(numberClicked);
    };

    private void setUpListeners() {
        mOne.setOnClickListener(numberOnClick);
        mTwo.setOnClickListener(numberOnClick);
        mThree.setOnClickListener(numberOnClick);
        mFour.setOnClickListener(numberOnClick);
        mFive.setOnClickListener(numberOnClick);
        mSix.setOnClickListener(numberOnClick);
        mSeven.setOnClickListener(numberOnClick);
        mEight.setOnClickListener(numberOnClick);
        mNine.setOnClickListener(numberOnClick);
        mZero.setOnClickListener(numberOnClick);
        mCancel.setOnClickListener(v -> {
            mPresenter.cancelClicked();
        });
        mBackspaceClickable.setOnClickListener(v -> {
            mPresenter.backspaceClicked();
        });
        mFingerprintButton.setOnClickListener(view -> {
            // Re-enables the flag so a scan started from the button is restarted after a pause and
            // resume.
            needToShowFingerprintDialogOnCreate = true;
            mPresenter.startFingerprintScan();
        });
    }
    
    /**
     * Draws one bullet per entered digit, capped at four: a count of 6 shows four bullets, and 0
     * empties the field.
     */
    @Override
    public void displaySecretSymbolCount(final int count) {
        String text = "";
        for (int i = 0; i < count; i++) {
            if (i >= 4) {
                break;
            }
            text += "\u2022";
        }
        mInputView.setText(text);
    }
    @Override
    public void addSecretCharacter() {
        String oldText = mInputView.getText().toString();
        if (oldText.length() != 4) { // only 4-digit pincodes
            mInputView.setText(oldText + "\u2022");
        }
    }

    @Override
    public void showMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void close() {
        // Waits 300 ms on a main-thread Handler, then returns RESULT_OK to the caller and fades
        // out.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }, 300);
    }

    @Override
    public void closeApp() {
        setResult(RESULT_CANCELED);
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        finishAffinity();
    }

    @Override
    public void authenticationFailed() {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        // Starts authorization in a fresh task with the previous activities cleared, so Back
        // cannot return to the screens behind the PIN.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void showError(String error) {
        showError(error, null);
    }

    @Override
    public void hideError() {
        //Unimplemented
    }

    @Override
    public void showError(final String error, View.OnClickListener onUpdateCallback) {
        // Errors appear only as the fingerprint dialog's body; without an open dialog nothing is
        // shown, and the callback is not used.
        if (fingerprintDialog != null) fingerprintDialog.setContent(error);
    }

    @Override
    public void displayNoData(boolean displayError, View.OnClickListener onUpdateCallback, String textHolder) {
        //Unimplemented
    }

    @Override
    public void showSuccess(String message) {
        //Unimplemented
    }

    @Override
    public void hideBackspace(boolean hide) {
        // INVISIBLE keeps the button's layout space, whereas the fingerprint button uses GONE and
        // collapses.
        if (hide) mBackspaceClickable.setVisibility(View.INVISIBLE);
        else mBackspaceClickable.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScanFingerprintButton(boolean display) {
        mFingerprintButton.setVisibility(display ? View.VISIBLE : View.GONE);
    }


    @Override
    public void showFingerprintDialog(String text) {
        showFingerprintDialog(true, text);
    }

    @Override
    public void showFingerprintDialog(boolean shouldShow) {
        showFingerprintDialog(false, null);
    }

    @Override
    public void showFingerprintDialog(boolean shouldShow, String title) {
        // false dismisses any open dialog; true updates the title of an open dialog, or otherwise
        // builds a new one.
        if (!shouldShow) {
            if (fingerprintDialog != null) fingerprintDialog.dismiss();
        } else {
            if (fingerprintDialog != null) {
                fingerprintDialog.setTitle(title);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                Drawable fingerprint = this.getResources().getDrawable(R.drawable.fingerprint_svg);
                // Tints the fingerprint icon black with SRC_ATOP.
                fingerprint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP));

                builder.icon(fingerprint);
                builder.positiveColor(getResources().getColor(R.color.primary));
                builder.title(title);
                // Restored text is preferred so a dialog rebuilt after rotation shows its last
                // message instead of the default prompt.
                if (!TextUtils.isEmpty(mFingerprintText)) {
                    builder.content(mFingerprintText);
                } else {
                    builder.content(getString(R.string.pincode_dialog_message));
                }
                builder.positiveText(getString(R.string.pincode_dialog_positive_text));
                // Stops the scan and clears the flag so onResume does not restart scanning after
                // the user closes the dialog.
                builder.onPositive((dialog, which) -> {
                    mPresenter.cancelFingerprintScan();
                    needToShowFingerprintDialogOnCreate = false;
                    fingerprintDialog.dismiss();
                    fingerprintDialog = null;
                });
                builder.canceledOnTouchOutside(false);
                // Both cancel and dismiss drop the dialog reference and the saved text, so the
                // next call builds a fresh dialog with the default message.
                builder.cancelListener(dialog -> {
                    fingerprintDialog = null;
                    mFingerprintText = null;
                });
                builder.dismissListener(dialog -> {
                    fingerprintDialog = null;
                    mFingerprintText = null;
                });
                fingerprintDialog = builder.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialog so its window does not outlive the activity.
        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }
        if (workMode != PINCODE_MODE_REINPUT) { // reinput mode is not counted by the security manager
            // Balances the pincodeActivityCreated call in onCreate, including for a duplicate
            // screen that finished early.
            MyApp.getApp().getSecurityManager().pincodeActivityFinished();
            MyApp.getApp().getSecurityManager().setPincodeActivityAlreadyCalled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) { // user decided to deny permission
                        // In check and input modes cancelClicked clears local data and routes to
                        // authorization; the base presenter only empties the entry.
                        mPresenter.cancelClicked();
                    } else {                            // user clicked "deny and never again!"
                        // move trial period to "finished" state
                        TrialPeriodDateRepository trialPeriodDateRepository = new TrialPeriodDateRepository(this);
                        trialPeriodDateRepository.makeTrialPeriodCompleted();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is left to the presenter; the base version exits the app through closeApp.
        mPresenter.backClicked();
    }
}
