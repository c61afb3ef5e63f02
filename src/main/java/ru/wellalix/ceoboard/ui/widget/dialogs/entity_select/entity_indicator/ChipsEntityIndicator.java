/*
 * Shows the selected entities as deletable chips in a flow layout placed at the top of a container
 * from the provider, and reports chip deletions back as entity ids. setContainerProvider must come
 * first and viewCreated next, because the add, remove and listener calls all use the chips view
 * that viewCreated creates or finds.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.entity_indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.Random;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.widget.chips.adapter.simple.SimpleChipsAdapter;
import ru.wellalix.ceoboard.ui.widget.chips.chip.SimpleChip;
import ru.wellalix.ceoboard.ui.widget.chips.chips_view.FlowLayoutChipsView;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public class ChipsEntityIndicator implements SelectedEntitiesIndicator<Object> {
    private IndicatorContainerProvider mContainerProvider; // отдаёт контейнер
    private FlowLayoutChipsView mChipsView; // вью для отображения чипсов
    /**
     * A random id per instance lets viewCreated find this instance's own chips view on a repeated
     * call instead of inserting a second indicator.
     */
    private final int chipsViewId = new Random().nextInt(); // идентификатор для этой вьшки

    @Override
    public void setContainerProvider(IndicatorContainerProvider containerProvider) {
        mContainerProvider = containerProvider;
    }

    @Override
    public void viewCreated() {
        ViewGroup container = mContainerProvider.getIndicatorContainer();
        Context context = container.getContext();

        // Non-null only when an earlier viewCreated call on this container already added the view.
        mChipsView = container.findViewById(chipsViewId);

        if (mChipsView == null) {
            mChipsView = new FlowLayoutChipsView(context);
            mChipsView.setAdapter(new SimpleChipsAdapter());

            ViewGroup selectIndicatorLayout = (ViewGroup) LayoutInflater
                    .from(context).inflate(R.layout.layout_select_indicator, container, false);

            // Index 0 places the indicator above the container's existing children.
            container.addView(selectIndicatorLayout, 0);

            ViewGroup containerForChips = selectIndicatorLayout.findViewById(R.id.chips_container);
            containerForChips.addView(mChipsView);
        }
    }

    @Override
    public void addEntity(EntityViewModel model) {
        mChipsView.addChip(createChip(model));
    }

    private SimpleChip createChip(EntityViewModel model) {
        SimpleChip chip = new SimpleChip();
        chip.setId(model.getId());
        chip.setLabel(model.getTitle());

        // -1 means the model has no icon, so the chip keeps its default look.
        if (model.getIconRes() != -1) {
            chip.setPhotoImageRes(model.getIconRes());
        }

        return chip;
    }

    @Override
    public void addEntities(Collection<EntityViewModel<Object>> models) {
        for (EntityViewModel<Object> model : models) {
            mChipsView.addChip(createChip(model));
        }
    }

    @Override
    public void removeEntity(EntityViewModel model) {
        // Removal works by id, matching the id createChip gave the chip.
        mChipsView.removeChip(model.getId());
    }

    @Override
    public void setEntityRemovedFromIndicatorListener(EntityRemovedFromIndicatorListener l) {
        // Because each chip's id is its model's id, the listener receives the entity id directly.
        mChipsView.setOnChipDeletedListener(chip -> l.entityRemoved(chip.getId()));
    }
}
