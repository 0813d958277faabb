package se.synenia.media.reader.fragment;

import androidx.fragment.app.Fragment;

import autodispose2.ScopeProvider;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;
import se.synenia.media.reader.thread.EventBus;

/**
 * A fragment that receives the app's events while it is started; its subscriptions end with its
 * lifecycle through {@link #scope}.
 */
public class BaseFragment extends Fragment {
    public final ScopeProvider scope = AndroidLifecycleScopeProvider.from(this);

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
