/*
 * Assigns each BaseViewHolder subclass a numeric type id and records a per-type boolean flag. The
 * three maps are kept in step: class to id, id to class, and id to flag. register may be chained,
 * and each class is registered at most once.
 */
package com.vellevex.adapter;

import java.util.HashMap;

public class ViewHolderTypeRegistry {

    public HashMap<Class<? extends BaseViewHolder>, Integer> typeIds;
    public HashMap<Integer, Class<? extends BaseViewHolder>> typeClasses;
    public HashMap<Integer, Boolean> typeFlags;

    public static ViewHolderTypeRegistry create() {
        return new ViewHolderTypeRegistry();
    }

    public ViewHolderTypeRegistry() {
        typeIds = new HashMap<>();
        typeClasses = new HashMap<>();
        typeFlags = new HashMap<>();
    }

    public ViewHolderTypeRegistry register(Class<? extends BaseViewHolder> type) {
        return register(type, false);
    }

    public ViewHolderTypeRegistry register(Class<? extends BaseViewHolder> type, boolean shouldOpen) {
        return registerType(type, shouldOpen);
    }

    private ViewHolderTypeRegistry registerType(Class<? extends BaseViewHolder> viewHolderType, boolean shouldOpen) {
        // A class already present keeps its first id and flag; a repeat registration changes
        // nothing.
        if (!typeIds.containsKey(viewHolderType)) {
            // Ids are dense and start at zero in registration order: registering A, then B, then A
            // again gives A=0 and B=1.
            int id = typeIds.size();
            typeIds.put(viewHolderType, id);
            typeClasses.put(id, viewHolderType);
            typeFlags.put(id, shouldOpen);
        }
        return this;
    }

    private String getClassName(Class<BaseViewHolder> clazz) {
        return clazz.getName();
    }
}
