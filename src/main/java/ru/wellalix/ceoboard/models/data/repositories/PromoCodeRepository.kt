/*
 * Activates a promo code for a user on the server and stores the period end it returns on the
 * user, saving it through UserRepository. That end time then drives formatting and the active
 * check. A server failure becomes PromoCodeActivationException, and the purchase status is
 * refreshed only after a successful save.
 */
package ru.wellalix.ceoboard.models.data.repositories

import io.reactivex.Single
import retrofit2.converter.jackson.JacksonConverterFactory
import ru.wellalix.ceoboard.MyApp
import ru.wellalix.ceoboard.models.accounts.UserRepository
import ru.wellalix.ceoboard.models.entity.User
import ru.wellalix.ceoboard.models.retrofit_service.Querys
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PromoCodeRepository(var user: User?) {

    private val userRepository = UserRepository(MyApp.getApp().applicationContext)

    fun activatePromoCode(promoCode: String): Single<Boolean> {
        // Requires a non-null user when this is called, before any Single is returned.
        return Querys.createApi(user!!.password, user!!.address, JacksonConverterFactory.create())
                .activatePromoCode(promoCode)
                .flatMap { if (!it.isSuccess) Single.error<Boolean>(PromoCodeActivationException(it.getError())) else setPromoCodeEndPeriodDate(it.promoEndDate) }
                .doOnSuccess { PurchaseRepository.updatePurchaseStatus() }
    }

    private fun setPromoCodeEndPeriodDate(endPeriodDate: Long): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            user!!.promoCodeEndPeriodDate = endPeriodDate
            userRepository.saveUserData(user)
            emitter.onSuccess(true)
        }
    }

    fun getPromoCodeEndPeriodDate(): Long {
        // A missing user reads as 0, which isPromoCodeActive treats as not active.
        return user?.promoCodeEndPeriodDate ?: 0
    }

    fun getPromoCodeEndPeriodDateFormatted(format: String): String {
        // Treats the end as epoch milliseconds, matching the comparison in isPromoCodeActive.
        return SimpleDateFormat(format, Locale.ENGLISH).format(Date(getPromoCodeEndPeriodDate()))
    }

    fun isPromoCodeActive(): Single<Boolean> {
        return Single.create<Boolean> { emitter ->
            emitter.onSuccess(System.currentTimeMillis() < getPromoCodeEndPeriodDate())
        }
    }

    class PromoCodeActivationException(errorMessage: String?): IOException(errorMessage)

}
