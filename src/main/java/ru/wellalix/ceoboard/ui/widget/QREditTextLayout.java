/*
 * Builds a WellalixEditText whose input comes from the qr_edit_text layout, which holds the edit
 * field and a QR image.
 */
package ru.wellalix.ceoboard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ru.wellalix.ceoboard.R;

public class QREditTextLayout extends WellalixEditText {

    private ImageView mImage;

    public QREditTextLayout(Context context) {
        super(context);
    }

    public QREditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the superclass constructor before this class's own initialisation. Unlike the
     * base version it adds the whole inflated view instead of the bare EditText, and it adds
     * neither the watcher that clears errors on edit nor setSaveEnabled(false).
     */
    @Override
    protected void initEditText() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.qr_edit_text, null);
        mEditText = view.findViewById(R.id.editText);
        mImage = view.findViewById(R.id.qr_image);
        addView(view);
    }
}
