/*
 * Listens for the result of a records upload. On success it clears the sent map. On failure it
 * saves the records to the "SendingFailure" store under "recordSendingFailure".
 */
package app.signin;

import android.util.Log;

import app.signin.api.ApiRequest;

import com.project.xsigninstallsdk.XSignInstall;

import java.util.LinkedHashMap;

/**
 * 发送失败存本地逻辑
 */
public class SendRecordCallback implements ApiRequest.ResponseListener{

    private final XSignInstall install;
    private final LinkedHashMap records;
    private final String tag;

    public SendRecordCallback(XSignInstall install, LinkedHashMap records, String tag) {
        this.install = install;
        this.records = records;
        this.tag = tag;
    }

    @Override
    public void onFailure(int status, Exception e) {
        Log.e("livelyInfo", "onFaileure: ");
        // For "thirtyfive", records already stored as failed are merged in first, and stored
        // entries overwrite same-key entries. For "beforethirtyfive", the records are saved alone.
        // Any other tag saves nothing.
        switch (tag){
            case "thirtyfive":
                LinkedHashMap map = install.readRecords(install.context, "SendingFailure", "recordSendingFailure");
                if(!map.isEmpty()){
                    records.putAll(map);
                }
                install.saveRecords(install.context, "SendingFailure", "recordSendingFailure", records);
                break;
            case "beforethirtyfive":
                install.saveRecords(install.context, "SendingFailure", "recordSendingFailure", records);
                break;
        }
    }

    @Override
    public void onSuccess(Object data) {
        Log.e("livelyInfo", "onSuccess: ");
        // This empties the very map passed to the constructor, so a caller's map such as
        // pendingRecords is emptied too.
        records.clear();
    }
}
