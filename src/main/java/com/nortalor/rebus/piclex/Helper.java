package com.nortalor.rebus.piclex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Helper {

    /**
     * To load a bitmap from uri string
     * @param imgUri uri string
     * @return return the bitmap
     */
    public static Bitmap loadBitmapFromUri(String imgUri){

        // Returns null for a null or empty uri, on I/O failure, or when the data is not a
        // decodable image. The download blocks the calling thread, which Android does not allow on
        // the main thread.
        Bitmap bmp = null;
        if(imgUri!=null && !imgUri.isEmpty()) {
            try {
                URL imageUrl = new URL(imgUri);
                InputStream in = (InputStream) imageUrl.getContent();
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bmp;
    }

}
