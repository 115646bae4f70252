/*
 * Reuses AlertAdapter's sectioned list of headers and tags, but renders each tag with a checkbox
 * from item_edit_alert instead of a match count. Checking a box marks the Item selected, records
 * its label in selectedItems and hides the row; unchecking clears the mark and drops the label.
 * getKeywords hands back that selectedItems list so the caller can act on the checked labels. The
 * same item list and keywords reach both this class and AlertAdapter, each keeping its own fields.
 */
package com.lanletia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.lanletia.R;
import com.lanletia.models.HeaderItem;
import com.lanletia.models.Item;
import com.lanletia.models.ListItem;

import java.util.ArrayList;
import java.util.List;

public class EditAlertAdapter extends AlertAdapter {


    /**
     * Shadows the parent's private field; both refer to the list passed to the constructor.
     */
    private List<ListItem> consolidatedList;
    /**
     * Labels checked in this adapter, in check order; it starts empty for each new adapter.
     */
    public List<String> selectedItems;
    public List<String> keywords;

    public EditAlertAdapter(List<ListItem> consolidatedList, ArrayList<String> keywords) {
        super(consolidatedList,keywords);
        this.consolidatedList = consolidatedList;
        this.selectedItems = new ArrayList<>();
        this.keywords = keywords;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            // header
            case 0: {
                view = inflater.inflate(R.layout.section_header, parent, false);
                viewHolder = new AlertAdapter.HeaderViewHolder(view);
                break;
            }

            // general item
            case 1: {
                view = inflater.inflate(R.layout.item_edit_alert, parent, false);
                // Builds this class's ItemViewHolder, which adds the checkbox, so the cast in
                // onBindViewHolder holds.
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
                headerViewHolder.tvHeaderTitle.setText(Character.toString(header.getHeader()));
                if (headerViewHolder.tvHeaderTitle.getLayoutParams() instanceof FlexboxLayoutManager.LayoutParams) {
                    FlexboxLayoutManager.LayoutParams layoutParams =
                            (FlexboxLayoutManager.LayoutParams) headerViewHolder.tvHeaderTitle.getLayoutParams();
                    layoutParams.setFlexGrow(1.0f);
                }

                break;
            }

            case 1: {
                final Item generalItem = (Item) consolidatedList.get(position);
                final ItemViewHolder generalViewHolder = (ItemViewHolder) holder;
                generalViewHolder.tvItemLabel.setText(generalItem.getItemLabel());
                // A checked item's row is hidden; a recycled row shows again for an unchecked one.
                int visibility = generalItem.isSelected() ? View.GONE : View.VISIBLE;
                generalViewHolder.checkBox.setVisibility(visibility);
                generalViewHolder.tvItemLabel.setVisibility(visibility);
                // The previous item's listener is dropped first, so setting this item's state
                // does not fire it.
                generalViewHolder.checkBox.setOnCheckedChangeListener(null);

                if (generalItem.isSelected()) {
                    generalViewHolder.checkBox.setChecked(true);
                } else {
                    generalViewHolder.checkBox.setChecked(false);
                }

                generalViewHolder.checkBox.setChecked(generalItem.isSelected());
                generalViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        generalItem.setSelected(true);
                        if (isChecked) {
                            generalItem.setSelected(true);
                            // The label is read from the view, not the Item, and it is added once
                            // per check event.
                            selectedItems.add(String.valueOf(generalViewHolder.tvItemLabel.getText()));
                            generalViewHolder.checkBox.setVisibility(View.GONE);
                            generalViewHolder.tvItemLabel.setVisibility(View.GONE);
                        } else {
                            generalItem.setSelected(false);
                            // List.remove drops the first equal label and does nothing if the
                            // label is absent.
                            selectedItems.remove(String.valueOf(generalViewHolder.tvItemLabel.getText()));
                        }

                    }
                });
                break;
            }
        }

    }

    public List<String> getKeywords() {
        // Returns the adapter's own list rather than a copy, so later checks change what the
        // caller holds.
        return selectedItems;
    }


    private class ItemViewHolder extends AlertAdapter.ItemViewHolder {

        CheckBox checkBox;


        ItemViewHolder(View view) {
            super(view);
            // The layout must contain both cb_remove and the R.id.title view that the parent
            // holder looks up for tvItemLabel.
            checkBox = (CheckBox) view.findViewById(R.id.cb_remove);
        }
    }
}
