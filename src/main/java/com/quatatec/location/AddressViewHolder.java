/*
 * Holds the two text views of one suggestion row, looked up once when the row is created so that
 * binding can set the key and address text.
 */
package com.quatatec.location;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class AddressViewHolder extends RecyclerView.ViewHolder {
    public TextView keyText;

    public TextView addressText;

    public AddressViewHolder(View itemView) {
        super(itemView);
        keyText = itemView.findViewById(R.id.tvAddress);
        addressText = itemView.findViewById(R.id.tvAddressDetail);
    }
}
