package pw.bribenix.xc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app under Robolectric as its host, with the stand-in. It launches the manifest's
 * MAIN/LAUNCHER activity and does what Android and the device would do, and no more: it plays the
 * splash video (prepared, then completed) and starts each activity the app asks for. Each screen's
 * class is printed and a PNG of it saved under target/screens. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Start {

    @Test
    public void run() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File screens = new File("target/screens");
        screens.mkdirs();
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            StandIn.settle(2000);
            VideoView video = find(activity.getWindow().getDecorView(), VideoView.class);
            ShadowVideoView player = video == null ? null : shadowOf(video);
            if (player != null && player.getOnPreparedListener() != null) {
                player.getOnPreparedListener().onPrepared(null);
                StandIn.settle(2000);
            }
            File png = new File(screens, n + "-" + screen.getSimpleName() + ".png");
            save(activity.getWindow().getDecorView(), png);
            System.out.println("Screen " + n + ": " + screen.getName() + " -> " + png);
            if (player != null && player.getOnCompletionListener() != null) {
                player.getOnCompletionListener().onCompletion(null);
                StandIn.settle(500);
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void save(View root, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
