/*
 * Lazily creates a single image loader instance. getInstance hides ImageLoader.getInstance, so
 * calls made through this class return a MyImageLoader.
 */
package com.norvono.bolo.imageprocessing;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyImageLoader extends ImageLoader{

    /**
     * Volatile so that the double-checked lock in getOwnInstance never hands out a partly built
     * object.
     */
    private static volatile MyImageLoader instance;


    /** Returns singleton class instance */
    public static ImageLoader getInstance() {
        return getOwnInstance();
    }

    public static MyImageLoader getOwnInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new MyImageLoader();
                }
            }
        }
        return instance;
    }



}
