/*
 * Keeps a media-style notification in step with a MediaControllerCompat and turns its button
 * presses back into transport commands. The constructor builds one Action per button, each
 * carrying a broadcast aimed at this app, creates a low-importance channel and registers a
 * controller callback. When metadata or playback state changes, updateNotification either rebuilds
 * and posts the notification, registering the receiver on first post, or cancels it and
 * unregisters the receiver once playback is no longer active. The receiver maps each broadcast
 * action back to a TransportControls call, so the notification, receiver and controller all key on
 * the same action strings.
 */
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
import android.media.ThumbnailUtils;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import se.synenia.media.reader.base.R;
import se.synenia.media.reader.base.generic.extension.PendingIntentKt;

public final class NowPlayingNotification {

    @NotNull
    public final Context context;
    @NotNull
    public final MediaControllerCompat mediaController;
    @NotNull
    public final String channelId;
    /**
     * A fixed id, so every notify call replaces the same notification and cancel removes it.
     */
    public final int notificationId = 675088;
    @NotNull
    public final NotificationManagerCompat notificationManager;
    /**
     * Keyed by broadcast action string; buildNotification looks buttons up here and StatusReceiver
     * switches on the same strings.
     */
    @NotNull
    public final LinkedHashMap<String, NotificationCompat.Action> actions;
    /**
     * Holds every key of actions once the constructor ends, and is reused each time the receiver
     * is registered.
     */
    @NotNull
    public final IntentFilter intentFilter;
    @NotNull
    public final StatusReceiver receiver;

    public NowPlayingNotification(@NotNull Context context, @NotNull MediaControllerCompat mediaController) {
        super();
        this.context = context;
        this.mediaController = mediaController;
        // Derived from the package name, so the channel id belongs to this app's package.
        this.channelId = context.getPackageName() + ".audio.NOW_PLAYING";
        this.notificationManager = NotificationManagerCompat.from(context);
        // Every entry below has the same shape: an icon, a label (the Action limits its length) and
        // a broadcast PendingIntent for its action. None has remote inputs. Map order does not set
        // button order; buildNotification does.
        LinkedHashMap<String, NotificationCompat.Action> actionMap = new LinkedHashMap<>();

        int previousIcon = R.drawable.ic_media_previous;
        String previousTitle = context.getString(R.string.action_previous);
        PendingIntent previousIntent = broadcastIntent("se.synenia.tts.action.PREVIOUS");
        actionMap.put("se.synenia.tts.action.PREVIOUS", new NotificationCompat.Action(previousIcon, previousTitle, previousIntent));

        int jumpBackIcon = R.drawable.ic_media_jump_back;
        String jumpBackTitle = context.getString(R.string.action_decrease);
        PendingIntent jumpBackIntent = broadcastIntent("se.synenia.tts.action.JUMP_BACK");
        actionMap.put("se.synenia.tts.action.JUMP_BACK", new NotificationCompat.Action(jumpBackIcon, jumpBackTitle, jumpBackIntent));

        int pauseIcon = R.drawable.ic_media_pause;
        String pauseTitle = context.getString(R.string.action_pause);
        PendingIntent pauseIntent = broadcastIntent("se.synenia.tts.action.PAUSE");
        actionMap.put("se.synenia.tts.action.PAUSE", new NotificationCompat.Action(pauseIcon, pauseTitle, pauseIntent));

        int playIcon = R.drawable.ic_media_play;
        String playTitle = context.getString(R.string.action_play);
        PendingIntent playIntent = broadcastIntent("se.synenia.tts.action.PLAY");
        actionMap.put("se.synenia.tts.action.PLAY", new NotificationCompat.Action(playIcon, playTitle, playIntent));

        int jumpForwardIcon = R.drawable.ic_media_jump_forward;
        String jumpForwardTitle = context.getString(R.string.action_increase);
        PendingIntent jumpForwardIntent = broadcastIntent("se.synenia.tts.action.JUMP_FORWARD");
        actionMap.put("se.synenia.tts.action.JUMP_FORWARD", new NotificationCompat.Action(jumpForwardIcon, jumpForwardTitle, jumpForwardIntent));

        int nextIcon = R.drawable.ic_media_next;
        String nextTitle = context.getString(R.string.action_next);
        PendingIntent nextIntent = broadcastIntent("se.synenia.tts.action.NEXT");
        actionMap.put("se.synenia.tts.action.NEXT", new NotificationCompat.Action(nextIcon, nextTitle, nextIntent));

        int stopIcon = R.drawable.ic_media_close;
        String stopTitle = context.getString(R.string.action_close);
        PendingIntent stopIntent = broadcastIntent("se.synenia.tts.action.STOP");
        actionMap.put("se.synenia.tts.action.STOP", new NotificationCompat.Action(stopIcon, stopTitle, stopIntent));

        this.actions = actionMap;
        this.intentFilter = new IntentFilter();
        this.receiver = new StatusReceiver();
        // Low importance lets the channel post without sound.
        NotificationChannelCompat.Builder notificationChannelBuilder = new NotificationChannelCompat.Builder(this.channelId, NotificationManagerCompat.IMPORTANCE_LOW);
        notificationChannelBuilder.setName(context.getString(R.string.audio_notification_channel_name));
        notificationChannelBuilder.setDescription(context.getString(R.string.audio_notification_channel_description));
        notificationChannelBuilder.setShowBadge(true);
        this.notificationManager.createNotificationChannel(notificationChannelBuilder.build());
        // From here on, each metadata or playback-state change reaches updateNotification through
        // ControllerCallback.
        mediaController.registerCallback(new ControllerCallback());
        // The filter gets all seven action strings, matching the cases in StatusReceiver.
        for (String action : this.actions.keySet()) {
            this.intentFilter.addAction(action);
        }
    }

    public final PendingIntent broadcastIntent(String action) {
        // setPackage limits delivery to receivers inside this app, which pairs with the
        // not-exported registration in buildNotification.
        Intent intent = new Intent(action).setPackage(this.context.getPackageName());
        // All buttons share request code 0; their intents still differ because PendingIntent
        // matching compares the action strings, which differ.
        return PendingIntentKt.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT, false);
    }

    @NotNull
    public final Notification buildNotification() {
        MediaMetadataCompat metadata = this.mediaController.getMetadata();
        PlaybackStateCompat positionState = this.mediaController.getPlaybackState();
        // A missing playback state means position 0 and, below, not playing.
        long position = positionState == null ? 0L : positionState.getPosition();
        PlaybackStateCompat playingState = this.mediaController.getPlaybackState();
        boolean playing;
        if (playingState == null) {
            playing = false;
        }
        else {
            playing = playingState.getState() == PlaybackStateCompat.STATE_PLAYING;
        }
        PlaybackStateCompat playbackState = this.mediaController.getPlaybackState();
        long supportedActions = playbackState.getActions();
        // Buttons are collected in display order (previous, jump back, play or pause, jump
        // forward, next, stop), each only when the session's actions mask reports the matching
        // capability.
        ArrayList<String> visibleActions = new ArrayList<>();
        if (PlaybackActions.has(supportedActions, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS)) {
            visibleActions.add("se.synenia.tts.action.PREVIOUS");
        }
        // Both jump buttons depend on seek support, so they appear or vanish together.
        if (PlaybackActions.has(supportedActions, PlaybackStateCompat.ACTION_SEEK_TO)) {
            visibleActions.add("se.synenia.tts.action.JUMP_BACK");
        }
        int state = playbackState.getState();
        // Pause is offered while playback is active and not paused, play otherwise
        if (PlaybackStateUtil.isActive(state) && state != PlaybackStateCompat.STATE_PAUSED) {
            // Only one branch of play or pause is taken per build, so the two buttons never show
            // together.
            if (PlaybackActions.has(supportedActions, 514L)) {
                visibleActions.add("se.synenia.tts.action.PAUSE");
            }
        }
        else if (PlaybackActions.has(supportedActions, 516L)) {
            visibleActions.add("se.synenia.tts.action.PLAY");
        }
        if (PlaybackActions.has(supportedActions, PlaybackStateCompat.ACTION_SEEK_TO)) {
            visibleActions.add("se.synenia.tts.action.JUMP_FORWARD");
        }
        if (PlaybackActions.has(supportedActions, PlaybackStateCompat.ACTION_SKIP_TO_NEXT)) {
            visibleActions.add("se.synenia.tts.action.NEXT");
        }
        if (PlaybackActions.has(supportedActions, PlaybackStateCompat.ACTION_STOP)) {
            visibleActions.add("se.synenia.tts.action.STOP");
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this.context, this.channelId);
        // Ongoing plus alert-once lets the frequent rebuilds replace the notification without
        // sounding or vibrating again.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        Bitmap artwork;
        if (metadata == null) {
            artwork = null;
        }
        else {
            // A stored value that is not a Bitmap is logged by getBitmap and treated as no artwork.
            artwork = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON);
        }
        Resources resources = this.context.getResources();
        // Scales and centre-crops the artwork to the platform's large-icon size; null artwork
        // yields null, which selects the placeholder below.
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
                // The placeholder is drawn at its own intrinsic size, not at the large-icon size
                // used for artwork.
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
        // A null at any step (metadata, its description or the title) leaves the content title
        // unset; the subtitle below follows the same rule.
        if (metadata != null && (titleDescription = metadata.getDescription()) != null && (title = titleDescription.getTitle()) != null) {
            titleText = title.toString();
        }
        else {
            titleText = null;
        }
        notificationBuilder.setContentTitle(titleText);
        MediaDescriptionCompat subtitleDescription;
        CharSequence subtitle;
        String subtitleText;
        if (metadata != null && (subtitleDescription = metadata.getDescription()) != null && (subtitle = subtitleDescription.getSubtitle()) != null) {
            subtitleText = subtitle.toString();
        }
        else {
            subtitleText = null;
        }
        notificationBuilder.setContentText(subtitleText);
        // Tapping the notification body opens the session's activity.
        notificationBuilder.setContentIntent(this.mediaController.getSessionActivity());
        // Dismissing the notification fires the same broadcast as the stop button, so the receiver
        // stops playback on swipe-away too.
        NotificationCompat.Action stopAction = this.actions.get("se.synenia.tts.action.STOP");
        PendingIntent deleteIntent;
        if (stopAction == null) {
            deleteIntent = null;
        }
        else {
            deleteIntent = stopAction.actionIntent;
        }
        notificationBuilder.setDeleteIntent(deleteIntent);
        // Backdating by the position lets the chronometer show elapsed playback: at position 90000
        // ms the when time is 90 s ago and the chronometer starts at 1:30. It is shown only while
        // playing.
        notificationBuilder.setWhen(System.currentTimeMillis() - position);
        notificationBuilder.setShowWhen(playing);
        notificationBuilder.setUsesChronometer(playing);
        // Buttons are added in visibleActions order, so the compact-view indices below refer to
        // positions in that list.
        for (String action : visibleActions) {
            NotificationCompat.Action notificationAction = this.actions.get(action);
            if (notificationAction != null) {
                notificationBuilder.addAction(notificationAction);
            }
        }
        MediaStyle mediaStyle = new MediaStyle();
        mediaStyle.setMediaSession(this.mediaController.getSessionToken());
        // Compact view shows play or pause first, then stop
        int[] compactSlots = new int[3];
        // Every slot starts at -1; copyOf below keeps only the filled prefix.
        for (int slot = 0; slot < 3; slot++) {
            compactSlots[slot] = -1;
        }
        int playIndex = visibleActions.indexOf("se.synenia.tts.action.PLAY");
        int pauseIndex = visibleActions.indexOf("se.synenia.tts.action.PAUSE");
        int stopIndex = visibleActions.indexOf("se.synenia.tts.action.STOP");
        int slotCount = 0;
        // Play and pause never both appear, so at most one fills slot 0. Worked: [PREVIOUS,
        // JUMP_BACK, PAUSE, JUMP_FORWARD, NEXT, STOP] gives pauseIndex 2 and stopIndex 5, so
        // usedSlots is [2, 5]; with no play, pause or stop it is empty.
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
        int[] usedSlots = Arrays.copyOf(compactSlots, slotCount);
        mediaStyle.setShowActionsInCompactView(usedSlots);
        notificationBuilder.setStyle(mediaStyle);
        Notification notification = notificationBuilder.build();
        this.notificationManager.notify(this.notificationId, notification);
        // getAndSet means registration happens once per register and unregister cycle, although
        // this runs on every rebuild.
        if (!this.receiver.registered.getAndSet(true)) {
            ContextCompat.registerReceiver(this.context, this.receiver, this.intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        return notification;
    }

    public final void updateNotification(PlaybackStateCompat playbackState) {
        if (playbackState == null) {
            // Falls back to the controller's current state.
            playbackState = this.mediaController.getPlaybackState();
        }
        // Active states rebuild and repost; any other state removes both the notification and the
        // receiver.
        if (PlaybackStateUtil.isActive(playbackState.getState())) {
            this.buildNotification();
            return;
        }
        this.notificationManager.cancel(null, this.notificationId);
        // getAndSet(false) unregisters only when registered, so repeated inactive states do not
        // unregister twice.
        if (this.receiver.registered.getAndSet(false)) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    /**
     * Registered and unregistered only by the outer class; the registered flag keeps
     * registerReceiver and unregisterReceiver calls paired.
     */
    public final class StatusReceiver extends BroadcastReceiver {
        @NotNull
        public final AtomicBoolean registered = new AtomicBoolean(false);

        @Override
        public final void onReceive(@Nullable Context context, @Nullable Intent intent) {
            // Intents without an action are ignored silently, while unknown actions fall through
            // the switch to the log line.
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    MediaControllerCompat.TransportControls transportControls = NowPlayingNotification.this.mediaController.getTransportControls();
                    switch (action) {
                        case "se.synenia.tts.action.JUMP_FORWARD":
                            // The two jump buttons pass different fixed values to seekTo as they
                            // stand; the session receiving the seek decides what they mean.
                            transportControls.seekTo(-4611686018427372904L);
                            return;
                        case "se.synenia.tts.action.NEXT":
                            transportControls.skipToNext();
                            return;
                        case "se.synenia.tts.action.PLAY":
                            transportControls.play();
                            return;
                        case "se.synenia.tts.action.STOP":
                            transportControls.stop();
                            return;
                        case "se.synenia.tts.action.PAUSE":
                            transportControls.pause();
                            return;
                        case "se.synenia.tts.action.PREVIOUS":
                            transportControls.skipToPrevious();
                            return;
                        case "se.synenia.tts.action.JUMP_BACK":
                            transportControls.seekTo(-4611686018427402904L);
                            return;
                        default:
                            break;
                    }
                    Logger.INSTANCE.log("Unhandled media action[" + action + "]");
                }
            }
        }
    }

    public final class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public final void onMetadataChanged(@Nullable MediaMetadataCompat metadata) {
            // Metadata changes carry no playback state, so null asks updateNotification to fetch
            // it.
            NowPlayingNotification.this.updateNotification(null);
        }

        @Override
        public final void onPlaybackStateChanged(@Nullable PlaybackStateCompat playbackState) {
            NowPlayingNotification.this.updateNotification(playbackState);
        }
    }
}
