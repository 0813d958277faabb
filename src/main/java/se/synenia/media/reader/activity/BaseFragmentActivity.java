package se.synenia.media.reader.activity;

import androidx.appcompat.app.AppCompatActivity;

import se.synenia.media.reader.thread.EventBus;

/**
 * An activity that receives the app's events while it is started, sticky ones included.
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
