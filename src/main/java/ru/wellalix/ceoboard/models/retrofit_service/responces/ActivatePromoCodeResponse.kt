/*
 * Maps the promo-code activation reply, which Jackson builds through the annotated constructor,
 * into a start time in milliseconds and a whole number of months. promoEndDate adds those months
 * to the start time to get the expiry, and unknown JSON fields are ignored.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import ru.wellalix.ceoboard.models.entity.ErrorCEO
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@JsonIgnoreProperties(ignoreUnknown = true)
class ActivatePromoCodeResponse @JsonCreator constructor(
    @JsonProperty("date") activationDate: Long?,
    @JsonProperty("period") period: String?
) {
    private var activationDate: Long = 0L
    private var period: Int = 0
    private var error: ErrorCEO? = null

    companion object {
        private val MONTH_DELIMITER = "m"
    }

    init {
        this.activationDate = activationDate ?: 0L
        // The server sends the date in seconds, so it is converted to milliseconds; a missing date
        // becomes 0, the epoch.
        this.activationDate = TimeUnit.SECONDS.toMillis(activationDate ?: 0L)
        // Keeps the digits before "m": "3m" gives 3, "12" with no delimiter gives 12, and null or
        // non-numeric text gives 0.
        this.period = period?.substringBefore(MONTH_DELIMITER)?.toIntOrNull() ?: 0
    }

    val promoEndDate: Long
        get() {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = activationDate
            // Calendar month arithmetic in UTC clamps the day, so 31 January plus one month ends
            // on the last day of February.
            calendar.add(Calendar.MONTH, period)
            return calendar.timeInMillis
        }

    val isSuccess: Boolean
        get() = error == null

    fun getError(): String? = error?.description

    override fun toString(): String {
        return "ActivatePromoCodeResponse(period=$period, error=$error)"
    }
}
