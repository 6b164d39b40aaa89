package app.signin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;

import com.project.xsigninstallsdk.XSignInstall;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK run as an app runs it, against stubs/SignInServer.java on port 8080. */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XSignInstall install = new XSignInstall(activity, "http://127.0.0.1:8080");
        install.start(activity);
        install.recordTime(activity, "Launch");
        // Each pass sleeps 50 ms of real time so HTTP replies from the background thread are
        // queued before one simulated second is idled; 35 passes outlast the 30000 ms countdown.
        for (int i = 0; i < 35; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        }
        System.out.println("installId: " + install.installId);
        System.out.println("pendingRecords: " + install.pendingRecords);
    }
}
