/*
 * A launch tool run on its own rather than as a test. It starts the package's launcher activity on
 * a 360×640 dp xhdpi screen and prints every visible non-empty text. It then draws the decor view
 * into target/start.png. -Dmedia names a folder to install into storage; left empty,
 * MediaHost.install(null) grants no permissions. -Dtap names a view id to click before capturing.
 */
package dormetix.videocutter.audiovideocutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the manifest's launcher activity
 * as a phone would, prints the texts on the screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        String media = System.getProperty("media", "");
        MediaHost.install(media.isEmpty() ? null : new File(media));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // -Dtap=ID presses the view of that id name (a home tile, say), as a user would.
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            activity.findViewById(activity.getResources().getIdentifier(tap, "id", activity.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
            // The sleep lets work started by the tap run off the main thread, and the idle then
            // delivers what it posted.
            Thread.sleep(3000);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getName() + " ==");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, about 720×1280 px from the qualifiers'
        // 360×640 dp at xhdpi's 2× scale.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, whose target folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png ==");
    }

    static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Texts print depth-first in child order, with empty text views left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
