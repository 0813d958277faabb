package se.synenia.media.reader.event

/** Push messages were switched on or off; a silent change does not move the settings switch. */
class NotificationStatusChangedEvent(val isActivated: Boolean, val isSilent: Boolean = false)
