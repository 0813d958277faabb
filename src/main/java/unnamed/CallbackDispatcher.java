/*
 * Lets one object serve as many different callback interfaces. It stores a target and an integer
 * kind, and each interface method casts the target to the type it expects and passes the argument
 * to a static method of that type. Only accept and transform read kind. Every other method ignores
 * it, so the target must match the cast of whichever interface method is called, or a
 * ClassCastException follows. Both fields are final and are set once in the constructor.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Spanned;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;
import java.util.concurrent.Callable;

import se.synenia.domain.model.HttpError;
import se.synenia.domain.model.Issue;
import se.synenia.domain.model.IssueIdentifier;
import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.activity.ArticleReaderActivity;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.media.reader.dialog.LoginModalDialog;
import se.synenia.media.reader.dialog.ReaderSettingsDialog;
import se.synenia.media.reader.issuemanager.PrenlyIssueManager;
import se.synenia.media.reader.job.FetchCompleteIssueJob;
import se.synenia.media.reader.job.SuccessStrategy;
import se.synenia.media.reader.model.articlereader.DocumentFragment;
import se.synenia.media.reader.model.articlereader.OnTextViewCallback;
import se.synenia.media.reader.screens.adapter.PublicationPreviewAdapter;
import se.synenia.media.reader.screens.adapter.items.RemovableItem;
import se.synenia.media.reader.screens.adapter.viewholder.listeners.ItemClickListener;
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity;
import se.synenia.media.reader.screens.startpage.StartPageViewModel;
import se.synenia.media.reader.screens.usertitlepicker.UserTitlePickerDialog;
import se.synenia.media.reader.titlemanager.TitleManagerImpl;
import se.synenia.media.reader.utils.OneArgFunction;
import se.synenia.media.reader.widget.ReaderTextView;

public final class CallbackDispatcher
        implements Callback, Consumer, LogEventStore.Listener, Observer,
        BottomNavigationView.b, OneArgFunction, Action, SuccessStrategy,
        OnTextViewCallback, ItemClickListener {

    // Selects which target callback this instance forwards to
    public final int kind;
    /**
     * Each method casts this to its own expected type: an activity, a dialog, a Callable, a List,
     * an Issue, a String or a LogEventStore.
     */
    public final Object target;

    /**
     * Nothing is checked here, so a target that does not fit its kind fails only when a callback
     * fires.
     */
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object object) {
        // Kinds 0 to 5 each pick one target type. For example, kind 3 casts the target to
        // ReplicaOverviewActivity and the object to a List.
        switch (kind) {
            case 0:
                ArticleReaderActivity.selectArticle((ArticleReaderActivity) target, (Integer) object);
                break;
            case 1:
                StartPageActivity.runOpenPublication((StartPageActivity) target, (IssueIdentifier) object);
                break;
            case 2:
                ReaderSettingsDialog.onSettingsState((ReaderSettingsDialog) target, (SettingsModel.State) object);
                break;
            case 3:
                ReplicaOverviewActivity.onItemsLoaded((ReplicaOverviewActivity) target, (List) object);
                break;
            case 4:
                StartPageViewModel.onPageLoadTitlePicker((StartPageViewModel) target, (Boolean) object);
                break;
            case 5:
                UserTitlePickerDialog.onTitlesLoaded((UserTitlePickerDialog) target, (List) object);
                break;
            default:
                // Catches every kind outside 0 to 5, including negative values, so a kind such as
                // 7 ends up in the title manager.
                TitleManagerImpl.onTitlesResult((TitleManagerImpl) target, (DataResult) object);
                break;
        }
    }

    @Override
    public void apply(Object result) {
        // Ignores kind, so the result must be an HttpError for the cast to succeed.
        LoginModalDialog.onLoginError((LoginModalDialog) target, (HttpError) result);
    }

    @Override
    public void onIssueFetched(IssueResult issueResult) {
        // The target is passed as a plain Callable rather than as a manager instance.
        PrenlyIssueManager.deliverIssue((Callable) target, issueResult);
    }

    /**
     * Casts the target to HolderWrapper and hands the saved bundle to its delegate.
     */
    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        ((HolderWrapper) target).delegate.restoreState(savedInstanceState);
    }

    @Override
    public void invoke(Object issueResult) {
        // Here the target is the Issue itself, and the fetched result is passed on untyped.
        FetchCompleteIssueJob.onFetchSuccess((Issue) target, issueResult);
    }

    @Override
    public void onClick(Object item) {
        PublicationPreviewAdapter.onRemovableItemClick((PublicationPreviewAdapter) target, (RemovableItem) item);
    }

    @Override
    public void onTextView(int changeId, Spanned spanned, ReaderTextView readerTextView) {
        // The target is a List, passed with the change id, text and view exactly as received.
        DocumentFragment.handleTextView((List) target, changeId, spanned, readerTextView);
    }

    @Override
    public Object transform(Object object) {
        // Kind 0 treats the target as a String to write, and any other kind treats it as a
        // LogEventStore.
        switch (kind) {
            // Writes the target string into the writer argument and returns no value.
            case 0:
                ((Writer2) object).write((String) target);
                return null;
            default: {
                LogEventStore store = (LogEventStore) target;
                SQLiteDatabase database = (SQLiteDatabase) object;
                database.compileStatement("DELETE FROM log_event_dropped").execute();
                // Records the store's current clock reading as last_metrics_upload_ms, appending
                // the number straight into the SQL text. This runs only after every dropped-event
                // row has been deleted.
                database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms="
                        + store.clock.getTime()).execute();
                // Both branches return null, so callers get only side effects from transform.
                return null;
            }
        }
    }
}
