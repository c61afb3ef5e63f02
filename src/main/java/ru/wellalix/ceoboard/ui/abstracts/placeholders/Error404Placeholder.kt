/*
 * Replaces everything in the container with the 404 placeholder and wires its retry button to the
 * given listener.
 */
package ru.wellalix.ceoboard.ui.abstracts.placeholders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.wellalix.ceoboard.R

fun inflate(context: Context, container: ViewGroup, listener: View.OnClickListener) {
    val inflater = LayoutInflater.from(context)
    container.removeAllViews()
    inflater.inflate(R.layout.placeholder_404_error, container, true).findViewById<View>(R.id.retryButton)!!.setOnClickListener(listener)
}
