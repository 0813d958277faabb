/*
 * Stores a no-internet cause and tab bar tint color in title page state through one Orbit reduce,
 * keeping all other fields.
 */
package se.synenia.media.reader.screens.titlepage

import org.orbitmvi.orbit.syntax.Syntax

import se.synenia.media.reader.event.net.NoInternetCause

internal suspend fun Syntax<TitlePageState, TitlePageSideEffect>.updateErrorState(
   error: NoInternetCause,
   tabBarTintColor: Int
) {

   reduce {
      state.copy(error = error, tabBarTintColor = tabBarTintColor)
   }
}
