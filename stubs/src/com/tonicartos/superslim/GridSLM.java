/*
 * Stand-in for SuperSLIM's GridSLM (com.tonicartos:superslim; not served here). Only its LayoutParams are
 * used (PeopleListAdapter: from(), setColumnWidth, the header fields of LayoutManager.LayoutParams).
 * This stand-in lays every section out linearly (see LayoutManager); the column width is kept.
 */
package com.tonicartos.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class GridSLM {

    private GridSLM() {
    }

    public static class LayoutParams extends LayoutManager.LayoutParams {

        private int columnWidth = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                columnWidth = ((LayoutParams) other).columnWidth;
            }
        }

        /** The params as GridSLM params: the same object when it already is one, else a copy. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
            }
            if (other instanceof LayoutParams) {
                return (LayoutParams) other;
            }
            return new LayoutParams(other);
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
        }
    }
}
