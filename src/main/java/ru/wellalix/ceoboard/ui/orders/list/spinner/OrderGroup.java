/*
 * Order grouping for the order list. An order counts as new when its status text is "Проверить",
 * and the shared mNew flag keeps the result of that check for isNew to report.
 */
package ru.wellalix.ceoboard.ui.orders.list.spinner;

import android.support.annotation.ColorRes;

import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.utils.groupable_list.ColorableAbstractGroup;

/**
 * Группа заказов для списка заказов
 */

public abstract class OrderGroup extends ColorableAbstractGroup<Order> {

    public OrderGroup(String name, @ColorRes int colorRes) {
        super(name, colorRes);
    }

    @Override
    public boolean isItemNew(Order item) {
        // The flag is reset first, so it reflects only the item just checked, and isNew returns
        // the result of the most recent isItemNew call.
        mNew = false;
        final String status = item.getStatus().toString();
        if ("Проверить".equals(status)) mNew = true;
        return mNew;
    }

    @Override
    public boolean isNew() {
        return mNew;
    }

    /**
     * Catch-all group that accepts every order and uses the primary colour.
     */
    public static class FakeOrderGroup extends OrderGroup {

        public FakeOrderGroup(String name) {
            super(name, R.color.primary);
        }

        @Override
        public boolean isItemBelongsToMe(Order item) {
            return true;
        }

    }

}
