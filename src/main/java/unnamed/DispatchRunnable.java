/*
 * Runs one deferred action chosen by an integer code, so a single Runnable class can carry many
 * small callbacks. The constructor stores a receiver, a payload and the code. run switches on the
 * code, casts the receiver and payload to the types that case expects and makes one call. Codes 0
 * to 12 each pick a case, and every other value, negative ones included, falls to the
 * text-to-speech toast. The largest case fans a consent event out to each registered listener by
 * its runtime type, then drops initialization listeners once a ready or error event has been
 * delivered.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Typeface;

import io.didomi.sdk.events.ConsentChangedEvent;
import io.didomi.sdk.events.ErrorEvent;
import io.didomi.sdk.events.Event;
import io.didomi.sdk.events.HideNoticeEvent;
import io.didomi.sdk.events.HidePreferencesEvent;
import io.didomi.sdk.events.InitializationEventListener;
import io.didomi.sdk.events.LanguageUpdateFailedEvent;
import io.didomi.sdk.events.LanguageUpdatedEvent;
import io.didomi.sdk.events.NoticeClickAgreeEvent;
import io.didomi.sdk.events.NoticeClickDisagreeEvent;
import io.didomi.sdk.events.NoticeClickMoreInfoEvent;
import io.didomi.sdk.events.NoticeClickPrivacyPolicyEvent;
import io.didomi.sdk.events.NoticeClickViewVendorsEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickAgreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickCategoryAgreeEvent;
import io.didomi.sdk.events.PreferencesClickCategoryDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickDisagreeToAllVendorsEvent;
import io.didomi.sdk.events.PreferencesClickPurposeAgreeEvent;
import io.didomi.sdk.events.PreferencesClickPurposeDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickResetAllPurposesEvent;
import io.didomi.sdk.events.PreferencesClickSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickVendorAgreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorDisagreeEvent;
import io.didomi.sdk.events.PreferencesClickVendorSaveChoicesEvent;
import io.didomi.sdk.events.PreferencesClickViewPurposesEvent;
import io.didomi.sdk.events.PreferencesClickViewVendorsEvent;
import io.didomi.sdk.events.ReadyEvent;
import io.didomi.sdk.events.ShowNoticeEvent;
import io.didomi.sdk.events.ShowPreferencesEvent;
import io.didomi.sdk.events.SyncDoneEvent;
import io.didomi.sdk.events.SyncErrorEvent;
import io.didomi.sdk.functionalinterfaces.DidomiEventListener;

import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import se.synenia.domain.model.TitleGroup;
import se.synenia.media.reader.job.FetchIssueMetaJob;
import se.synenia.media.reader.job.FetchTitleGroupsJob;
import se.synenia.media.reader.job.FetchTitlesJob;
import se.synenia.media.reader.pushmessages.PrenlyPushMessagesProvider;
import se.synenia.media.reader.reader.CharacterPointer;
import se.synenia.media.reader.reader.Reader;
import se.synenia.media.reader.screens.adapter.viewholder.ArticleViewHolder;
import se.synenia.media.reader.screens.settings.SettingsFragment;
import se.synenia.media.reader.widget.startpage.TitleGroupStartPageComponent;
import se.synenia.tts.TtsService;
import se.synenia.tts.TtsToast;

// One runnable shared by several call sites; the type selects which action runs.
public final class DispatchRunnable implements Runnable {
    /**
     * Values 0 to 12 select a case in run, and any other value runs the default case. The code and
     * the objects passed with it must agree, or the casts in that case throw ClassCastException.
     */
    public final int type;
    /**
     * Receiver of the call; each case casts it to its own expected type.
     */
    public final Object target;
    /**
     * Payload for the call; case 1 never reads it, so any value works there.
     */
    public final Object argument;

    /**
     * Parameters arrive as target, argument, type, an order that differs from the order of the
     * fields.
     */
    public DispatchRunnable(Object target, Object argument, int type) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Only case 4 can set this. It becomes true for a ready or error event, and because the
        // event is the same on every pass, it holds the same value for each listener.
        boolean initializationEvent = false;
        switch (this.type) {
            case 0:
                FontResources.FontLoadCallback fontCallback = (FontResources.FontLoadCallback) this.target;
                Typeface typeface = (Typeface) this.argument;
                // The Typeface is passed on exactly as it was stored, with no check here.
                fontCallback.onFontLoaded(typeface);
                return;
            case 1:
                CallbackHolder callbackHolder = (CallbackHolder) this.target;
                // The listener field is read when run executes, not when the runnable was built,
                // so a listener set in between is the one called.
                ResultListeners.Listener resultListener = callbackHolder.listener;
                resultListener.onResult();
                return;
            case 2:
                IntentHandler intentHandler = (IntentHandler) this.target;
                Intent intent = (Intent) this.argument;
                intentHandler.handleIntent(intent);
                return;
            case 3:
                ResultLoader loader = (ResultLoader) this.target;
                ResultCallback resultCallback = (ResultCallback) this.argument;
                try {
                    // load runs on whichever thread runs this runnable, not on the thread that
                    // created it.
                    Object body = loader.load();
                    resultCallback.onSuccess(body);
                    return;
                } catch (Exception e) {
                    resultCallback.onFailure(e);
                    return;
                }
            case 4:
                ConsentEventDispatcher dispatcher = (ConsentEventDispatcher) this.target;
                // Any Event subtype can be sent, including one with no matching branch below; such
                // an event reaches no callback but still passes through the removal checks.
                Event event = (Event) this.argument;
                // Iterate over a copy, since initialization listeners are removed while dispatching.
                for (DidomiEventListener didomiEventListener : CollectionsKt.toList(dispatcher.listeners)) {
                    // The chain stops at the first matching class, so each listener gets at most
                    // one callback per event.
                    if (event instanceof ConsentChangedEvent) {
                        didomiEventListener.consentChanged((ConsentChangedEvent) event);
                    } else if (event instanceof HideNoticeEvent) {
                        didomiEventListener.hideNotice((HideNoticeEvent) event);
                    } else if (event instanceof ReadyEvent) {
                        didomiEventListener.ready((ReadyEvent) event);
                    } else if (event instanceof ShowNoticeEvent) {
                        didomiEventListener.showNotice((ShowNoticeEvent) event);
                    } else if (event instanceof HidePreferencesEvent) {
                        didomiEventListener.hidePreferences((HidePreferencesEvent) event);
                    } else if (event instanceof ShowPreferencesEvent) {
                        didomiEventListener.showPreferences((ShowPreferencesEvent) event);
                    } else if (event instanceof NoticeClickAgreeEvent) {
                        didomiEventListener.noticeClickAgree((NoticeClickAgreeEvent) event);
                    } else if (event instanceof NoticeClickDisagreeEvent) {
                        didomiEventListener.noticeClickDisagree((NoticeClickDisagreeEvent) event);
                    } else if (event instanceof NoticeClickViewVendorsEvent) {
                        didomiEventListener.noticeClickViewVendors((NoticeClickViewVendorsEvent) event);
                    } else if (event instanceof NoticeClickMoreInfoEvent) {
                        didomiEventListener.noticeClickMoreInfo((NoticeClickMoreInfoEvent) event);
                    } else if (event instanceof NoticeClickPrivacyPolicyEvent) {
                        didomiEventListener.noticeClickPrivacyPolicy((NoticeClickPrivacyPolicyEvent) event);
                    } else if (event instanceof PreferencesClickAgreeToAllEvent) {
                        didomiEventListener.preferencesClickAgreeToAll((PreferencesClickAgreeToAllEvent) event);
                    } else if (event instanceof PreferencesClickDisagreeToAllEvent) {
                        didomiEventListener.preferencesClickDisagreeToAll((PreferencesClickDisagreeToAllEvent) event);
                    } else if (event instanceof PreferencesClickPurposeAgreeEvent) {
                        didomiEventListener.preferencesClickPurposeAgree((PreferencesClickPurposeAgreeEvent) event);
                    } else if (event instanceof PreferencesClickPurposeDisagreeEvent) {
                        didomiEventListener.preferencesClickPurposeDisagree((PreferencesClickPurposeDisagreeEvent) event);
                    } else if (event instanceof PreferencesClickCategoryAgreeEvent) {
                        didomiEventListener.preferencesClickCategoryAgree((PreferencesClickCategoryAgreeEvent) event);
                    } else if (event instanceof PreferencesClickCategoryDisagreeEvent) {
                        didomiEventListener.preferencesClickCategoryDisagree((PreferencesClickCategoryDisagreeEvent) event);
                    } else if (event instanceof PreferencesClickViewVendorsEvent) {
                        didomiEventListener.preferencesClickViewVendors((PreferencesClickViewVendorsEvent) event);
                    } else if (event instanceof PreferencesClickViewPurposesEvent) {
                        didomiEventListener.preferencesClickViewPurposes((PreferencesClickViewPurposesEvent) event);
                    } else if (event instanceof PreferencesClickSaveChoicesEvent) {
                        didomiEventListener.preferencesClickSaveChoices((PreferencesClickSaveChoicesEvent) event);
                    } else if (event instanceof PreferencesClickVendorAgreeEvent) {
                        didomiEventListener.preferencesClickVendorAgree((PreferencesClickVendorAgreeEvent) event);
                    } else if (event instanceof PreferencesClickVendorDisagreeEvent) {
                        didomiEventListener.preferencesClickVendorDisagree((PreferencesClickVendorDisagreeEvent) event);
                    } else if (event instanceof PreferencesClickVendorSaveChoicesEvent) {
                        didomiEventListener.preferencesClickVendorSaveChoices((PreferencesClickVendorSaveChoicesEvent) event);
                    } else if (event instanceof PreferencesClickAgreeToAllPurposesEvent) {
                        didomiEventListener.preferencesClickAgreeToAllPurposes((PreferencesClickAgreeToAllPurposesEvent) event);
                    } else if (event instanceof PreferencesClickDisagreeToAllPurposesEvent) {
                        didomiEventListener.preferencesClickDisagreeToAllPurposes((PreferencesClickDisagreeToAllPurposesEvent) event);
                    } else if (event instanceof PreferencesClickResetAllPurposesEvent) {
                        didomiEventListener.preferencesClickResetAllPurposes((PreferencesClickResetAllPurposesEvent) event);
                    } else if (event instanceof PreferencesClickAgreeToAllVendorsEvent) {
                        didomiEventListener.preferencesClickAgreeToAllVendors((PreferencesClickAgreeToAllVendorsEvent) event);
                    } else if (event instanceof PreferencesClickDisagreeToAllVendorsEvent) {
                        didomiEventListener.preferencesClickDisagreeToAllVendors((PreferencesClickDisagreeToAllVendorsEvent) event);
                    } else if (event instanceof ErrorEvent) {
                        didomiEventListener.error((ErrorEvent) event);
                    } else if (event instanceof SyncDoneEvent) {
                        didomiEventListener.syncDone((SyncDoneEvent) event);
                    } else if (event instanceof SyncErrorEvent) {
                        didomiEventListener.syncError((SyncErrorEvent) event);
                    } else if (event instanceof LanguageUpdatedEvent) {
                        didomiEventListener.languageUpdated((LanguageUpdatedEvent) event);
                    } else if (event instanceof LanguageUpdateFailedEvent) {
                        didomiEventListener.languageUpdateFailed((LanguageUpdateFailedEvent) event);
                    }
                    // Ready and error events both count as the end of initialization for the
                    // removal step.
                    if ((event instanceof ReadyEvent) || (event instanceof ErrorEvent)) {
                        initializationEvent = true;
                    }
                    // Removal happens only after the listener's callback has run. For example,
                    // with a plain listener and an initialization listener registered, a
                    // ReadyEvent reaches both, then only the initialization listener is taken out,
                    // so a later ReadyEvent reaches just the plain one.
                    if (initializationEvent && (didomiEventListener instanceof InitializationEventListener)) {
                        // Removal changes the live list, while the loop keeps walking its
                        // snapshot, so listeners after this one still get the current event.
                        dispatcher.listeners.remove(didomiEventListener);
                    }
                }
                return;
            case 5:
                FetchIssueMetaJob issueMetaJob = (FetchIssueMetaJob) this.target;
                Throwable exception = (Throwable) this.argument;
                // Cases 5 to 12 pass both objects to a static callback on the target's class.
                // Argument types differ by case: a Throwable here, an Exception in case 7.
                FetchIssueMetaJob.onFetchFailed(issueMetaJob, exception);
                return;
            case 6:
                FetchTitleGroupsJob titleGroupsJob = (FetchTitleGroupsJob) this.target;
                // The groups arrive as a raw List, so their element type is not checked at this
                // point.
                List titleGroups = (List) this.argument;
                FetchTitleGroupsJob.onTitleGroupsFetched(titleGroupsJob, titleGroups);
                return;
            case 7:
                FetchTitlesJob titlesJob = (FetchTitlesJob) this.target;
                Exception titlesException = (Exception) this.argument;
                FetchTitlesJob.onFetchFailed(titlesJob, titlesException);
                return;
            case 8:
                PrenlyPushMessagesProvider pushMessagesProvider = (PrenlyPushMessagesProvider) this.target;
                // The announcements arrive as a raw Set, so their element type is not checked here
                // either.
                Set announcements = (Set) this.argument;
                PrenlyPushMessagesProvider.onAnnouncementsLoaded(pushMessagesProvider, announcements);
                return;
            case 9:
                Reader reader = (Reader) this.target;
                // The argument must be a CharacterPointer, or the cast fails before Reader is
                // called.
                CharacterPointer restoredPointer = (CharacterPointer) this.argument;
                Reader.onPointerRestored(reader, restoredPointer);
                return;
            case 10:
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) this.target;
                ArticleModel article = (ArticleModel) this.argument;
                ArticleViewHolder.onArticleLoaded(articleViewHolder, article);
                return;
            case 11:
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                // The cache size arrives as a String and is passed on unchanged.
                String cacheSize = (String) this.argument;
                SettingsFragment.showCacheSize(settingsFragment, cacheSize);
                return;
            case 12:
                TitleGroupStartPageComponent startPageComponent = (TitleGroupStartPageComponent) this.target;
                TitleGroup titleGroup = (TitleGroup) this.argument;
                TitleGroupStartPageComponent.onTitleGroupLoaded(startPageComponent, titleGroup);
                return;
            default:
                // Reached by code 13 and by every value outside 0 to 12.
                TtsService ttsService = (TtsService) this.target;
                TtsToast toast = (TtsToast) this.argument;
                TtsService.showToast(ttsService, toast);
                return;
        }
    }
}
