/*
 * Reads a text file whose path is given relative to the external storage root and returns its
 * lines joined together. An empty string is returned when storage is unmounted, the file is absent
 * or reading throws, so callers treat empty as no value.
 */
package app.signin.storage;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileTextReader {
    public static String readFile(String filepath) {
        try{
            //首先判断是否存在SD卡
            boolean hasSDcard= Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if(hasSDcard){
                String fullPath = Environment.getExternalStorageDirectory().toString() +filepath;
                File file = new File(fullPath);
                if(file.exists()){
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    StringBuffer sb = new StringBuffer();
                    String str = null;
                    try {
                        while((str=br.readLine())!=null){
                            System.out.println("readline:"+str);
                            // readLine drops line terminators, so a file holding "a\nb" is
                            // returned as "ab".
                            sb.append(str);
                        }
                    } finally {
                        br.close();
                    }
                    return sb.toString();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
