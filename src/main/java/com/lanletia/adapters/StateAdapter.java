/*
 * Shows each State's name in a plain list, binding one text view per row from the list passed to
 * the constructor.
 */
package com.lanletia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.models.State;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<State> stateList;

    public StateAdapter(List<State> stateList) {
        this.stateList = stateList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the city item layout, and the name goes into its shared city/state text view.
        return new StateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates StateViewHolder.
        StateViewHolder viewHolder = (StateViewHolder) holder;
        viewHolder.tvStateName.setText(stateList.get(position).getStateName());
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows; a null list would fail here.
        return stateList.size();
    }

    public static class StateViewHolder extends RecyclerView.ViewHolder{

        private TextView tvStateName;

        public StateViewHolder(View itemView) {
            super(itemView);

            tvStateName = itemView.findViewById(R.id.tv_advanced_city_state);

        }
    }
}
