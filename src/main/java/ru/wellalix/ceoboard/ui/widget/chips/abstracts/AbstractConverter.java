package ru.wellalix.ceoboard.ui.widget.chips.abstracts;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Converter} that also converts whole lists, item by item, keeping their order.
 */
public abstract class AbstractConverter<F, T> implements Converter<F, T> {

    @Override
    public abstract T convert(F from);

    public List<T> convert(List<F> from) {
        List<T> result = new ArrayList<>();
        if (from == null) return result;
        for (F item : from) {
            result.add(convert(item));
        }
        return result;
    }
}
