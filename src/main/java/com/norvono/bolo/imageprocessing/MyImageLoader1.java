package com.norvono.bolo.imageprocessing;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyImageLoader1 extends ImageLoader{

    private static volatile MyImageLoader1 instance;


    /** Returns singleton class instance */
    public static ImageLoader getInstance() {
        return getInstance_2();
    }

    public static MyImageLoader1 getInstance_2() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new MyImageLoader1();
                }
            }
        }
        return (MyImageLoader1) instance;
    }



}
