// Stand-in for the fuzz UI/util toolkit (not served by any registry): a list adapter over a list
// of objects, each shown in a view of class V.
package com.fuzz.android.poweradapter.view;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class PowerObjectViewAdapter<T extends List<O>, O, V extends View> extends BaseAdapter {
    protected final Class<V> mViewClass;
    protected T mObjects;

    public PowerObjectViewAdapter(Class<V> viewClass) {
        mViewClass = viewClass;
    }

    public void setObjects(T objects) {
        mObjects = objects;
    }

    public abstract void setViewData(V view, int position);

    @Override
    public O getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
