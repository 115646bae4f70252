/*
 * Displays office contacts as a list where each row shows the name, the phone, both address lines
 * joined by a space, and the city, state and zip, along with a checkbox. A row's checkbox is
 * checked only when the stored preference "selected_nearest_office" equals that contact's id.
 * Toggling a checkbox passes the contact and its new state to the OnCheckChanged callback. The
 * adapter itself never writes that preference, so the screen holding the callback must store the
 * choice and refresh the list for other rows to update.
 */
package com.lanletia.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;

import java.util.List;

public class NearestOfficeAdapter extends RecyclerView.Adapter<NearestOfficeAdapter.ViewHolder> {

    private List<Contact> list;
    private OnCheckChanged callback;
    private Context context;

    /**
     * The list is kept by reference, so changes made to it elsewhere show up only after the
     * adapter is notified.
     */
    public NearestOfficeAdapter(Context context, List<Contact> list,OnCheckChanged callback) {
        this.list = list;
        this.callback = callback;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearest_office, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Contact office = list.get(position);
        // The preference helper is looked up on every bind, so a selection saved between binds is
        // picked up on the next bind.
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);

        holder.tvOfficeName.setText(office.getName());
        holder.tvContact.setText(office.getPhone());
        holder.tvAddress.setText(office.getAddress() + " " +office.getAddressTwo());
        holder.tvCityStatesZip.setText(office.getCity() + ", " + office.getState() + ", " + office.getZip());
        // drop the listener of a recycled holder so restoring the state doesn't report the previous item
        holder.cb.setOnCheckedChangeListener(null);
        // Every branch sets the checked state explicitly, because a recycled holder would
        // otherwise keep the check mark of the row it showed before.
        if (preferenceHelper.contains("selected_nearest_office")){
            // Ids are compared as strings, so the stored value must match getId() exactly.
            if (preferenceHelper.getString("selected_nearest_office").equals(office.getId())){
                holder.cb.setChecked(true);
            } else {
                holder.cb.setChecked(false);
            }
        } else {
            holder.cb.setChecked(false);
        }
        // The listener is attached only after the state is restored, so setChecked above never
        // reaches the callback.
        holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Fires for both checking and unchecking, so isSelected can be false when the user
                // clears the current choice.
                callback.onSelectLocation(office,isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        CheckBox cb;
        TextView tvOfficeName;
        TextView tvContact;
        TextView tvAddress;
        TextView tvCityStatesZip;

        public ViewHolder(View itemView) {
            super(itemView);

            cb = itemView.findViewById(R.id.checkb);
            tvOfficeName = itemView.findViewById(R.id.tv_office_name);
            tvContact = itemView.findViewById(R.id.tv_contact);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvCityStatesZip = itemView.findViewById(R.id.tv_city_states_zip);

        }
    }

    /**
     * Implemented by the owner of the list to react to a row being selected or deselected.
     */
    public interface OnCheckChanged{
        void onSelectLocation(Contact contact, boolean isSelected);
    }
}
