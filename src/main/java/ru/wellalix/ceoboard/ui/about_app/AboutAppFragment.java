/*
 * Shows the about screen: it inflates the layout, fills in the app name and a version line, and
 * sets the activity title each time the screen resumes.
 */
package ru.wellalix.ceoboard.ui.about_app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

/**
 * О приложении: название, версия из пакета и краткое описание.
 */
public class AboutAppFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();
        // getActivity() is null while the fragment is detached; the check keeps onResume from
        // throwing.
        if (getActivity() != null) {
            getActivity().setTitle(getString(R.string.shell_drawer_about));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The version line comes from a format string resource, with getVersionName() as its
        // argument.
        View rootView = inflater.inflate(R.layout.fragment_about_app, container, false);
        ((TextView) rootView.findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) rootView.findViewById(R.id.about_app_version))
                .setText(getString(R.string.shell_about_version, getVersionName()));
        return rootView;
    }

    private String getVersionName() {
        try {
            PackageInfo info = getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);
            // When versionName is null, the version code is shown instead; for example, code 12
            // gives "12".
            return info.versionName != null ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // Any failure, including a RuntimeException such as getContext() being null after
            // detach, shows a dash instead of crashing.
            return "—";
        }
    }
}
