/*
 * Screen operations the promo-code presenter calls: start a QR scan, fill in the code, show errors
 * and switch states.
 */
package ru.wellalix.ceoboard.ui.promocode

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter

interface PromoCodeView : BasePresenter.BaseView {
    fun startQrScan()
    fun updateQrCode(qrCode: String)
    fun setPromoEmptyError()
    fun setErrorState()
    fun updateErrorMessage(errorMessage: String)
    fun setLoading()
    fun setNormalState()
    fun setActivatedState()
}
