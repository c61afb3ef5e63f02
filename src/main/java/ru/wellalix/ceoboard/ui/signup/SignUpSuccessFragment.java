/*
 * Shows the sign-up success screen, whose OK button acts as back. On first creation on newer
 * Android versions, the check mark is animated.
 */
package ru.wellalix.ceoboard.ui.signup;

import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public class SignUpSuccessFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_success, vg, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNeedFullscreen(true);
        setNeedToAddPadding(false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.signup_title);

        view.findViewById(R.id.ok_btn)
                .setOnClickListener(v -> getActivity().onBackPressed());

        // The check animates only above Android M, so API 24 and later, and only on first
        // creation, so it doesn't replay after rotation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && savedInstanceState == null) {
            ImageView image = (ImageView) view.findViewById(R.id.image_check);
            // Padding is cleared before the animated drawable is set; on older versions or after a
            // restore, the layout's own image and padding stay.
            image.setPadding(0,0,0,0);
            image.setImageResource(R.drawable.animated_check);
            // The cast needs the animated_check resource to yield an Animatable drawable.
            Animatable animatable = (Animatable) image.getDrawable();
            animatable.start();
        }
    }
}
