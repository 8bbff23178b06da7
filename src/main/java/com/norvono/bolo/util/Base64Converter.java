package com.norvono.bolo.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Converter {
    /**
     * get the string of base64 from an image path
     * @param image path of the file to encode
     * @return the base64 string, or null on failure
     */
    public String getBase64(String image){
        String base64=null;


        try {
            InputStream inputStream = new FileInputStream(image);
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    output.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // DEFAULT breaks lines every 76 characters and ends with a newline; use NO_WRAP where
            // a single line is needed.
            base64 = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            inputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }


        return base64;
    }
}
