/*
 * Fills a fixed row of frequently used contacts. addContacts clears the container and inflates one
 * item per slot, up to maxContactsToShow. Real contacts get their index as tag and the stored
 * click listener, and empty slots get invisible items. setClickListener must be called before
 * addContacts, because the listener is read while each item is built.
 */
package ru.wellalix.ceoboard.ui.peoples

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.models.entity.People
import ru.wellalix.ceoboard.models.utils.Utils

class FrequentlyUsedContactsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val llContainer: LinearLayout
    private var onClickListener: View.OnClickListener? = null

    init {
        // Throws if the item layout has no fucContainer view.
        llContainer = itemView.findViewById(R.id.fucContainer)!!
    }

    fun addContacts(contactsList: List<People>, maxContactsToShow: Long) {
        llContainer.removeAllViews()
        // Missing contacts are filled with invisible placeholders to keep the row layout
        for (index in 0 until maxContactsToShow) {
            // With 3 contacts and maxContactsToShow 5, slots 0 to 2 show contacts and slots 3 and
            // 4 get placeholders.
            if (contactsList.size > index) {
                addContact(contactsList[index.toInt()], index.toInt())
            } else {
                // The position does not matter here, since placeholders get no tag or listener.
                addContact(null, 0)
            }
        }
    }

    fun setClickListener(onClickListener: View.OnClickListener) {
        this.onClickListener = onClickListener
    }

    private fun addContact(contact: People?, position: Int) {
        val context = itemView.context
        val fucItem = LayoutInflater.from(context.applicationContext).inflate(R.layout.item_frequently_used_contact, null, false)
        if (contact == null) {
            // INVISIBLE keeps the item's space in the row, unlike GONE.
            fucItem.visibility = View.INVISIBLE
            llContainer.addView(fucItem)
        } else {
            // The tag is the contact's index in contactsList, so a shared listener can tell which
            // contact was clicked.
            fucItem.tag = position
            fucItem.setOnClickListener(onClickListener)
            val photo = contact.photo
            val image = fucItem.findViewById<ImageView>(R.id.fucImage)
            Utils.loadImageWithCaching(
                    photo,
                    image,
                    Utils.getPlaceholderDrawableByInitialLetters(contact, -1, ContextCompat.getColor(itemView.context, R.color.colorPrimary)),
                    RoundedCornersTransformation(120, 0)
            )

            val name = fucItem.findViewById<TextView>(R.id.fucName)!!
            name.text = contact.firstLastName
            llContainer.addView(fucItem)
        }
    }
}
