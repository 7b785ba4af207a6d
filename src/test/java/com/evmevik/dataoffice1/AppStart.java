/*
 * Walks the app from SplashScreenActivity through the activities it starts, up to four after the
 * splash. Each next activity comes from the intent Robolectric recorded on the current activity or
 * on the application, and it is built and set up with that intent. When LoginActivity is reached
 * with an account given, the walk types the credentials, ticks the privacy box and clicks login,
 * then continues with whatever login starts. Otherwise it stops after showing that screen.
 */
package com.evmevik.dataoffice1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evmevik.dataoffice1.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start (mvn -Pstart test): the stand-in backend, then the app from its launcher activity.
 * Each screen reached prints its texts and is saved as a PNG under target/start/.
 * Set -Dstart.account and -Dstart.password to log in from the login screen.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Incremented before use, so the first screen is numbered 1; the number prefixes each heading
     * and each PNG name.
     */
    private int screen = 0;

    @Test
    public void start() throws Exception {
        // Must run before any Retrofit class is used, so that replies are delivered on the main
        // looper.
        TestSupport.retrofitOnMainThread();
        Backend backend = Backend.ensureStarted();
        System.out.println("stand-in backend: " + backend.baseUrl());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        show(activity);
        // The loop caps the walk at four started activities, so at most five screens are saved.
        for (int i = 0; i < 4; i++) {
            Activity from = activity;
            // A launch is recorded on whichever context started it, the activity or the
            // application, so both are polled.
            TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null
                    || shadowOf(MainApplication.getInstance()).peekNextStartedActivity() != null);
            // getNextStartedActivity consumes the intent, so the next round waits only for newly
            // started activities.
            Intent next = shadowOf(from).peekNextStartedActivity() != null ? shadowOf(from).getNextStartedActivity()
                    : shadowOf(MainApplication.getInstance()).getNextStartedActivity();
            // Passing the started intent keeps its extras available to the new activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // A condition that is already true still runs the main looper once for 20 ms, so work
            // posted during setup finishes before the screen is drawn.
            TestSupport.waitUntil(() -> true);
            show(activity);
            String account = System.getProperty("start.account", "");
            // Any screen other than LoginActivity, or an empty account, ends the walk after that
            // screen.
            if (!(activity instanceof LoginActivity) || account.isEmpty()) {
                break;
            }
            ((EditText) activity.findViewById(R.id.username)).setText(account);
            ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
            ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
            // The login reply arrives asynchronously; the next round waits for the activity it
            // starts.
            activity.findViewById(R.id.login).performClick();
        }
    }

    /**
     * The decor view is measured and laid out at exactly 1080x1920, then drawn into a bitmap of
     * the same size, so every PNG has that size.
     */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + (++screen) + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.dir property overrides the output folder; mkdirs creates it on first use.
        File dir = new File(System.getProperty("start.dir", "target/start"));
        dir.mkdirs();
        // The file name carries the screen number and activity name, for example
        // "2-LoginActivity.png".
        File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getAbsolutePath());
    }

    /**
     * Prints texts depth first. An invisible or gone view hides its whole subtree. A TextView
     * prints its text, or its hint in brackets when it has no text, so an empty EditText still
     * shows what it asks for.
     */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("   [" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
