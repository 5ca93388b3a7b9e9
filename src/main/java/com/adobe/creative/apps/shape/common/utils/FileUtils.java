/*
 * Writes a string to a file and reports the outcome through a SuccessErrorCallBack. Open and write
 * errors, and also errors on flush or close, all end in onError.
 */
package com.adobe.creative.apps.shape.common.utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * The callback fires exactly once, from the finally block, after the streams are closed.
     */
    public static void writeToFile(String filePath, String data, SuccessErrorCallBack successErrorCallBack) {
        boolean success = true;
        FileOutputStream fileOutputStream = null ;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(filePath);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            // getBytes uses the platform default charset.
            bufferedOutputStream.write(data.getBytes());
        } catch (FileNotFoundException e) {
            success = false;
            e.printStackTrace();
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }finally {
            if(success) {
                try {
                    // The buffered stream is flushed first so its bytes reach the file. Closing it
                    // also closes the underlying stream, and under the Closeable contract the
                    // second close below has no effect.
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure to flush or close still counts as an error, even though the write
                    // itself succeeded.
                    success = false ;
                }
            } else if (fileOutputStream != null) {
                // After a failed write the file is closed without flushing what is buffered.
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(success) {
                successErrorCallBack.onSuccess();
            } else {
                successErrorCallBack.onError();
            }
        }
    }
}
