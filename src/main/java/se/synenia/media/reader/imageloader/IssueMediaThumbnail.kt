package se.synenia.media.reader.imageloader

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media

/** A media file of an issue as an image to load; equal values name the same image. */
data class IssueMediaThumbnail(val issueIdentifier: IssueIdentifier, val media: Media)
