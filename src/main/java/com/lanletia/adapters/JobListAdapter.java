/*
 * Binds Job objects to row_job_list rows that show the title, formatted date, plain-text
 * description, "city, state" location and an applied badge. Tapping a row hands the Job to the
 * JobOpenListener passed in. setJobList and filterList both swap in a new list by reference and
 * redraw every row, so the caller builds any filtered list itself.
 */
package com.lanletia.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.JobOpenListener;
import com.lanletia.models.Job;

import java.util.List;

public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> {

    /**
     * Highest position setAnimation has animated so far; -1 means none yet.
     */
    private int lastPosition = -1;
    private Context ctx;
    private List<Job> list;
    /**
     * Stored by setOnItemClickListener; row taps in onBindViewHolder go to listener instead.
     */
    private OnItemClickListener onItemClickListener;
    private JobOpenListener listener;


    public JobListAdapter(Activity context, List<Job> list, JobOpenListener listener) {

        ctx = context;
        this.list = list;
        this.listener = listener;
    }


    public void setJobList(List<Job> jobList) {
        this.list = jobList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView jobTitle, jobDesc, jobLocation, time;
        public FrameLayout frameJobApplied;
        public TextView tvAppliedStatus;


        public ViewHolder(View view) {
            super(view);
            jobTitle = (TextView) view.findViewById(R.id.job_title);
            jobDesc = (TextView) view.findViewById(R.id.tv_job_desc);
            jobLocation = (TextView) view.findViewById(R.id.tv_job_loc);
            time = (TextView) view.findViewById(R.id.tv_time);
            frameJobApplied = (FrameLayout) view.findViewById(R.id.frame_job_applied);
            tvAppliedStatus = (TextView) view.findViewById(R.id.tv_applied);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_job_list, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Job job = list.get(position);

        holder.jobTitle.setText(job.getJobTitle());
        holder.time.setText(BasicUtils.dateFormatter(job.getDateEnterString()));
        // The literal string "null" counts as missing, the same as a null reference.
        if (job.getJobDesc() != null && !job.getJobDesc().equals("null")) {
            // HTML is parsed twice. The first pass decodes escaped markup into tags, and the
            // second drops those tags. For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>",
            // then "Hi".
            String desc = stripHtml(job.getJobDesc()).toString();
            holder.jobDesc.setText(Html.fromHtml(desc).toString());
        } else {
            holder.jobDesc.setText("No Description");
        }
        holder.jobLocation.setText(job.getJobCity() + ", " + job.getJobState());

        // Only the exact string "true" shows the applied badge, and the else branch hides it again
        // on a recycled row.
        if (job.getJobApplied() != null && job.getJobApplied().equals("true")) {
            holder.frameJobApplied.setVisibility(View.VISIBLE);
        } else {
            holder.frameJobApplied.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onJobOpen(job);
            }
        });

    }

    /**
     * Has the same effect as setJobList: the given list replaces the current one and every row
     * rebinds.
     */
    public void filterList(List<Job> jobs) {
        list = jobs;
        notifyDataSetChanged();
    }

    private Spanned stripHtml(String s) {

        // FROM_HTML_MODE_LEGACY needs API 24; older versions use the one-argument form, which
        // behaves as legacy mode.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }

    }


    @Override
    public int getItemCount() {
        // The list must not be null.
        return list.size();
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, Job job, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void setAnimation(View view, int position) {
        // Animates a row only the first time a higher position appears; after positions 0 to 5
        // animate, rebinding 3 does nothing, and binding 6 animates it and sets lastPosition to 6.
        if (position > lastPosition) {
            Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_bottom);
            view.startAnimation(anim);
            lastPosition = position;
        }
    }

}
