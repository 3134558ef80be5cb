/*
 * Adapts a list of BaseViewHolder rows to a ListView. setData wraps raw items in one holder class
 * through reflection, while setHolderItems takes holders that are already built; either call
 * replaces the list that the getter methods read. The view type of a row is the number that the
 * registry's typeIds map gives the holder's class. getView lets the holder build a new view, or
 * bind itself to a recycled one.
 */
package com.vellevex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows are BaseViewHolders; each class registered in the registry is one
 * view type, numbered as the registry numbers it.
 */
public class HolderListAdapter extends BaseAdapter {

    private final Context context;
    private final ViewHolderTypeRegistry registry;
    /**
     * The list is replaced as a whole and never changed in place; it starts empty, so getCount is
     * 0 before any data is set.
     */
    private List<BaseViewHolder> items = new ArrayList<>();

    public HolderListAdapter(Context context, ViewHolderTypeRegistry registry) {
        this.context = context;
        this.registry = registry;
    }

    /**
     * Replaces the rows with one holderClass holder per item; holderClass needs a public
     * constructor taking the item.
     */
    public void setData(Class<? extends BaseViewHolder> holderClass, List<?> data) {
        List<BaseViewHolder> holders = new ArrayList<>();
        try {
            for (Object item : data) {
                for (Constructor<?> constructor : holderClass.getConstructors()) {
                    Class<?>[] types = constructor.getParameterTypes();
                    // A null item fits the first one-argument constructor found, whatever its
                    // parameter type; an item that no constructor accepts gets no row, so there
                    // can be fewer rows than items in data.
                    if (types.length == 1 && (item == null || types[0].isInstance(item))) {
                        holders.add((BaseViewHolder) constructor.newInstance(item));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Reflection failures, including an exception thrown inside the holder's constructor,
            // are rethrown with the class name, and the current rows are left as they were.
            throw new IllegalArgumentException("cannot wrap items in " + holderClass.getName(), e);
        }
        setHolderItems(holders);
    }

    public void setHolderItems(List<? extends BaseViewHolder> holders) {
        // Copied, so later changes to the caller's list do not reach the adapter.
        items = new ArrayList<>(holders);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1, since an empty registry would otherwise report zero view types.
        return Math.max(1, registry.typeIds.size());
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup uses the holder's exact runtime class, not a superclass.
        return registry.typeIds.get(items.get(position).getClass());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = items.get(position);
        // With no view to recycle, the holder creates its own; otherwise it rebinds the recycled
        // one, which ListView passes only for the same view type.
        if (convertView == null) {
            return holder.createView(context, parent);
        }
        holder.attachView(context, convertView);
        return convertView;
    }
}
