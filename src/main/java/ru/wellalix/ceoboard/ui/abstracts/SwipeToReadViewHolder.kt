/*
 * Wraps a caller's row view in the swipe-to-read layout. The constructor inflates
 * item_swipe_to_read as itemView, and init places the given view inside its main container.
 */
package ru.wellalix.ceoboard.ui.abstracts

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.chauthai.swipereveallayout.SwipeRevealLayout
import ru.wellalix.ceoboard.R

abstract class SwipeToReadViewHolder(view: View, showDivider: Boolean) : RecyclerView.ViewHolder(View.inflate(view.context, R.layout.item_swipe_to_read, null)) {

    var swipeContainer: View? = null
    var swipeLayout: SwipeRevealLayout
    var mainContainer: ViewGroup
    var divider: View? = null

    fun setSwipable(swipable: Boolean) {
        // Locking drag when the argument is false keeps the row from being swiped open.
        swipeLayout.setLockDrag(!swipable)
    }

    init {
        swipeContainer = itemView.findViewById(R.id.read_container)
        swipeLayout = itemView.findViewById<SwipeRevealLayout>(R.id.swipe_layout)!!
        mainContainer = itemView.findViewById<ViewGroup>(R.id.main_container)!!
        divider = itemView.findViewById(R.id.divider)
        mainContainer.addView(view)
        // INVISIBLE rather than GONE keeps the divider's space, so rows keep one height.
        divider!!.visibility = if(showDivider) View.VISIBLE else View.INVISIBLE
    }
}
