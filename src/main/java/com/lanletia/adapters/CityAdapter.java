/*
 * Shows each City's name in a row inflated from item_city, with one view type and no click
 * handling.
 */
package com.lanletia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.models.City;

import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<City> cityList;

    public CityAdapter(List<City> cityList) {
        this.cityList = cityList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_city, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only CityViewHolder.
        CityViewHolder cityViewHolder = (CityViewHolder) holder;
        City city = cityList.get(position);
        cityViewHolder.tvCityName.setText(city.getCityName());
    }

    @Override
    public int getItemCount() {
        // A null list throws here, and the list is not copied, so callers must notify the adapter
        // after changing it.
        return cityList.size();
    }

    public static class CityViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCityName;

        public CityViewHolder(View itemView) {
            super(itemView);
            this.tvCityName = (TextView) itemView.findViewById(R.id.tv_advanced_city_state);
        }
    }
}
