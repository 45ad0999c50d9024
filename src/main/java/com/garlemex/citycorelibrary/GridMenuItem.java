/*
 * Holds the icon, title and Intent for one grid cell.
 */
package com.garlemex.citycorelibrary;

import android.content.Intent;

/**
 * One cell of a grid menu: its icon, its title and the Intent a tap starts
 */
public class GridMenuItem {

    private int imageResourceId;

    private String title;

    private Intent intent;

    public GridMenuItem(int imageResourceId, String title, Intent intent){
        // The fields are set only here and have no setters. getIntent returns this same Intent
        // object.
        this.imageResourceId = imageResourceId;
        this.title = title;
        this.intent = intent;
    }

    public int getImageResourceId(){
        return imageResourceId;
    }

    public String getTitle(){
        return title;
    }

    public Intent getIntent(){
        return intent;
    }
}
