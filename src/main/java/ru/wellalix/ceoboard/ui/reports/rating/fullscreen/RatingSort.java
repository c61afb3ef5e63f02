/*
 * Sorts a list of rating values in place with Collections.sort, by index or by scale text ignoring
 * case. A vector of true keeps ascending order, and false multiplies each comparison by -1 for
 * descending. Each constant applies its own comparator to the list the caller passes in.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.rating.RatingValues;

public enum RatingSort {
    SORT_SUM {
        @Override
        void sort(List<RatingValues> data, boolean vector) {
            final int k = vector ? 1 : -1;
            Collections.sort(data, (rv1, rv2) -> {
                // Equal indexes give 0 in both directions, so ties keep their order under the
                // stable Collections.sort.
                int h = 0;
                if (rv1.getIndex() > rv2.getIndex()) {
                    h = 1;
                } else if (rv1.getIndex() < rv2.getIndex()) {
                    h = -1;
                }
                return h * k;
            });
        }
    },

    SORT_NAME {
        @Override
        void sort(List<RatingValues> data, boolean vector) {
            final int k = vector ? 1 : -1;
            Collections.sort(data, (rv1, rv2) -> rv1.getScale().compareToIgnoreCase(rv2.getScale()) * k);
        }
    };

    abstract void sort(List<RatingValues> data, boolean vector);
}
