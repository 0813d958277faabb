/*
 * Runs the app's start as a program that prints and saves its results and asserts nothing. It
 * starts StubServer, points Config at it, binds AudioService's browser binder as AudioServiceTest
 * does, and launches StartPageActivity. Then it clicks through the instructions, cancels each open
 * dialog and prints their texts, saves the screen, and prints the screen's texts. settle() follows
 * every step, so queued requests and main-thread work finish before a screen is read.
 */
package se.synenia.media.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import se.synenia.media.audio.service.AudioService;
import se.synenia.media.reader.activity.StartPageActivity;
import se.synenia.stubs.StubServer;

/**
 * The app's start (README): the stand-in server on 127.0.0.1, the launcher under Robolectric with
 * the app's audio service bound as a device would, then a screenshot of the screen in
 * target/start-screen.png and the texts it shows. Not a test: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Integer.getInteger gives 0 when stub.port is unset, and port 0 lets the server pick a
        // free port.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 0));
        Config.setBaseUrl(server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        AudioService audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        // setup() takes the activity through create, start and resume until it is visible.
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        settle();
        View instructions = activity.findViewById(R.id.instructions_done);
        // The instructions view may be absent or hidden; it is printed and clicked only when
        // shown.
        if (instructions != null && instructions.isShown()) {
            print("Instructions", activity.getWindow().getDecorView());
            instructions.performClick();
            settle();
        }
        // The shown-dialogs list also keeps dismissed dialogs, hence the isShowing check; cancel()
        // acts as the Back key would.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                print("Dialog", dialog.getWindow().getDecorView());
                System.out.println("(Back)");
                dialog.cancel();
                settle();
            }
        }
        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view; the NATIVE graphics mode is what makes draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print("Start screen", screen);
        System.out.println("Screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /** Lets the requests and the main thread's work run out, twice over for follow-ups. */
    private static void settle() throws InterruptedException {
        // Three rounds, each of which drains the queued requests, idles, sleeps 200 ms for
        // background threads, then idles again for anything they posted.
        for (int i = 0; i < 3; i++) {
            StubServerRule.drainRequests();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(String heading, View root) {
        System.out.println("== " + heading);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all of its children.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, so only visible wording is printed, depth first in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
