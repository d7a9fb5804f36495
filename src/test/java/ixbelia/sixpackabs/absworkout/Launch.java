package ixbelia.sixpackabs.absworkout;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app, run by {@code mvn -B -q test -Dtest=Launch} (not a test: its name is not
 * one). It does the host's part: it starts the manifest's launcher activity as the launcher would,
 * runs the main looper past the splash and starts each activity a screen asks for, until one
 * stays. For each screen it prints the activity, its title and its visible texts, and saves a
 * picture of its window under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ArrayDeque<Intent> started = new ArrayDeque<>();
        started.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        new File("target/screens").mkdirs();
        int screen = 0;
        while (!started.isEmpty()) {
            Intent intent = started.poll();
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(++screen, activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // the host hands back the latest start first; keep the order they were started in
            ArrayDeque<Intent> latest = new ArrayDeque<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                latest.push(next);
            }
            started.addAll(latest);
            if (!activity.isFinishing() && started.isEmpty()) {
                System.out.println("stays: " + type.getName());
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        System.out.println("screen " + screen + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished itself)" : ""));
        System.out.println("  title: " + activity.getTitle());
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file);
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
