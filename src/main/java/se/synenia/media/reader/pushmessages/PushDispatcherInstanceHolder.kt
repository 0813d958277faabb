package se.synenia.media.reader.pushmessages

import se.synenia.media.reader.event.NotificationStatusChangedEvent
import se.synenia.media.reader.net.ApiRepository
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.Preferences

class PushDispatcherInstanceHolder {
    companion object {
        fun pushMessagesDispatcher(repository: ApiRepository): PushMessagesDispatcher = PushMessagesDispatcher(repository)
    }
}

/**
 * Registers this device for push messages with the app's server, under the device's push token
 * (a stand-in token: no push service is here), and keeps the state in [Preferences].
 */
class PushMessagesDispatcher(private val repository: ApiRepository) {
    fun registerForPushMessages() = change(true)

    fun unRegisterForPushMessages() = change(false)

    private fun change(activate: Boolean) = ApiRequestHandler.postRequest {
        val result = if (activate) repository.registerPush(Preferences.getFirebaseInstanceId()) else repository.unregisterPush()
        if (result.indicatesSuccess()) {
            Preferences.setNotificationsActivated(activate)
        }
        EventBus.getDefault().post(NotificationStatusChangedEvent(Preferences.notificationsActivated()))
    }
}
