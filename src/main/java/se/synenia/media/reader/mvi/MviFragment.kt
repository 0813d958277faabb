package se.synenia.media.reader.mvi

import androidx.fragment.app.Fragment
import com.uber.autodispose.ScopeProvider
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

/** A fragment that draws its view model's state and acts on its side effects. */
abstract class MviFragment<S, SE> : Fragment() {
    val scope: ScopeProvider = AndroidLifecycleScopeProvider.from(this)

    abstract fun render(state: S)

    abstract fun handleSideEffect(sideEffect: SE)
}
