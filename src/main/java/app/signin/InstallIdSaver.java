/*
 * Handles the reply to a config request. When the reply carries a non-empty install id, it stores
 * that id on the shared install object and sets a locked flag in the private "signinmsg"
 * preferences. It then writes the id to a file on external storage, but only if that file is empty
 * or missing. Failures are ignored. The file path is relative to the external storage root, the
 * same way FileTextReader resolves it, so both classes use the same file.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.signin.api.ApiRequest;

import com.project.xsigninstallsdk.XSignInstall;
import com.project.xsigninstallsdk.model.ConfigInfo;

import app.signin.storage.FileTextReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class InstallIdSaver implements ApiRequest.ResponseListener{

    private final XSignInstall install;

    public InstallIdSaver(XSignInstall install) {
        this.install = install;
    }

    @Override
    public void onSuccess(Object data) {
        // The listener expects the payload to be a ConfigInfo; any other type makes this cast
        // throw.
        ConfigInfo info = (ConfigInfo) data;
        if(info.getData() != null){
            //存文件和sp表
            Log.e("dfdsfd","in ");
            // installId is overwritten even when the new id is empty, although nothing is
            // persisted in that case.
            install.installId = info.getData().getInstallId();
            if(!TextUtils.isEmpty(install.installId)){
                //存本地
                SharedPreferences.Editor localEditor = install.context.getSharedPreferences("signinmsg",
                        Context.MODE_PRIVATE).edit();
                localEditor.putBoolean("islocked", true);
                localEditor.apply();

                // readFile returns an empty string on a missing file, unmounted storage or a read
                // error, so each of those cases leads to a write, while a readable non-empty id
                // file is kept as it is.
                if(TextUtils.isEmpty(FileTextReader.readFile(install.installIdPath))){
                    writeText(install.installId, install.installIdPath);
                }
                Log.e("dfdsfd","next:: ");
            }
        }
    }

    @Override
    public void onFailure(int status, Exception e) {

    }

    private void writeText(String msg, String filePath) {
        try {
            //首先判断sd卡是否存在
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            Log.e("dfdsfd", "writeText: sdCardExist:" + sdCardExist);
            if (sdCardExist) {
                // filePath is appended directly to the root, so a path such as "/x/id.txt" gives
                // "<root>/x/id.txt" and one without a leading separator joins onto the root's last
                // name.
                String fullPath = Environment.getExternalStorageDirectory().toString() + filePath;
                File file = new File(fullPath);
                Log.e("dfdsfd", "writeText: aa::" + file.getPath());
                if (file.exists()) {
                    Log.e("dfdsfd", "writeText: aaa");
                    // Deleting first means the append-mode writer below starts on an empty file,
                    // so the file ends up holding only msg.
                    file.delete();
                }
                Log.e("dfdsfd", "writeText: aaaa");
                file.createNewFile();
                Log.e("dfdsfd", "writeText: a");
                BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
                try {
                    Log.e("dfdsfd", "writeText: b");
                    writer.write(msg);
                    Log.e("dfdsfd", "writeText: c" );
                    writer.flush();
                    Log.e("dfdsfd", "writeText: d");
                } finally {
                    writer.close();//记得关闭
                }
            }
        } catch (Exception e) {
            Log.e("dfdsfd", "writeText: " + e.toString());
            e.printStackTrace();
        }
    }
}
