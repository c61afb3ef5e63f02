/*
 * Turns the sign-in reply into a User. Jackson fills id, name and email, while the constructor
 * inspects the raw subscription_data value itself and converts it to SubscriptionData only when it
 * is not a string.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.ObjectMapper
import ru.wellalix.ceoboard.models.entity.ErrorCEO
import ru.wellalix.ceoboard.models.entity.User
import java.util.concurrent.TimeUnit

@JsonIgnoreProperties(ignoreUnknown = true)
class SignInResponse @JsonCreator constructor(
    @JsonProperty("subscription_data") subscriptionData: Any?
) {
    private var error: ErrorCEO? = null

    @JsonProperty("id")
    private var id: String = ""

    @JsonProperty("name")
    private var name: String = ""

    @JsonProperty("email")
    private var email: String = ""

    @JsonProperty("subscription_data")
    private var subscriptionData: SubscriptionData? = null

    fun getError(): String? = error?.description

    init {
        // A string or null subscription_data leaves subscriptionData null, so the user's promo end
        // date falls back to 0.
        if (subscriptionData != null && subscriptionData !is String) {
            this.subscriptionData = ObjectMapper().convertValue(subscriptionData, SubscriptionData::class.java)
        }
    }

    /**
     * Builds a new User on every read; email becomes the login, and expires, which is in seconds,
     * becomes milliseconds.
     */
    val user: User
        get() {
            val user = User()
            user.id = id
            user.name = name
            user.login = email
            user.promoCodeEndPeriodDate =
                TimeUnit.SECONDS.toMillis(subscriptionData?.expires ?: 0L)
            return user
        }

    override fun toString(): String {
        return "SignInResponse(id=$id, error=$error)"
    }

    class SubscriptionData {
        var expires: Long = 0L
        var type: String = ""
    }
}
