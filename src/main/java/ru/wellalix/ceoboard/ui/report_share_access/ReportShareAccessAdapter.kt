/*
 * Binds a list of ContactSearchResult rows into a RecyclerView and picks each row's layout from
 * its listType: listType 2 gives a swipeable owner row with a photo, a subtitle and a delete area,
 * and any other value gives a title-only row. getItemViewType passes listType to
 * onCreateViewHolder. onBindViewHolder fills the title for every row, and the subtitle and photo
 * only for rows whose listType is not 1. Tapping delete in an owner row closes its swipe panel and
 * passes the row's adapter position to the OnDeleteOwnerListener given to the constructor.
 */
package ru.wellalix.ceoboard.ui.report_share_access

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chauthai.swipereveallayout.SwipeRevealLayout

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.database.ContactSearchResult
import ru.wellalix.ceoboard.models.entity.Group
import ru.wellalix.ceoboard.models.entity.People
import ru.wellalix.ceoboard.models.utils.Utils

/**
 * The list is read directly by getItemCount and by each bind, not copied, so whoever changes it
 * must notify the adapter afterwards.
 */
class ReportShareAccessAdapter(
    var contactSearchResultList: List<ContactSearchResult>,
    var onDeleteOwnerListener: OnDeleteOwnerListener
) : RecyclerView.Adapter<ReportShareAccessAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        // type 2 rows are removable owners, the rest use the plain title layout
        return if (viewType == 2) {
            ReportShareAccessAdapter.ItemViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_report_access_owner, parent, false), onDeleteOwnerListener
            )
        } else {
            ReportShareAccessAdapter.ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_title_screen_search_result, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {

        val item = contactSearchResultList[position]
        holder.title.text = item.title


        // Rows with listType 1 show only the title; every other listType takes the owner-row path
        // and is cast to ItemViewHolder.
        if (item.listType != 1) {
            (holder as ReportShareAccessAdapter.ItemViewHolder).subtitle.text =
                item.subTitle ?: ""
            // Null and empty subtitles hide the view so the row reserves no space for it, but a
            // subtitle of only spaces is still shown.
            holder.subtitle.visibility =
                if (!item.subTitle.isNullOrEmpty()) View.VISIBLE else View.GONE

            // People rows load a photo with an initials placeholder, Group rows get a fixed icon,
            // and any other itemType leaves the photo view untouched.
            if (item.itemType == People.ID_PEOPLE) {

                val photo = item.photo
                val photoView = (holder as ReportShareAccessAdapter.ItemViewHolder).photo
                // A title with no space has no second word, so the first name is left empty. The first
                // word is used as the last name and the second as the first name, so "Smith John"
                // gives initials from "John" and "Smith".
                val firstName = item.title.split(" ").getOrElse(1) { "" }
                // split always returns at least one element, so index 0 never throws; an empty
                // title gives an empty last name.
                val lastName = item.title.split(" ")[0]
                val placeholder = Utils.getPlaceholderDrawableByInitialLetters(
                    firstName,
                    lastName,
                    -1,
                    ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
                )
                // Corner radius 120 with zero margin, handed to the image loader so the loaded
                // photo is drawn with rounded corners.
                val transformation = RoundedCornersTransformation(
                    120,
                    0
                )
                Utils.loadImageWithCaching(
                    photo,
                    photoView,
                    placeholder,
                    transformation
                )

            } else if (item.itemType == Group.ID_GROUP)
                (holder as ItemViewHolder).photo.setImageResource(R.drawable.ic_group_icon)


        }

    }

    override fun getItemViewType(position: Int): Int {
        // The returned listType becomes the viewType that onCreateViewHolder receives, so rows
        // with the same listType share recycled holders.
        return this.contactSearchResultList[position].listType
    }

    override fun getItemCount(): Int {
        return this.contactSearchResultList.size
    }

    open class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Both row layouts must contain search_result_title, because the !! fails on a missing
         * view as soon as the holder is built.
         */
        var title: TextView = itemView.findViewById(R.id.search_result_title)!!

    }

    class ViewHolder(view: View) : DefaultViewHolder(view)

    /**
     * Only owner rows carry the listener, and it is nullable, so the click handler skips the
     * callback when none is set.
     */
    class ItemViewHolder(
        itemView: View,
        var onDeleteOwnerListener: OnDeleteOwnerListener?
    ) : DefaultViewHolder(itemView) {

        var photo: ImageView = itemView.findViewById(R.id.photo)!!
        var subtitle: TextView = itemView.findViewById(R.id.search_result_subtitle)!!
        var deleteContainer: ViewGroup = itemView.findViewById(R.id.deleteClickable)!!
        var swipeLayout: SwipeRevealLayout = itemView.findViewById(R.id.swipe_layout)!!

        init {
            // The panel closes with animation before the position is reported, and adapterPosition
            // can be -1 once the row is gone, so the receiver must check the index.
            deleteContainer.setOnClickListener {
                swipeLayout.close(true)
                onDeleteOwnerListener?.onDelete(adapterPosition)
            }
        }
    }

    /**
     * Receives the adapter position of the owner row whose delete area was tapped.
     */
    interface OnDeleteOwnerListener {
        fun onDelete(position: Int)
    }
}
