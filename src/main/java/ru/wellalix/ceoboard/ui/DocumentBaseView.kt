/*
 * Callbacks a screen implements to open the document base or a report, show an error, and toggle
 * its button.
 */
package ru.wellalix.ceoboard.ui

import android.os.Bundle
import ru.wellalix.ceoboard.models.entity.Report

interface DocumentBaseView {

    fun openBaseDocument(classType: Class<*>, arguments: Bundle?)

    fun openBaseDocumentError()

    fun openReport(report: Report)

    fun enableButtonDocumentBase(enable: Boolean)

}
