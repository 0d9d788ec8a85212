/*
 * A mutable pairing of a row title with its list of HorizontalModel items; the getter returns the
 * stored list itself, so callers share and can change it.
 */
package com.zennevio.mobiletalkies.Adapters.Models;

import java.util.ArrayList;

/**
 * One row: a title above its horizontal list of posters.
 */
public class VerticleModel {
    String title;
    ArrayList<HorizontalModel> arrayList;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<HorizontalModel> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<HorizontalModel> arrayList) {
        this.arrayList = arrayList;
    }
}
