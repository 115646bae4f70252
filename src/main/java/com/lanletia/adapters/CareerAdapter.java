/*
 * Binds a list of Career entries to rows built from item_career_res, showing each entry's title,
 * description and reformatted creation date. Tapping a row passes its Career to the OnCareerOpen
 * callback given to the constructor, which decides what opening a career means.
 */
package com.lanletia.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.models.Career;

import java.util.List;

public class CareerAdapter extends RecyclerView.Adapter<CareerAdapter.ViewHolder> {
    private List<Career> careerList;
    private Activity context;
    private OnCareerOpen callback;

    public CareerAdapter(Activity context, final List<Career> careerList, final OnCareerOpen callback) {
        this.careerList = careerList;
        this.context = context;
        this.callback = callback;

    }

    /**
     * Implemented by the caller to react when a row is tapped.
     */
    public interface OnCareerOpen {
        void onSelectCareer(Career career);
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_career_res, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Career career = careerList.get(position);
        holder.tvPDFTitle.setText(career.getTitle());
        holder.tvPDFDescription.setText(career.getDescription());
        // The listener is replaced on each bind, so a recycled row reports the career at its
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSelectCareer(career);
            }
        });

        // The creation date goes through BasicUtils.changeDateFormat before the "Date Updated: "
        // prefix is added.
        holder.tvPDFDate.setText("Date Updated: " +  BasicUtils.changeDateFormat(career.getCreated_at()));

    }


    @Override
    public int getItemCount() {
        // The list must be non-null, and it is held by reference, so changes made outside need a
        // notify call to show.
        return careerList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rllayout;
        TextView tvPDFTitle, tvPDFDescription, tvPDFDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvPDFTitle = (TextView) itemView.findViewById(R.id.tv_pdf_title);
            tvPDFDescription = (TextView) itemView.findViewById(R.id.tv_pdf_desc);
            tvPDFDate = (TextView) itemView.findViewById(R.id.tv_handbook_date);

        }
    }





}
