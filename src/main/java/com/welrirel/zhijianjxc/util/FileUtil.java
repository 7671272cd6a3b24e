/*
 * Appends a string buffer as one line to a file, creating the directory and the file when they are
 * missing.
 */
package com.welrirel.zhijianjxc.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = FileUtil.class.getName();

    /**
     * A blank directory or file name and a null buffer are logged and ignored. Each call appends
     * the text plus a line separator, so repeated calls accumulate, and failures are logged rather
     * than thrown.
     */
    public static void writeStrToFile(String dir_path, String fileName, StringBuffer strBuffer){
        if(JxcStringUtils.isBlank(dir_path)){
            Log.e(TAG, "dirPath: 路径为空错误");
            return;
        }
        if(JxcStringUtils.isBlank(fileName)){
            Log.e(TAG, "fileName: 文件名为空");
            return;
        }
        if(strBuffer == null){
            Log.e(TAG, "没有要记录的信息");
            return;
        }
        File dir_file = new File(dir_path);
        if (!dir_file.exists()) {
            dir_file.mkdirs();
        }
        File file_name = new File(dir_file.toString(),fileName);
        if (!file_name.exists()) {
            try {
                file_name.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, "createNewFile err", e);
            }
        }
        try {
            Log.e(TAG, "writeStrToFile: "+file_name.getPath());
            // FileWriter in append mode creates a missing file itself, so a failed createNewFile
            // above does not stop the write; try-with-resources closes both writers and flushes
            // the buffer.
            try (FileWriter fileWriter = new FileWriter(file_name, true);
                 BufferedWriter bf = new BufferedWriter(fileWriter)) {
                bf.write(strBuffer.toString());
                bf.newLine();
            }
        } catch (IOException e) {
            Log.e(TAG, "Writer err", e);
        }
    }

}
