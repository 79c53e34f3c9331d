/*
 * Follows the launcher path under Robolectric. It builds MainActivity from a launcher intent,
 * checks that the content frame holds MainFragment, then checks that the activity it started is
 * GuideActivity and builds that too. For each screen, print lists the visible texts and content
 * descriptions found by collect and writes a 480 by 800 PNG of the decor view. The guide check
 * relies on first-run state, which each Robolectric test starts with.
 */
package com.dortevia.autoclicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dortevia.autoclicker.guide.GuideActivity;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does and prints what each screen shows (README's start command).
 * On a first run MainActivity opens the guide, which is started and printed too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensMainScreenAndGuideOnFirstRun() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dortevia.autoclicker", MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, so its fragments
        // are attached before the check.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentById(R.id.contentFrame) instanceof MainFragment);
        print("Main screen", main);

        // Returns the first started intent not yet read. If MainActivity started nothing, this is
        // null and the test fails on the next line.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        print("Guide (first run)", Robolectric.buildActivity(GuideActivity.class, guide).setup().get());
    }

    private static void print(String title, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : texts) System.out.println("  " + text);

        // EXACTLY specs force a 480 by 800 pixel layout whatever the display size, so every
        // screenshot has the same frame.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Under the class's NATIVE graphics mode, draw paints real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path: the file lands in a "target" folder under the working directory, e.g.
        // target/MainActivity.png, and FileOutputStream needs that folder to exist.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  [screenshot: " + png.getPath() + "]");
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their text is listed. A TextView with
        // empty text falls through to its content description, which is shown in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            texts.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
