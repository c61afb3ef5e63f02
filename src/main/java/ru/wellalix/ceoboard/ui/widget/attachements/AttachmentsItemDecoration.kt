package ru.wellalix.ceoboard.ui.widget.attachements

import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import ru.wellalix.ceoboard.ui.abstracts.UiUtils

/**
 * Even gaps between the attachment tiles of a grid: half a gap on each inner side of a tile and a
 * gap under every row.
 */
class AttachmentsItemDecoration : RecyclerView.ItemDecoration() {

    private val space = UiUtils.dpToPx(8)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = space * column / spanCount
        outRect.right = space - space * (column + 1) / spanCount
        outRect.bottom = space
    }
}
