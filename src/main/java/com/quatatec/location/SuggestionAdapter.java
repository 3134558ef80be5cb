/*
 * Shows Baidu address suggestions as a list of rows and reports which row was tapped. The activity
 * hands in a list with setSuggestions, which redraws all rows. onBindViewHolder fills each row's
 * key and address text and attaches a click handler. That handler forwards the position and the
 * row's suggestion to the registered listener.
 */
package com.quatatec.location;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<AddressViewHolder> {
    private List<SuggestionResult.SuggestionInfo> suggestions;
    private LayoutInflater inflater;
    private OnAddressClickListener listener;

    public SuggestionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AddressViewHolder(inflater.inflate(R.layout.item_location_app, null));
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, final int position) {
        final SuggestionResult.SuggestionInfo suggestionInfo = suggestions.get(position);
        holder.keyText.setText(suggestionInfo.getKey());
        holder.addressText.setText(suggestionInfo.getAddress());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before a listener is registered are ignored.
                if(listener != null) {
                    listener.onAddressClick(position, suggestionInfo);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setSuggestions call, counts as zero rows, so the
        // RecyclerView draws nothing.
        return suggestions == null ? 0 : suggestions.size();
    }

    public List<SuggestionResult.SuggestionInfo> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<SuggestionResult.SuggestionInfo> suggestions) {
        // Stores the given list reference itself and redraws every row, so no per-item change
        // animation runs.
        this.suggestions = suggestions;
        notifyDataSetChanged();
    }

    public void setOnAddressClickListener(OnAddressClickListener listener) {
        this.listener = listener;
    }

    public interface OnAddressClickListener {
        void onAddressClick(int position, SuggestionResult.SuggestionInfo suggestionInfo);
    }
}
