/*
 * Scans QR codes with the camera and returns either the raw text or login credentials to the
 * caller through the activity result. onCreate builds a scanner view limited to QR codes and asks
 * for the camera permission when it is missing. The camera then starts in onResume if permission
 * is already held, or in onRequestPermissionsResult once it is granted, and it stops in onPause.
 * Each decoded code goes to handleResult. It finishes with a result, or for an empty or unparsable
 * code it shows a toast and resumes scanning.
 */
package ru.wellalix.ceoboard.ui.authorization.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Collections;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.authorization.LoginFragment;

/**
 * Сканер QR-кода на камере (me.dm7 ZXingScannerView). Два режима:
 * <ul>
 * <li>по умолчанию — вход на корпоративный сервер: код содержит login, password (уже SHA-1) и
 * server_address, как ссылка входа (…?login=…&amp;password=…&amp;server_address=…); результат
 * {@link #RESULT_LOGIN} с extras {@link #LOGIN_KEY}, {@link #PASS_KEY}, {@link #SERVER_ADDRESS_KEY};</li>
 * <li>с extra {@link #IS_QR_RAW_READER_KEY} = true — текст кода как есть: RESULT_OK и
 * {@link #QR_RAW_KEY}.</li>
 * </ul>
 */
public class BarcodeScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    public static final String IS_QR_RAW_READER_KEY = "is_qr_raw_reader_key";
    public static final String QR_RAW_KEY = "qr_raw";
    public static final String LOGIN_KEY = "login key";
    public static final String PASS_KEY = "pass key";
    public static final String SERVER_ADDRESS_KEY = "server address key";
    /**
     * RESULT_FIRST_USER differs from RESULT_OK and RESULT_CANCELED, so the caller can tell a login
     * result from a raw-text result by the result code alone.
     */
    public static final int RESULT_LOGIN = Activity.RESULT_FIRST_USER;

    /**
     * onRequestPermissionsResult acts on this request code only and ignores the others.
     */
    private static final int REQUEST_CAMERA = 11;

    private ZXingScannerView scannerView;
    private boolean rawMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode is read once, so it holds for the whole life of the activity.
        rawMode = getIntent().getBooleanExtra(IS_QR_RAW_READER_KEY, false);
        scannerView = new ZXingScannerView(this);
        scannerView.setFormats(Collections.singletonList(BarcodeFormat.QR_CODE));
        setContentView(scannerView);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The camera is not started here; when the user grants access,
            // onRequestPermissionsResult starts it.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a denied permission, finish() has already run, so the camera is not opened for an
        // activity that is closing.
        if (isFinishing()) {
            return;
        }
        // The handler is set before startCamera so that every decoded code reaches handleResult.
        scannerView.setResultHandler(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, and onResume opens
        // it again.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults array, as when the request is interrupted, counts as a denial, and
        // the caller gets RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            scannerView.startCamera();
        } else {
            Toast.makeText(this, R.string.shell_barcode_no_camera, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void handleResult(Result result) {
        // A null result and an empty text are both treated as an unreadable code.
        String text = result != null ? result.getText() : null;
        if (TextUtils.isEmpty(text)) {
            onUnreadable();
            return;
        }
        if (rawMode) {
            Intent data = new Intent();
            // Surrounding whitespace is removed here, and also before parsing in login mode.
            data.putExtra(QR_RAW_KEY, text.trim());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        Intent data = parseLogin(text.trim());
        if (data == null) {
            onUnreadable();
            return;
        }
        setResult(RESULT_LOGIN, data);
        finish();
    }

    private void onUnreadable() {
        Toast.makeText(this, R.string.shell_barcode_invalid, Toast.LENGTH_SHORT).show();
        // Decoding pauses after each result, so this restarts it and the user can scan another
        // code.
        scannerView.resumeCameraPreview(this);
    }

    /**
     * Login, password hash and server address from a login link; null when one of them is missing.
     */
    static Intent parseLogin(String text) {
        String login = null;
        String password = null;
        String address = null;
        Uri uri = Uri.parse(text);
        // getQueryParameter throws on opaque URIs such as "mailto:x", so those skip the lookup and
        // end in null. A text with no scheme, such as "abc", parses as a relative hierarchical URI
        // with no query, so all three values stay null.
        if (uri.isHierarchical()) {
            login = uri.getQueryParameter(LoginFragment.FIELD_LOGIN_KEY);
            password = uri.getQueryParameter(LoginFragment.FIELD_PASSWORD_KEY);
            address = uri.getQueryParameter(LoginFragment.FIELD_SERVER_ADDRESS_KEY);
        }
        // All three values are required, and a single empty parameter rejects the whole code.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password) || TextUtils.isEmpty(address)) {
            return null;
        }
        Intent data = new Intent();
        data.putExtra(LOGIN_KEY, login);
        data.putExtra(PASS_KEY, password);
        data.putExtra(SERVER_ADDRESS_KEY, address);
        return data;
    }
}
