package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadata;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.base.generic.extension.PendingIntentKt;

/**
 * Keeps one media notification in step with a MediaControllerCompat. It posts the notification
 * while playback is active and cancels it otherwise. Button taps become transport calls through a
 * receiver that is registered only while the notification is shown.
 */
public final class NowPlayingNotification {

    @NotNull
    public final Context context;
    @NotNull
    public final MediaControllerCompat mediaController;
    @NotNull
    public final String channelId;
    /**
     * Posting and cancelling both use this id, so each update replaces the shown notification
     * instead of adding a second one.
     */
    public final int notificationId = 675088;
    @NotNull
    public final NotificationPoster notificationPoster;
    /**
     * Keys are the broadcast action strings. The same strings fill intentFilter, choose the
     * visible buttons and select the case in StatusReceiver, so a new action needs an entry in all
     * three places.
     */
    @NotNull
    public final LinkedHashMap actions;
    @NotNull
    public final IntentFilter intentFilter;
    @NotNull
    public final StatusReceiver receiver;

    public NowPlayingNotification(@NotNull Context context, @NotNull MediaControllerCompat mediaController) {
        super();
        this.context = context;
        this.mediaController = mediaController;
        // For example, package "com.example.reader" gives the channel
        // "com.example.reader.audio.NOW_PLAYING".
        this.channelId = context.getPackageName() + ".audio.NOW_PLAYING";
        this.notificationPoster = new NotificationPoster(context);
        // Every entry below has the same shape: an icon, a length-limited label and a broadcast
        // PendingIntent for its action. None has remote inputs, so both input arrays come out
        // null. Map order does not set button order; buildNotification does.
        LinkedHashMap actionMap = new LinkedHashMap<>();

        int previousIcon = R.drawable.ic_media_previous;
        String previousTitle = context.getString(R.string.action_previous);
        PendingIntent previousIntent = broadcastIntent("se.synenia.tts.action.PREVIOUS");
        IconCompat previousIconCompat = previousIcon == 0 ? null : IconCompat.createWithResource(null, "", previousIcon);
        Bundle previousExtras = new Bundle();
        CharSequence previousLabel = NotificationBuilder.limitCharSequenceLength(previousTitle);
        ArrayList<ActionInput> previousDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> previousTextInputs = new ArrayList<>();
        ActionInput[] previousDataOnlyArray = previousDataOnlyInputs.isEmpty() ? null : previousDataOnlyInputs.toArray(new ActionInput[previousDataOnlyInputs.size()]);
        ActionInput[] previousTextArray = previousTextInputs.isEmpty() ? null : previousTextInputs.toArray(new ActionInput[previousTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.PREVIOUS", new NotificationAction(previousIconCompat, previousLabel, previousIntent, previousExtras, previousTextArray, previousDataOnlyArray, true, 0, true, false, false));

        int jumpBackIcon = R.drawable.ic_media_jump_back;
        String jumpBackTitle = context.getString(R.string.action_decrease);
        PendingIntent jumpBackIntent = broadcastIntent("se.synenia.tts.action.JUMP_BACK");
        IconCompat jumpBackIconCompat = jumpBackIcon == 0 ? null : IconCompat.createWithResource(null, "", jumpBackIcon);
        Bundle jumpBackExtras = new Bundle();
        CharSequence jumpBackLabel = NotificationBuilder.limitCharSequenceLength(jumpBackTitle);
        ArrayList<ActionInput> jumpBackDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> jumpBackTextInputs = new ArrayList<>();
        ActionInput[] jumpBackDataOnlyArray = jumpBackDataOnlyInputs.isEmpty() ? null : jumpBackDataOnlyInputs.toArray(new ActionInput[jumpBackDataOnlyInputs.size()]);
        ActionInput[] jumpBackTextArray = jumpBackTextInputs.isEmpty() ? null : jumpBackTextInputs.toArray(new ActionInput[jumpBackTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.JUMP_BACK", new NotificationAction(jumpBackIconCompat, jumpBackLabel, jumpBackIntent, jumpBackExtras, jumpBackTextArray, jumpBackDataOnlyArray, true, 0, true, false, false));

        int pauseIcon = R.drawable.ic_media_pause;
        String pauseTitle = context.getString(R.string.action_pause);
        PendingIntent pauseIntent = broadcastIntent("se.synenia.tts.action.PAUSE");
        IconCompat pauseIconCompat = pauseIcon == 0 ? null : IconCompat.createWithResource(null, "", pauseIcon);
        Bundle pauseExtras = new Bundle();
        CharSequence pauseLabel = NotificationBuilder.limitCharSequenceLength(pauseTitle);
        ArrayList<ActionInput> pauseDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> pauseTextInputs = new ArrayList<>();
        ActionInput[] pauseDataOnlyArray = pauseDataOnlyInputs.isEmpty() ? null : pauseDataOnlyInputs.toArray(new ActionInput[pauseDataOnlyInputs.size()]);
        ActionInput[] pauseTextArray = pauseTextInputs.isEmpty() ? null : pauseTextInputs.toArray(new ActionInput[pauseTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.PAUSE", new NotificationAction(pauseIconCompat, pauseLabel, pauseIntent, pauseExtras, pauseTextArray, pauseDataOnlyArray, true, 0, true, false, false));

        int playIcon = R.drawable.ic_media_play;
        String playTitle = context.getString(R.string.action_play);
        PendingIntent playIntent = broadcastIntent("se.synenia.tts.action.PLAY");
        IconCompat playIconCompat = playIcon == 0 ? null : IconCompat.createWithResource(null, "", playIcon);
        Bundle playExtras = new Bundle();
        CharSequence playLabel = NotificationBuilder.limitCharSequenceLength(playTitle);
        ArrayList<ActionInput> playDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> playTextInputs = new ArrayList<>();
        ActionInput[] playDataOnlyArray = playDataOnlyInputs.isEmpty() ? null : playDataOnlyInputs.toArray(new ActionInput[playDataOnlyInputs.size()]);
        ActionInput[] playTextArray = playTextInputs.isEmpty() ? null : playTextInputs.toArray(new ActionInput[playTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.PLAY", new NotificationAction(playIconCompat, playLabel, playIntent, playExtras, playTextArray, playDataOnlyArray, true, 0, true, false, false));

        int jumpForwardIcon = R.drawable.ic_media_jump_forward;
        String jumpForwardTitle = context.getString(R.string.action_increase);
        PendingIntent jumpForwardIntent = broadcastIntent("se.synenia.tts.action.JUMP_FORWARD");
        IconCompat jumpForwardIconCompat = jumpForwardIcon == 0 ? null : IconCompat.createWithResource(null, "", jumpForwardIcon);
        Bundle jumpForwardExtras = new Bundle();
        CharSequence jumpForwardLabel = NotificationBuilder.limitCharSequenceLength(jumpForwardTitle);
        ArrayList<ActionInput> jumpForwardDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> jumpForwardTextInputs = new ArrayList<>();
        ActionInput[] jumpForwardDataOnlyArray = jumpForwardDataOnlyInputs.isEmpty() ? null : jumpForwardDataOnlyInputs.toArray(new ActionInput[jumpForwardDataOnlyInputs.size()]);
        ActionInput[] jumpForwardTextArray = jumpForwardTextInputs.isEmpty() ? null : jumpForwardTextInputs.toArray(new ActionInput[jumpForwardTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.JUMP_FORWARD", new NotificationAction(jumpForwardIconCompat, jumpForwardLabel, jumpForwardIntent, jumpForwardExtras, jumpForwardTextArray, jumpForwardDataOnlyArray, true, 0, true, false, false));

        int nextIcon = R.drawable.ic_media_next;
        String nextTitle = context.getString(R.string.action_next);
        PendingIntent nextIntent = broadcastIntent("se.synenia.tts.action.NEXT");
        IconCompat nextIconCompat = nextIcon == 0 ? null : IconCompat.createWithResource(null, "", nextIcon);
        Bundle nextExtras = new Bundle();
        CharSequence nextLabel = NotificationBuilder.limitCharSequenceLength(nextTitle);
        ArrayList<ActionInput> nextDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> nextTextInputs = new ArrayList<>();
        ActionInput[] nextDataOnlyArray = nextDataOnlyInputs.isEmpty() ? null : nextDataOnlyInputs.toArray(new ActionInput[nextDataOnlyInputs.size()]);
        ActionInput[] nextTextArray = nextTextInputs.isEmpty() ? null : nextTextInputs.toArray(new ActionInput[nextTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.NEXT", new NotificationAction(nextIconCompat, nextLabel, nextIntent, nextExtras, nextTextArray, nextDataOnlyArray, true, 0, true, false, false));

        int stopIcon = R.drawable.ic_media_close;
        String stopTitle = context.getString(R.string.action_close);
        PendingIntent stopIntent = broadcastIntent("se.synenia.tts.action.STOP");
        IconCompat stopIconCompat = stopIcon == 0 ? null : IconCompat.createWithResource(null, "", stopIcon);
        Bundle stopExtras = new Bundle();
        CharSequence stopLabel = NotificationBuilder.limitCharSequenceLength(stopTitle);
        ArrayList<ActionInput> stopDataOnlyInputs = new ArrayList<>();
        ArrayList<ActionInput> stopTextInputs = new ArrayList<>();
        ActionInput[] stopDataOnlyArray = stopDataOnlyInputs.isEmpty() ? null : stopDataOnlyInputs.toArray(new ActionInput[stopDataOnlyInputs.size()]);
        ActionInput[] stopTextArray = stopTextInputs.isEmpty() ? null : stopTextInputs.toArray(new ActionInput[stopTextInputs.size()]);
        actionMap.put("se.synenia.tts.action.STOP", new NotificationAction(stopIconCompat, stopLabel, stopIntent, stopExtras, stopTextArray, stopDataOnlyArray, true, 0, true, false, false));

        this.actions = actionMap;
        this.intentFilter = new IntentFilter();
        this.receiver = new StatusReceiver();
        NotificationChannelBuilder notificationChannelBuilder = new NotificationChannelBuilder(this.channelId);
        notificationChannelBuilder.name = context.getString(R.string.audio_notification_channel_name);
        notificationChannelBuilder.description = context.getString(R.string.audio_notification_channel_description);
        notificationChannelBuilder.showBadge = true;
        // The channel must exist before any notification is posted on channelId.
        this.notificationPoster.createChannel(notificationChannelBuilder.build());
        // This callback drives every later update. The receiver is not registered here but on the
        // first post.
        mediaController.registerCallback(new ControllerCallback());
        // The filter is filled from the map keys, so every mapped action reaches the receiver.
        for (String action : (Set<String>) this.actions.keySet()) {
            this.intentFilter.addAction(action);
        }
    }

    /**
     * Builds an explicit-package broadcast for one action. All actions share request code 0, yet
     * each gets its own PendingIntent, because PendingIntent matching compares the action strings.
     * The flags value equals PendingIntent.FLAG_CANCEL_CURRENT.
     */
    public final PendingIntent broadcastIntent(String action) {
        Intent intent = new Intent(action).setPackage(this.context.getPackageName());
        return PendingIntentKt.getBroadcast(this.context, 0, intent, 0x10000000, false);
    }

    /**
     * Builds and posts the notification from the controller's current metadata and playback state.
     * It registers the receiver on the first post and returns the notification it posted.
     */
    @NotNull
    public final Notification buildNotification() {
        MediaMetadata mediaMetadata = this.mediaController.a_8.a_8.getMetadata();
        MediaMetadataCompat metadata;
        if (mediaMetadata == null) {
            metadata = null;
        }
        else {
            metadata = MediaMetadataCompat.fromMediaMetadata(mediaMetadata);
        }
        PlaybackStateCompat positionState = this.mediaController.b();
        // With no playback state the position counts as 0, so the chronometer starts at the
        // current time.
        long position = positionState == null ? 0L : positionState.i;
        PlaybackStateCompat playingState = this.mediaController.b();
        boolean playing;
        if (playingState == null) {
            playing = false;
        }
        else {
            // Only state code 3, STATE_PLAYING in PlaybackStateCompat, counts as playing, so a
            // buffering or paused state shows no running chronometer.
            playing = playingState.b_3 == 3;
        }
        PlaybackStateCompat playbackState = this.mediaController.b();
        long supportedActions = playbackState.w;
        // Buttons appear in the order they are added here: previous, jump back, pause or play,
        // jump forward, next, stop. The masks are PlaybackStateCompat action bits: 16 skip to
        // previous, 0x100 seek to, 32 skip to next, 1 stop.
        ArrayList<String> visibleActions = new ArrayList<>();
        if (PlaybackActions.has(supportedActions, 16L)) {
            visibleActions.add("se.synenia.tts.action.PREVIOUS");
        }
        // Both jump buttons depend on the same seek bit, 0x100, so they show or hide together.
        if (PlaybackActions.has(supportedActions, 0x100L)) {
            visibleActions.add("se.synenia.tts.action.JUMP_BACK");
        }
        int state = playbackState.b_3;
        // Pause is offered while playback is active and not paused, play otherwise
        if (PlaybackStates.isActive(state) && state != 2) {
            // 514 is ACTION_PLAY_PAUSE (512) plus ACTION_PAUSE (2), and 516 below is
            // ACTION_PLAY_PAUSE plus ACTION_PLAY (4). Because of the if/else, at most one of pause
            // and play is ever visible.
            if (PlaybackActions.has(supportedActions, 514L)) {
                visibleActions.add("se.synenia.tts.action.PAUSE");
            }
        }
        else if (PlaybackActions.has(supportedActions, 516L)) {
            visibleActions.add("se.synenia.tts.action.PLAY");
        }
        if (PlaybackActions.has(supportedActions, 0x100L)) {
            visibleActions.add("se.synenia.tts.action.JUMP_FORWARD");
        }
        if (PlaybackActions.has(supportedActions, 32L)) {
            visibleActions.add("se.synenia.tts.action.NEXT");
        }
        if (PlaybackActions.has(supportedActions, 1L)) {
            visibleActions.add("se.synenia.tts.action.STOP");
        }
        NotificationBuilder notificationBuilder = new NotificationBuilder(this.context, this.channelId);
        // The values 2 and 8 match Notification.FLAG_ONGOING_EVENT and FLAG_ONLY_ALERT_ONCE.
        notificationBuilder.setFlag(2, true);
        notificationBuilder.setFlag(8, true);
        notificationBuilder.priority = 1;
        notificationBuilder.notification.icon = R.drawable.ic_notification;
        Bitmap artwork;
        if (metadata == null) {
            artwork = null;
        }
        else {
            try {
                // Reading the artwork can throw if the stored value is not a Bitmap. The failure
                // is logged and treated as no artwork.
                artwork = (Bitmap) metadata.b.getParcelable("android.media.metadata.DISPLAY_ICON");
            }
            catch (Exception exception) {
                Log.w("MediaMetadata", "Failed to retrieve a key as Bitmap.", exception);
                artwork = null;
            }
        }
        Resources resources = this.context.getResources();
        // extractThumbnail returns null for a null source, so missing artwork falls through to the
        // placeholder below. Real artwork is scaled to the platform's large-icon size.
        Bitmap largeIcon = ThumbnailUtils.extractThumbnail(artwork,
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height));
        if (largeIcon == null) {
            // Fall back to the placeholder drawable rendered into a bitmap
            Drawable placeholder = this.context.getDrawable(R.drawable.ic_image_placeholder);
            if (placeholder == null) {
                largeIcon = null;
            }
            else {
                // The bitmap takes the drawable's intrinsic size, and the drawable is bounded to
                // the whole canvas so it fills the bitmap. If the drawable is missing, no large
                // icon is set.
                largeIcon = Bitmap.createBitmap(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(largeIcon);
                placeholder.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                placeholder.draw(canvas);
            }
        }
        notificationBuilder.setLargeIcon(largeIcon);
        MediaDescriptionCompat titleDescription;
        CharSequence title;
        String titleText;
        // When the metadata or the description field is absent, the title and text are passed as
        // null.
        if (metadata != null && (titleDescription = metadata.b()) != null && (title = titleDescription.i) != null) {
            titleText = title.toString();
        }
        else {
            titleText = null;
        }
        notificationBuilder.setContentTitle(titleText);
        MediaDescriptionCompat subtitleDescription;
        CharSequence subtitle;
        String subtitleText;
        if (metadata != null && (subtitleDescription = metadata.b()) != null && (subtitle = subtitleDescription.u) != null) {
            subtitleText = subtitle.toString();
        }
        else {
            subtitleText = null;
        }
        notificationBuilder.setContentText(subtitleText);
        notificationBuilder.contentIntent = this.mediaController.a_8.a_8.getSessionActivity();
        // Dismissing the notification sends the STOP broadcast. The constructor always adds STOP,
        // so the null branch matters only if that entry is removed from the map.
        NotificationAction stopAction = (NotificationAction) this.actions.get("se.synenia.tts.action.STOP");
        PendingIntent deleteIntent;
        if (stopAction == null) {
            deleteIntent = null;
        }
        else {
            deleteIntent = stopAction.actionIntent;
        }
        notificationBuilder.notification.deleteIntent = deleteIntent;
        // Backdating "when" by the position makes the chronometer show the playback position. A
        // position of 90000 ms puts "when" 90 s in the past, shown as 1:30. The time is shown only
        // while playing, since a paused position would otherwise keep counting.
        notificationBuilder.notification.when = System.currentTimeMillis() - position;
        notificationBuilder.showWhen = playing;
        notificationBuilder.usesChronometer = playing;
        for (String action : visibleActions) {
            NotificationAction notificationAction = (NotificationAction) this.actions.get(action);
            // A key without a map entry is skipped, which would shift the positions that the
            // compact slots take from visibleActions.
            if (notificationAction != null) {
                notificationBuilder.actions.add(notificationAction);
            }
        }
        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.mediaSession = this.mediaController.b_3;
        // Compact view shows play or pause first, then stop
        int[] compactSlots = new int[3];
        for (int slot = 0; slot < 3; slot++) {
            compactSlots[slot] = -1;
        }
        // Slots hold indices into the button list. For example, visible [PREVIOUS, JUMP_BACK,
        // PAUSE, JUMP_FORWARD, NEXT, STOP] gives pauseIndex 2 and stopIndex 5, so the slots are
        // {2, 5}.
        int playIndex = visibleActions.indexOf("se.synenia.tts.action.PLAY");
        int pauseIndex = visibleActions.indexOf("se.synenia.tts.action.PAUSE");
        int stopIndex = visibleActions.indexOf("se.synenia.tts.action.STOP");
        int slotCount = 0;
        if (playIndex > -1) {
            compactSlots[0] = playIndex;
            slotCount = 1;
        }
        else if (pauseIndex > -1) {
            compactSlots[0] = pauseIndex;
            slotCount = 1;
        }
        if (stopIndex > -1) {
            compactSlots[slotCount] = stopIndex;
            ++slotCount;
        }
        // At most two of the three slots are filled, and the copy drops the unused -1 entries.
        int[] usedSlots = Arrays.copyOf(compactSlots, slotCount);
        mediaStyle.compactSlots = Arrays.copyOf(usedSlots, usedSlots.length);
        notificationBuilder.setStyle(mediaStyle);
        Notification notification = notificationBuilder.build();
        this.notificationPoster.post(this.notificationId, notification);
        // getAndSet lets only the first post after an inactive period register the receiver, so
        // repeated rebuilds never register it twice.
        if (!this.receiver.registered.getAndSet(true)) {
            this.context.registerReceiver(this.receiver, this.intentFilter);
        }
        return notification;
    }

    /**
     * Reposts while the state is active; otherwise cancels the notification and unregisters the
     * receiver. A null argument is replaced with the controller's current state.
     */
    public final void updateNotification(PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            playbackState = this.mediaController.b();
        }
        if (PlaybackStates.isActive(playbackState.b_3)) {
            this.buildNotification();
            return;
        }
        // Cancels with a null tag and the same id used to post.
        this.notificationPoster.notificationManager.cancel(null, this.notificationId);
        // Unregistering only when the flag was set avoids calling unregisterReceiver on a receiver
        // that is not registered, which throws IllegalArgumentException.
        if (this.receiver.registered.getAndSet(false)) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Turns each button broadcast into one transport call. The flag records whether the receiver
     * is currently registered with the context.
     */
    public final class StatusReceiver extends BroadcastReceiver {
        @NotNull
        public final AtomicBoolean registered = new AtomicBoolean(false);

        @Override
        public final void onReceive(@Nullable Context context, @Nullable Intent intent) {
            // A null intent or null action is ignored, and an action without a case is logged
            // instead of failing.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    MediaControllerCompat.d transportControls = NowPlayingNotification.this.mediaController.c();
                    switch (action) {
                        case "se.synenia.tts.action.JUMP_FORWARD":
                            ((MediaControllerCompat.e) transportControls).a.seekTo(-4611686018427372904L);
                            return;
                        case "se.synenia.tts.action.NEXT":
                            ((MediaControllerCompat.e) transportControls).a.skipToNext();
                            return;
                        case "se.synenia.tts.action.PLAY":
                            transportControls.b();
                            return;
                        case "se.synenia.tts.action.STOP":
                            transportControls.d();
                            return;
                        case "se.synenia.tts.action.PAUSE":
                            transportControls.a();
                            return;
                        case "se.synenia.tts.action.PREVIOUS":
                            ((MediaControllerCompat.e) transportControls).a.skipToPrevious();
                            return;
                        case "se.synenia.tts.action.JUMP_BACK":
                            ((MediaControllerCompat.e) transportControls).a.seekTo(-4611686018427402904L);
                            return;
                        default:
                            break;
                    }
                    Logger.INSTANCE.log("Unhandled media action[" + action + "]");
                }
            }
        }
    }

    /**
     * onMetadataChanged has no state to pass, so it sends null and updateNotification reads the
     * controller's current state.
     */
    public final class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public final void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            NowPlayingNotification.this.updateNotification(null);
        }

        @Override
        public final void onPlaybackStateChanged(@Nullable PlaybackStateCompat playbackState) {
            NowPlayingNotification.this.updateNotification(playbackState);
        }
    }
}
