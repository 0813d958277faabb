package se.synenia.media.reader.job;

import android.content.Context;
import android.content.Intent;

import se.synenia.domain.model.net.DataResult;
import se.synenia.media.reader.thread.Dispatch;
import se.synenia.media.reader.utils.ParametrizedRunnable;
import se.synenia.media.reader.utils.RepositoryFactory;
import unnamed.Logger;

/**
 * Asks the server for an article's share URL and offers it to the system's share sheet. On the main
 * thread, onShared then runs with the URL, or onError runs when there is none.
 */
public class ShareArticleJob implements Runnable {
    private final Context context;
    private final String issueId;
    private final int articleId;
    private final Runnable onError;
    private final ParametrizedRunnable<String> onShared;

    public ShareArticleJob(Context context, String issueId, int articleId, Runnable onError,
                           ParametrizedRunnable<String> onShared) {
        this.context = context;
        this.issueId = issueId;
        this.articleId = articleId;
        this.onError = onError;
        this.onShared = onShared;
    }

    @Override
    public void run() {
        DataResult<String> url = RepositoryFactory.INSTANCE.obtainRepo().getShareUrl(issueId, articleId);
        if (!url.indicatesSuccess()) {
            Logger.INSTANCE.error(url.error, "No share URL");
            Dispatch.async.main(onError);
            return;
        }
        Dispatch.async.main(() -> {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url.data);
            context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onShared.setArgs(url.data);
            onShared.run();
        });
    }
}
