/*
 * Confirms that the restore request went through, using the shared success layout with its title
 * hidden and a restore-specific description. The OK button goes back through onBackPressed. On API
 * 23 and up, the check image is swapped for an animated drawable that plays once.
 */
package ru.wellalix.ceoboard.ui.restore_password;

import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public class RestorePasswordSuccessFragment extends BaseFragment {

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
        toolbar.setTitle(R.string.restore_pwd_title);

        ((TextView) view.findViewById(R.id.success_text)).setText(R.string.restore_pwd_success_description);
        view.findViewById(R.id.success_title).setVisibility(View.GONE);
        view.findViewById(R.id.ok_btn).setOnClickListener((v) -> getActivity().onBackPressed());

        // Plays only when there is no saved state, so a rotation does not replay it; other cases
        // keep the layout's own image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (savedInstanceState == null) {
                ImageView image = (ImageView) view.findViewById(R.id.image_check);
                image.setPadding(0, 0, 0, 0);
                image.setImageResource(R.drawable.animated_check);
                // The cast needs the drawable just set to implement Animatable.
                Animatable animation = (Animatable) image.getDrawable();
                animation.start();
            }
        }
    }
}
