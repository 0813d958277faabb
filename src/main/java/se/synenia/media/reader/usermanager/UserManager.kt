package se.synenia.media.reader.usermanager

import se.synenia.domain.model.User
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.event.UserInfoUpdatedEvent
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * The signed-in user: the access token and the user's details, kept in [Preferences]. The details
 * event is sticky, so a screen stopped meanwhile (Settings, while the browser signs in) sees it on start.
 */
object UserManager {
    fun isLoggedIn(): Boolean = Preferences.getPrenlyToken().isNotEmpty()

    fun getUser(): User = Preferences.getUser()

    /**
     * Signs in with an access token and loads the user (blocking). The favourites kept for the user
     * are offered for transfer next.
     */
    fun login(accessToken: String): DataResult<User> {
        Preferences.setPrenlyToken(accessToken)
        EventBus.getDefault().post(UserTokenUpdatedEvent())
        val user = RepositoryFactory.obtainRepo().getUser()
        if (user.indicatesSuccess()) {
            Preferences.setUser(user.data)
            Preferences.setShowTransferFavorites(true)
            EventBus.getDefault().postSticky(UserInfoUpdatedEvent())
        }
        return user
    }

    /** Forgets the user here, after the server has signed them out; the events tell the screens. */
    fun logoutRemotely(postEvents: Boolean) {
        Preferences.setPrenlyToken("")
        Preferences.setUser(null)
        if (postEvents) {
            EventBus.getDefault().post(UserTokenUpdatedEvent())
            EventBus.getDefault().postSticky(UserInfoUpdatedEvent())
        }
    }
}
