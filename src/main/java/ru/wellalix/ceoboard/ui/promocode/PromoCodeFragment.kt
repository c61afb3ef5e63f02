/*
 * Shows a promo-code entry screen whose input comes from typing or a QR scan, and forwards every
 * user action to a PromoCodePresenter, which calls back through the PromoCodeView methods here.
 * The presenter is created once in onCreate and survives configuration changes because the
 * fragment is retained. It is attached in onViewCreated, detached in onDestroyView and released in
 * onDestroy, in that order. The presenter chooses the screen state, and each state method sets the
 * enabled flags and visibility of the same five views.
 */
package ru.wellalix.ceoboard.ui.promocode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import ru.wellalix.ceoboard.R
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment
import ru.wellalix.ceoboard.ui.authorization.barcode.BarcodeScanActivity

class PromoCodeFragment : BaseFragment(), PromoCodeView {
    private lateinit var promoCodePresenter: PromoCodePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained instance skips onCreate on rotation, so the same presenter and its running
        // activation request outlive the recreated view.
        retainInstance = true
        promoCodePresenter = PromoCodePresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_enter_promo_code, container, false)
        // Hides the host activity's own progress bar, because this screen shows progress with
        // activationProgressBar.
        activity?.findViewById<View>(R.id.progress_bar_activity)?.visibility = View.GONE
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.qrCodeBtn)!!.setOnClickListener {
            promoCodePresenter.scanQrCodeCLicked()
        }
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.setOnClickListener {
            // The field text is passed as is, without trimming, so the presenter's empty check
            // catches only a truly empty field.
            promoCodePresenter.activatePromoCode(requireView().findViewById<EditText>(R.id.promoCodeEt)!!.text.toString())
        }
        // Attaching last makes the presenter replay its latest state and error message onto the
        // new view, so a recreated screen shows what it showed before.
        promoCodePresenter.setView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching stops view updates but leaves any activation request running, and its result
        // is shown on the next attach.
        promoCodePresenter.setView(null)
    }

    override fun onResume() {
        super.onResume()
        activity?.setTitle(getString(R.string.promo_code_title))
    }

    override fun startQrScan() {
        val intent = Intent(activity, BarcodeScanActivity::class.java)
        intent.putExtra("is_qr_raw_reader_key", true)
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled scan or another request code is ignored, and the field keeps its text.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            promoCodePresenter.qrCodeScanned(data?.getStringExtra("qr_raw"))
        }
    }

    override fun updateQrCode(qrCode: String) {
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.setText(qrCode)
    }

    override fun setPromoEmptyError() {
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.error =
            getString(R.string.promo_code_empty_message)
    }

    override fun updateErrorMessage(errorMessage: String) {
        requireView().findViewById<TextView>(R.id.errorMessageTv)!!.text = errorMessage
    }

    override fun setLoading() {
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.isEnabled = false
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.isEnabled = false
        requireView().findViewById<ImageView>(R.id.qrCodeBtn)!!.isEnabled = false
        requireView().findViewById<TextView>(R.id.errorMessageTv)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.activationProgressBar)!!.visibility = View.VISIBLE
    }

    override fun setNormalState() {
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.isEnabled = true
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.isEnabled = true
        requireView().findViewById<ImageView>(R.id.qrCodeBtn)!!.isEnabled = true
        requireView().findViewById<TextView>(R.id.errorMessageTv)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.activationProgressBar)!!.visibility = View.GONE
    }

    /**
     * The error text shown here was set earlier by updateErrorMessage, because the presenter
     * publishes the message before it switches to the error state.
     */
    override fun setErrorState() {
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.isEnabled = true
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.isEnabled = true
        requireView().findViewById<ImageView>(R.id.qrCodeBtn)!!.isEnabled = true
        requireView().findViewById<TextView>(R.id.errorMessageTv)!!.visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.activationProgressBar)!!.visibility = View.GONE
    }

    /**
     * The activate button is also hidden, and setNormalState does not show it again, so after
     * activation only the success message remains visible.
     */
    override fun setActivatedState() {
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.isEnabled = false
        requireView().findViewById<EditText>(R.id.promoCodeEt)!!.isEnabled = false
        requireView().findViewById<ImageView>(R.id.qrCodeBtn)!!.isEnabled = false
        requireView().findViewById<Button>(R.id.activatePromoBtn)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.errorMessageTv)!!.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.activationProgressBar)!!.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.activationSuccessfulMessage)!!.visibility =
            View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released only on final destruction, which cancels an activation request that is still
        // running.
        promoCodePresenter.freeResources()
    }
}
