package se.synenia.media.reader.event

/** The signed-in user's details changed (signed in, loaded or signed out). */
class UserInfoUpdatedEvent
