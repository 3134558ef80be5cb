/*
 * A RecyclerView view holder that also carries the BaseViewHolder item it is bound to, stored and
 * read back through a plain setter and getter.
 */
package com.vellevex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    // item model
    private BaseViewHolder item;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public void setItem(BaseViewHolder item) {
        this.item = item;
    }

    public BaseViewHolder getItem() {
        return item;
    }
}
