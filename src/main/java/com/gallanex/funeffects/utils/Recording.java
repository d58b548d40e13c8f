/*
 * Value object for one saved recording, holding a path, a type index, a date string and a
 * duration. It is Serializable, so it can go through Java serialization.
 */
package com.gallanex.funeffects.utils;

import java.io.Serializable;

public class Recording implements Serializable{

    String path;
    int type;
    String date;
    int duration;

    public Recording(String path, int type, String date, int duration){
        this.path = path;
        this.type = type;
        this.date = date;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
