/*
 * Activates a promo code by delegating to the promo code repository of the account that was
 * current when the interactor was created.
 */
package ru.wellalix.ceoboard.interactors

import io.reactivex.Single
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.data.repositories.PromoCodeRepository

class PromoCodeInteractor {

    private val promoCodeRepository: PromoCodeRepository

    init {
        // Reads the repository once here, so later account switches are not reflected.
        MyApp.getApp().run {
            this.accountManager.currentAccount.run {
                this@PromoCodeInteractor.promoCodeRepository = this.promoCodeRepository
            }
        }
    }

    fun activatePromoCode(promoCode: String): Single<Boolean> =
            promoCodeRepository.activatePromoCode(promoCode)

}
