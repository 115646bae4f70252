/*
 * Binds each contact to a row view. It inflates row_contact only when there is no recycled view to
 * reuse, and keeps the four TextView lookups in a ViewHolder stored as the view's tag. Each field
 * passes through text or join, which blank out missing values so a half-filled contact shows no
 * stray separators and no literal "null".
 */
package com.lanletia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanletia.R;
import com.lanletia.models.Contact;

import java.util.List;

/**
 * Office rows for the contact screen's list: name, address lines and phone. Row N shows
 * contacts.get(N). The list is kept by reference, not copied.
 */
public class ContactAdapter extends BaseAdapter {

    private Context context;
    private List<Contact> contacts;

    public ContactAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow row order and change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. A reused view already carries its
        // holder in the tag, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_contact, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        holder.tvName.setText(text(contact.getName()));
        // Address lines are joined with one space, e.g. "12 Main St Suite 4".
        holder.tvAddress.setText(join(" ", contact.getAddress(), contact.getAddressTwo()));
        // Parts are comma-joined, e.g. "Austin, TX, 78701".
        holder.tvCityStateZip.setText(join(", ", contact.getCity(), contact.getState(), contact.getZip()));
        holder.tvPhone.setText(text(contact.getPhone()));
        return convertView;
    }

    /**
     * Missing values (null, empty or the text "null") show as nothing.
     */
    private static String text(String value) {
        if (value == null || value.trim().length() == 0 || value.equals("null")) {
            return "";
        }
        // Kept values are trimmed, so " TX " shows as "TX".
        return value.trim();
    }

    private static String join(String separator, String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            String value = text(part);
            // Blank parts are skipped, e.g. city "Austin", state null and zip "78701" give
            // "Austin, 78701".
            if (value.length() == 0) {
                continue;
            }
            // The separator goes only between kept values, never first or last.
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(value);
        }
        return builder.toString();
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvCityStateZip;
        TextView tvPhone;

        ViewHolder(View itemView) {
            tvName = (TextView) itemView.findViewById(R.id.tv_contact_name);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_contact_address);
            tvCityStateZip = (TextView) itemView.findViewById(R.id.tv_contact_city_state_zip);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_contact_phone);
        }
    }
}
