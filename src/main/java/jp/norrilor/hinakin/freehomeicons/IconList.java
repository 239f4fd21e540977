package jp.norrilor.hinakin.freehomeicons;

import android.graphics.drawable.Drawable;

/**
 * One launcher app as the package manager lists it: its package, launcher activity, name and icon.
 */
public class IconList {
    String apppackage;
    String activity;
    String name;
    Drawable icon;

    IconList(String apppackage, String activity, String name, Drawable icon) {
        this.apppackage = apppackage;
        this.activity = activity;
        this.name = name;
        this.icon = icon;
    }
}
