/*
 * Runs one of two posted actions chosen by kind. Kind 0 passes target to
 * TitlePageViewModel$handleIssueAccessDenied$3.invokeCallback; any other kind passes it to
 * TitlePageFragment.runPosted.
 */
package se.synenia.media.reader.screens.titlepage;

import unnamed.NoArgFunction;

public final class TitlePageRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TitlePageRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TitlePageViewModel$handleIssueAccessDenied$3.invokeCallback((NoArgFunction) target);
                return;
            // The cast fails at run time if target is not a TitlePageFragment.
            default:
                TitlePageFragment.runPosted((TitlePageFragment) target);
        }
    }
}
