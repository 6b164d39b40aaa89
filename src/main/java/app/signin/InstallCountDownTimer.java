/*
 * A countdown that ignores its ticks and, on expiry, reloads the install id from the
 * external-storage file and, if any records are pending, records a standing time for the activity
 * and sends the pending records tagged "beforethirtyfive".
 */
package app.signin;

import android.app.Activity;
import android.os.CountDownTimer;

import app.signin.storage.FileTextReader;

import com.project.xsigninstallsdk.XSignInstall;

public class InstallCountDownTimer extends CountDownTimer{

    private final XSignInstall install;
    private final Activity activity;

    public InstallCountDownTimer(XSignInstall install, long millisInFuture, long countDownInterval, Activity activity) {
        super(millisInFuture, countDownInterval);
        this.install = install;
        this.activity = activity;
    }

    /**
     * Ticks are ignored; only the final expiry does work.
     */
    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // An empty string comes back here when storage is unmounted, the file is absent or reading
        // fails.
        install.installId = FileTextReader.readFile(install.installIdPath);
        if(install.pendingRecords.size() != 0){
            install.recordTime(activity, "StandingTime");
            install.sendRecords("beforethirtyfive", install.pendingRecords);
        }
    }
}
