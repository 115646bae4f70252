/*
 * Binds Match objects to the same row_job_list layout as the job list, with title, date,
 * plain-text description, "city state" location and applied badge. Unread matches get a mint
 * border on the info and next areas, and read ones get the rec border; API checks and the
 * getDrawable helper choose which Android calls apply it. A tap first restyles the row as read
 * through markAsRead and then passes the Match to the JobOpenListener. updateData swaps in a new
 * list by reference and rebinds every row.
 */
package com.lanletia.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.JobOpenListener;
import com.lanletia.models.Match;

import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.ViewHolder> {

    private Context context;
    private List<Match> jobList;
    private JobOpenListener jobOpenListener;

    public MatchAdapter(Context context, List<Match> jobList, JobOpenListener jobOpenListener) {
        this.context = context;
        this.jobList = jobList;
        this.jobOpenListener = jobOpenListener;
    }


    /**
     * The old list is dropped, not merged, and the caller's list is kept without copying.
     */
    public void updateData(List<Match> jobMatches) {

        this.jobList = jobMatches;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_job_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Match match = jobList.get(position);

        holder.jobTitle.setText(match.getJobTitle());
        holder.time.setText(BasicUtils.dateFormatter(match.getDateEnterString()));
        // Uses the same two-pass HTML handling as the job list: the first pass decodes escaped
        // markup and the second strips the tags this produces.
        if (match.getJobDesc() != null && !match.getJobDesc().equals("null")) {
            String desc = stripHtml(match.getJobDesc()).toString();
            holder.jobDesc.setText(Html.fromHtml(desc).toString());
        } else {
            holder.jobDesc.setText("No Description");
        }
        // City and state are joined with a space here, not with a comma as in JobListAdapter.
        holder.jobLocation.setText(match.getJobCity() + " " + match.getJobState());

        // Padding is set again after every background change, so viewInfo keeps 10 on each side
        // and viewNext keeps 5 on top whatever padding the drawable carries.
        if (!match.isRead()) {
            // setBackground exists from API 16; earlier versions take the resource-id form
            // instead.
            if (BasicUtils.checkIfJellyBeanOrLater()) {
                holder.viewInfo.setBackground(getDrawable(context, R.drawable.bg_rounded_border_mint));
                holder.viewNext.setBackground(getDrawable(context, R.drawable.bg_rounded_border_mint));
                holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
                holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
            } else {
                holder.viewInfo.setBackgroundResource(R.drawable.bg_rounded_border_mint);
                holder.viewNext.setBackgroundResource(R.drawable.bg_rounded_border_mint);
                holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
                holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
            }
        } else {
            if (BasicUtils.checkIfJellyBeanOrLater()) {
                holder.viewInfo.setBackground(getDrawable(context, R.drawable.bg_rounded_border_rec));
                holder.viewNext.setBackground(getDrawable(context, R.drawable.bg_rounded_border_rec));
                holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
                holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
            } else {
                holder.viewInfo.setBackgroundResource(R.drawable.bg_rounded_border_rec);
                holder.viewNext.setBackgroundResource(R.drawable.bg_rounded_border_rec);
                holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
                holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
            }
        }

        // A recycled row hides the badge again unless the flag is exactly "true".
        if (match.getJobApplied() != null && match.getJobApplied().equals("true")) {
            holder.frameJobApplied.setVisibility(View.VISIBLE);
        } else {
            holder.frameJobApplied.setVisibility(View.GONE);

        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restyles the row before opening so it looks read at once; this changes only
                // views, and the next bind styles the row from match.isRead() again.
                markAsRead(holder);
                jobOpenListener.onJobOpen(match);
            }
        });
    }

    public Drawable getDrawable(Context context, int id) {
        // Resources.getDrawable(int, Theme) exists from API 21, and a null theme applies none;
        // older versions fall back to the one-argument form.
        if (BasicUtils.checkIfLollipopOrLater()) {
            return context.getResources().getDrawable(id, null);
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    @Override
    public int getItemCount() {
        return jobList.size();
    }

    private Spanned stripHtml(String s) {

        // FROM_HTML_MODE_LEGACY needs API 24; the one-argument form serves older versions.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }

    }

    /**
     * Applies the same rec border and padding as the read branch of onBindViewHolder, to the
     * holder passed in rather than to a position.
     */
    private void markAsRead(ViewHolder holder) {

        if (BasicUtils.checkIfJellyBeanOrLater()) {
            holder.viewInfo.setBackground(getDrawable(context, R.drawable.bg_rounded_border_rec));
            holder.viewNext.setBackground(getDrawable(context, R.drawable.bg_rounded_border_rec));
            holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
            holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
        } else {
            holder.viewInfo.setBackgroundResource(R.drawable.bg_rounded_border_rec);
            holder.viewNext.setBackgroundResource(R.drawable.bg_rounded_border_rec);
            holder.viewInfo.setPadding(Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10), Commons.convertDpToPixel(10));
            holder.viewNext.setPadding(0, Commons.convertDpToPixel(5), 0, 0);
        }


    }

    /**
     * Adds the two bordered areas, viewInfo and viewNext, to the text fields it shares with the
     * job list row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView jobTitle, jobDesc, jobLocation, time;
        LinearLayout viewInfo;
        RelativeLayout viewNext;
        public FrameLayout frameJobApplied;
        public TextView tvAppliedStatus;


        ViewHolder(View itemView) {
            super(itemView);
            jobTitle = (TextView) itemView.findViewById(R.id.job_title);
            jobDesc = (TextView) itemView.findViewById(R.id.tv_job_desc);
            jobLocation = (TextView) itemView.findViewById(R.id.tv_job_loc);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            // In row_job_list these ids must be a LinearLayout and a RelativeLayout, or these
            // casts throw.
            viewInfo = (LinearLayout) itemView.findViewById(R.id.view_job_infos);
            viewNext = (RelativeLayout) itemView.findViewById(R.id.view_next);
            frameJobApplied = (FrameLayout) itemView.findViewById(R.id.frame_job_applied);
            tvAppliedStatus = (TextView) itemView.findViewById(R.id.tv_applied);

        }
    }
}
