/*
 * A serializable holder pairing one item with its view. createView inflates the layout and calls
 * attachView, which stores the context and view, then calls afterViewCreated before bindView, so
 * child lookups are ready when binding starts. The check flag and the attribute map let callers
 * mark a holder, as TabGridView does for the chosen tab.
 */
package com.vellevex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One item together with the way it is shown: itemViewId is inflated, afterViewCreated looks up
 * the child views and bindView fills them from content. The view and context are not serialized.
 */
public abstract class BaseViewHolder<T> implements Serializable {

    public T content;
    protected transient Context context;
    /**
     * Null until createView or attachView runs; findById and getView depend on it.
     */
    private transient View view;
    private boolean check;
    private HashMap<String, Object> attrs = new HashMap<>();

    public BaseViewHolder(T item) {
        this.content = item;
    }

    public abstract int itemViewId();

    public abstract void afterViewCreated();

    public abstract void bindView(T content);

    /**
     * Inflates itemViewId into parent's layout params (not attached).
     */
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(itemViewId(), parent, false);
        attachView(context, view);
        return view;
    }

    /**
     * Takes view (made by a holder of the same class), looks up its children and binds content.
     */
    public void attachView(Context context, View view) {
        this.context = context;
        this.view = view;
        afterViewCreated();
        bindView(content);
    }

    public View findById(int id) {
        return view.findViewById(id);
    }

    public View getView() {
        return view;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public boolean hasAttr(String key) {
        return attrs.containsKey(key);
    }

    /**
     * Returns null for a missing key. A value of another type makes cast throw ClassCastException.
     */
    public <A> A getAttr(String key, Class<A> type) {
        return type.cast(attrs.get(key));
    }

    /**
     * The fragment a tab holder opens; none unless a subclass gives one.
     */
    public Fragment getFragment() {
        return null;
    }
}
