/*
 * Shows a sectioned list of alert keyword tags in a RecyclerView, where each ListItem's getType()
 * chooses a one-letter section header (0) or a tag (1). onCreateViewHolder inflates the layout for
 * that type, and onBindViewHolder fills it, asking the app's database through MainActivity's
 * AppController how many jobs match each tag. A tag with matches opens JobAlertMatchesFragment
 * with the tag as ALERT_KEYWORD, and a tag without matches is restyled and disabled. The item list
 * and keywords list given to the constructor are held by reference, not copied.
 */
package com.lanletia.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.fragments.JobAlertMatchesFragment;
import com.lanletia.models.HeaderItem;
import com.lanletia.models.Item;
import com.lanletia.models.ListItem;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Headers and tags in display order; an adapter position is an index into this list.
     */
    private List<ListItem> consolidatedList;
    /**
     * Labels a tag must appear in for its click to navigate; the constructor replaces this empty
     * initial list with the caller's.
     */
    private List<String> keywords = new ArrayList<>();


    public AlertAdapter(List<ListItem> consolidatedList, ArrayList<String> keywords) {
        this.consolidatedList = consolidatedList;
        this.keywords = keywords;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is used as the view type, so getType must return only 0 or 1 for
        // onCreateViewHolder to build a holder.
        return consolidatedList.get(position).getType();

    }

    @Override
    public int getItemCount() {
        // A null list shows as empty, but the other methods index the list directly.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than 0 or 1 leaves viewHolder null, and null is returned.
        switch (viewType) {
            // header
            case 0: {
                view = inflater.inflate(R.layout.section_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }

            // general item
            case 1: {
                view = inflater.inflate(R.layout.item_tag, parent, false);
                viewHolder = new ItemViewHolder(view);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                final HeaderItem header = (HeaderItem) consolidatedList.get(position);
                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The header is a single char, turned into a one-character string.
                headerViewHolder.tvHeaderTitle.setText(Character.toString(header.getHeader()));
                // Flex grow is set only when the row is laid out by FlexboxLayoutManager, and it
                // lets the header widen over its line's free space.
                if (headerViewHolder.tvHeaderTitle.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                    FlexboxLayoutManager.LayoutParams layoutParams =
                            (FlexboxLayoutManager.LayoutParams) headerViewHolder.tvHeaderTitle.getLayoutParams();
                    layoutParams.setFlexGrow(1.0f);
                }

                break;
            }

            case 1: {
                final Item item = (Item) consolidatedList.get(position);
                final ItemViewHolder generalViewHolder = (ItemViewHolder) holder;
                final String alert = item.getItemLabel();
                generalViewHolder.tvItemLabel.setText(alert);

                System.out.println("ITEM: "+ alert);


                // Runs a database query on every bind and passes the label as all four arguments
                // of getMatchJobsCount.
                int cnt = ((AppController) MainActivity.getInstance().getApplication()).getDBAccess().getMatchJobsCount(alert,alert,alert,alert);

                System.out.println("MATCHES COUNT:" + cnt);

                // Only tags with at least one matching job get a click handler. A count of zero
                // restyles the tag and disables it; a recycled row gets the layout's style back.
                if (cnt > 0){
                    // Padding is given in dp and scaled by screen density; at density 2.0, 12 dp
                    // becomes 24 px and 6 dp becomes 12 px.
                    float dp = MainActivity.getInstance().getResources().getDisplayMetrics().density;
                    generalViewHolder.tvItemLabel.setBackground(MainActivity.getInstance().getResources().getDrawable(R.drawable.bg_bordered_oblong));
                    generalViewHolder.tvItemLabel.setPadding((int) (12 * dp), (int) (6 * dp), (int) (12 * dp), (int) (6 * dp));
                    generalViewHolder.tvItemLabel.setEnabled(true);
                    generalViewHolder.tvItemLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reads the label shown at click time, which equals alert while this
                            // holder stays bound to the same item; a label not in keywords does
                            // nothing.
                            if (keywords.contains(generalViewHolder.tvItemLabel.getText().toString())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("FROM_SCREEN", "ALERT");
                                bundle.putString("ALERT_KEYWORD", alert);
                                MainActivity.getInstance()._fragmentManager.switchTo(JobAlertMatchesFragment.class, bundle);
                            }
                        }
                    });
                }else{
                    generalViewHolder.tvItemLabel.setBackground(MainActivity.getInstance().getResources().getDrawable(R.drawable.bg_bordered_oblong_disabled));
                    // Unlike in the enabled branch, this padding is 15 raw pixels, and the text
                    // size is set to 14 sp.
                    generalViewHolder.tvItemLabel.setPadding(15,15,15,15);
                    generalViewHolder.tvItemLabel.setTextSize(14);
                    generalViewHolder.tvItemLabel.setEnabled(false);
                }
                break;
            }
        }

    }

    /**
     * *********************************************************************************************
     * View holders
     * *********************************************************************************************
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderTitle = (TextView) itemView.findViewById(R.id.section_text);

        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView tvItemLabel;


        ItemViewHolder(View view) {
            super(view);
            tvItemLabel = (TextView) view.findViewById(R.id.title);
        }
    }

}
