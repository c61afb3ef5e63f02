/*
 * Inflates the static additional-info layout for a panel deal and returns it; it loads no data and
 * attaches no listeners.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.additional;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public class PanelDealAdditionalFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_panel_additional, container, false);
        return root;
    }
}
