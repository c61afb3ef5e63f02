/*
 * Shows a numeric keypad for entering a pincode and passes each keypress, cancel, backspace, back
 * press and fingerprint tap to a PincodeReinputPresenter. The presenter answers through the
 * PincodeView methods to update the dots, messages, fingerprint dialog and button, or to close the
 * screen. The presenter object is kept across configuration changes and rebound in onCreate. The
 * visible texts, backspace visibility and whether the fingerprint dialog was open go through the
 * saved-state bundle instead. That last value becomes needToShowFingerprintDialogOnCreate, which
 * onResume uses to decide whether to start a scan, while onPause cancels scanning each time.
 */
package ru.wellalix.ceoboard.ui.pincode;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.security.PincodeCallingActivity;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

public class PincodeReinputActivity extends PincodeCallingActivity implements PincodeView{

    private static final String DIALOG_CONTENT_KEY = "DIALOG_CONTENT";
    private static final String MESSAGE_KEY = "MESSAGE";
    private static final String PINCODE_TEXT_KEY = "PINCODE TEXT";
    private static final String BACKSPACE_VISIBILITY_KEY = "BACKSPACE VISIBLE";

    private TextView mMessage;
    private TextView mOne;
    private TextView mTwo;
    private TextView mThree;
    private TextView mFour;
    private TextView mFive;
    private TextView mSix;
    private TextView mSeven;
    private TextView mEight;
    private TextView mNine;
    private TextView mZero;
    private View mCancel;
    private ImageView mBackspaceClickable;
    private TextView mInputView;
    private ImageView mFingerprintButton;

    private PincodePresenter mPresenter;

    /**
     * True until the user closes the fingerprint dialog with its positive button. The fingerprint
     * button sets it back to true, and restored state replaces it with whether the dialog was open
     * when the state was saved.
     */
    private boolean needToShowFingerprintDialogOnCreate = true;
    private static final String FINGERPRINT_DIALOG_SHOWN_KEY = "FINGERPRINT_DIALOG_SHOWN!";
    /**
     * Non-null only while a dialog built here is showing, because its cancel and dismiss listeners
     * reset it to null.
     */
    private MaterialDialog fingerprintDialog;
    /**
     * Dialog body text carried over from saved state. It is used when the dialog is next built and
     * cleared when that dialog closes.
     */
    private String mFingerprintText;

    /**
     * All ten digit keys share this listener, and the digit is read from the key's own label, so
     * the layout text is what reaches the presenter.
     */
    private View.OnClickListener numberOnClick = view -> {
        String numberClicked = ((TextView) view).getText().toString();
        mPresenter.numberClicked(numberClicked);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When another pincode screen is already active, this one finishes at once and skips view
        // and presenter setup.
        if(MyApp.getApp().getSecurityManager().moreThanOnePincodeActivities()){
            finish();
        } else {
            setContentView(R.layout.activity_pincode);
            initViews();
            setUpListeners();
            initPresenter();
            MyApp.getApp().setActivityOpenedFirstly(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MESSAGE_KEY, mMessage.getText().toString());
        outState.putString(PINCODE_TEXT_KEY, mInputView.getText().toString());
        outState.putInt(BACKSPACE_VISIBILITY_KEY, mBackspaceClickable.getVisibility());
        // The saved flag becomes needToShowFingerprintDialogOnCreate after recreation, so scanning
        // restarts only if the dialog was showing.
        outState.putBoolean(FINGERPRINT_DIALOG_SHOWN_KEY, fingerprintDialog != null);
        if(fingerprintDialog != null){
            // Keeps the dialog's current text, which may be an error set through showError, so the
            // rebuilt dialog shows the same content.
            outState.putString(DIALOG_CONTENT_KEY, fingerprintDialog.getContentView().getText().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMessage.setText(savedInstanceState.getString(MESSAGE_KEY));
        mInputView.setText(savedInstanceState.getString(PINCODE_TEXT_KEY));
        mBackspaceClickable.setVisibility(savedInstanceState.getInt(BACKSPACE_VISIBILITY_KEY));
        // This runs after onCreate and before onResume, so the restored value is already in place
        // when onResume decides whether to scan.
        needToShowFingerprintDialogOnCreate = savedInstanceState.getBoolean(FINGERPRINT_DIALOG_SHOWN_KEY);
        mFingerprintText = savedInstanceState.getString(DIALOG_CONTENT_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from another app counts too: unless the user closed the dialog with its
        // button, every resume starts a new scan.
        if(needToShowFingerprintDialogOnCreate) {
            mPresenter.startFingerprintScan();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.cancelFingerprintScan();
        // Only a finishing activity reports the check as done; a pause for rotation or for another
        // screen on top does not.
        if(isFinishing()){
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

    private void initPresenter(){
        // A presenter handed back through onRetainCustomNonConfigurationInstance survives rotation
        // with its state, such as the error count. A new one is created only when nothing was
        // retained.
        mPresenter = (PincodePresenter) getLastCustomNonConfigurationInstance();
        if (mPresenter == null) {
            mPresenter = new PincodeReinputPresenter(this);
        }
        // Needed in both cases, so that a retained presenter talks to this new activity instead of
        // the destroyed one.
        mPresenter.setView(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mPresenter;
    }

    private void setUpListeners(){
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
        mCancel.setOnClickListener(v -> mPresenter.cancelClicked());
        mBackspaceClickable.setOnClickListener(v -> mPresenter.backspaceClicked());
        mFingerprintButton.setOnClickListener(view -> {
            // Turns automatic scanning on resume back on, undoing an earlier choice made with the
            // dialog's positive button.
            needToShowFingerprintDialogOnCreate = true;
            mPresenter.startFingerprintScan();
        });
    }

    @Override
    public void displaySecretSymbolCount(int count) {
        String text = "";
        // Draws at most four dots. For a count of 6 the loop runs six times, but only i = 0 to 3
        // appends, giving four dots; a count of 0 or less leaves the field empty.
        for (int i = 0; i < count; i++) {
            if (i < 4) {
                text += "\u2022"; // для вывода точки с символьного кода \u2022
            }
        }
        mInputView.setText(text);
    }

    @Override
    public void addSecretCharacter() {
        String oldText = mInputView.getText().toString();
        // Stops at four dots, so a fifth call leaves the text unchanged.
        if (oldText.length() != 4) {
            mInputView.setText(oldText + "\u2022");
        }
    }

    @Override
    public void showMessage(String message) {
        mMessage.setText(message);
    }

    @Override
    public void close() {
        // Waits 300 ms before returning RESULT_OK and finishing, which leaves the last dot or
        // message on screen briefly; the fade pair replaces the default transition.
        new Handler().postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }, 300);
    }

    @Override
    public void closeApp() {
        finishAffinity();
    }

    @Override
    public void authenticationFailed() {
        Intent intent = new Intent(this, AuthorizationActivity.class);
        // CLEAR_TASK together with NEW_TASK starts AuthorizationActivity as the root of a fresh
        // task, removing this screen and every activity below it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    public void hideBackspace(boolean isHide) {
        if(isHide){
           // INVISIBLE keeps the key's space in the layout, so the keypad grid does not shift.
           mBackspaceClickable.setVisibility(View.INVISIBLE);
        }
        else {
            mBackspaceClickable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFingerprintDialog(boolean isShow, String title) {
        if(!isShow){
            if(fingerprintDialog != null) {
                fingerprintDialog.dismiss();
            }
        }else {
            // An already open dialog is only retitled, and its content and buttons stay as they
            // are.
            if(fingerprintDialog != null){
                fingerprintDialog.setTitle(title);
            }else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                Drawable fingerprintIcon = this.getResources().getDrawable(R.drawable.fingerprint_svg);
                // SRC_ATOP replaces the drawable's own colors with black while keeping its shape.
                fingerprintIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP));
                builder.icon(fingerprintIcon);
                builder.positiveColor(getResources().getColor(R.color.primary));
                builder.title(title);
                // Text restored after recreation takes priority over the default message, so an
                // error shown before rotation stays visible.
                if(!TextUtils.isEmpty(mFingerprintText)) {
                    builder.content(mFingerprintText);
                }else {
                    builder.content(getString(R.string.pincode_dialog_message));
                }
                builder.positiveText(getString(R.string.pincode_dialog_positive_text));
                builder.onPositive((dialog, which) -> {
                    mPresenter.cancelFingerprintScan();
                    // Clearing the flag stops onResume from starting a new scan after the user
                    // chose to type the pincode instead.
                    needToShowFingerprintDialogOnCreate = false;
                    fingerprintDialog.dismiss();
                    fingerprintDialog = null;
                });
                builder.canceledOnTouchOutside(false);
                // Both listeners null the field and the restored text. The next show then builds a
                // fresh dialog with the default message, and saved state reports the dialog as
                // closed.
                builder.cancelListener(dialog -> {
                    fingerprintDialog = null;
                    mFingerprintText = null;
                });
                builder.dismissListener(dialog -> {
                    fingerprintDialog = null;
                    mFingerprintText = null;
                });
                // show() returns the displayed dialog, which is kept so later calls can retitle,
                // update or dismiss it.
                fingerprintDialog = builder.show();

            }
        }
    }

    @Override
    public void showFingerprintDialog(String title) {
        showFingerprintDialog(true, title);
    }

    @Override
    public void showFingerprintDialog(boolean isShow) {
        showFingerprintDialog(false, null);
    }

    @Override
    public void showError(String error, View.OnClickListener onUpdateCallback) {
        // Errors appear only inside an open fingerprint dialog; with no dialog the text is not
        // shown anywhere.
        if(fingerprintDialog != null){
            fingerprintDialog.setContent(error);
        }
    }

    @Override
    public void showError(String message) {
        if(fingerprintDialog != null){
            fingerprintDialog.setContent(message);
        }
    }

    @Override
    public void hideError() {

    }

    @Override
    public void displayNoData(boolean isData, View.OnClickListener onUpdateCallback, String textHolder) {

    }

    @Override
    public void showSuccess(String message) {

    }

    @Override
    public void showScanFingerprintButton(boolean isShow){
        // GONE removes the button from the layout, unlike the INVISIBLE used for backspace.
        mFingerprintButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity it belongs to.
        if(fingerprintDialog != null) {
            fingerprintDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back behavior is not called, so the presenter's backClicked alone decides
        // what happens.
        mPresenter.backClicked();
    }
}
