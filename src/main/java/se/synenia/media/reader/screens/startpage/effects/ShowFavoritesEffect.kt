package se.synenia.media.reader.screens.startpage.effects

import se.synenia.domain.model.Title

/** The signed-in user has favourite titles kept on the server that are not favourites here yet. */
data class ShowFavoritesEffect(val titles: List<Title>)
