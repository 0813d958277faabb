package se.synenia.media.reader.event

/** The access token changed: the user signed in or out. */
class UserTokenUpdatedEvent
