/*
 * Runs the app from SplashActivity under Robolectric and follows the screens it opens by itself.
 * After the first screen it waits a second, takes the next started intent and launches that
 * activity. It repeats this up to ten times and stops at the first step with no intent or an
 * intent without a component. report() prints each screen's texts and controls through collect(),
 * and save() draws the screen and any showing dialog to a 720 by 1280 PNG.
 */
package com.welrotix.socialapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrotix.socialapp.utils.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (mvn -Pstart test): brings the backend stand-in up, launches SplashActivity as
 * the launcher does, follows each screen the app opens by itself, reports it (activity name, texts and
 * controls shown) and saves it as a PNG under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The output folder can be changed with the start.out system property; mkdirs leaves an
        // existing folder as it is.
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        try (Device device = new Device()) {
            Activity screen = device.launch(SplashActivity.class);
            int n = 1;
            // Files are numbered with two digits in the order visited, so the first is
            // 01-SplashActivity.png and the files sort in order.
            report(screen, new File(out, String.format("%02d-%s.png", n, screen.getClass().getSimpleName())));
            for (int step = 0; step < 10; step++) {
                device.idleFor(1000);
                Intent next = device.nextIntent();
                // An implicit intent has no component to launch, so the walk also ends there.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                screen = device.start(cls, next);
                device.idleFor(500);
                n++;
                report(screen, new File(out, String.format("%02d-%s.png", n, cls.getSimpleName())));
            }
        }
    }

    private static void report(Activity activity, File png) throws Exception {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        save(activity.getWindow().getDecorView(), png);
        int d = 0;
        // getShownDialogs lists dialogs shown at any time, so only those still showing are saved.
        // Each gets -dialog1, -dialog2 and so on added before ".png".
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog over " + activity.getClass().getSimpleName());
                save(dialog.getWindow().getDecorView(), new File(png.getPath().replace(".png", "-dialog" + (++d) + ".png")));
            }
        }
    }

    private static void save(View root, File png) throws Exception {
        List<String> shown = new ArrayList<>();
        collect(root, shown);
        for (String line : shown) {
            System.out.println("   " + line);
        }
        // Measuring with EXACTLY specs and laying out at 0,0 gives the view tree a phone-sized
        // frame to draw in, whatever size it had before.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + png);
    }

    private static void collect(View view, List<String> shown) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view.getClass().getSimpleName();
            String value = text.getText().toString();
            // An empty EditText is reported by its hint, so a blank form still shows what each
            // field is for.
            if (value.isEmpty() && view instanceof EditText && text.getHint() != null) {
                value = "hint: " + text.getHint();
            }
            if (!value.isEmpty()) {
                shown.add(kind + ": " + value);
            }
        } else if (view.isClickable() && view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            // Clickable leaf views with an id and no text, such as image buttons, are listed by
            // their resource entry name.
            shown.add(view.getClass().getSimpleName() + ": #" + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shown);
            }
        }
    }
}
