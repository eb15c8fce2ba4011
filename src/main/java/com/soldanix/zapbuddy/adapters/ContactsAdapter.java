package com.soldanix.zapbuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.model.Contact;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The phone-book contacts by name, for a search list: typing filters them (name or number
 * containing the text, case ignored). {@link #filteredContacts} holds the rows as shown.
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {

    private final Fragment fragment;
    private final List<Contact> contacts;
    public List<Contact> filteredContacts;

    public ContactsAdapter(Fragment fragment, Realm realm, RealmResults<Contact> contacts) {
        this.fragment = fragment;
        this.contacts = contacts;
        this.filteredContacts = new ArrayList<>(contacts);
    }

    @Override
    public int getCount() {
        return filteredContacts.size();
    }

    @Override
    public Contact getItem(int position) {
        return filteredContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(fragment.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayName());
        return view;
    }

    @Override
    public Filter getFilter() {
        // Names and numbers are read here, on the calling (UI) thread, because performFiltering
        // runs on a worker thread where the managed contacts can't be read.
        final List<Object[]> rows = new ArrayList<>();
        for (Contact contact : contacts) {
            rows.add(new Object[]{contact, contact.getDisplayName(), contact.getNumber()});
        }
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Contact> matches = new ArrayList<>();
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                for (Object[] row : rows) {
                    if (query.isEmpty() || contains((String) row[1], query) || contains((String) row[2], query)) {
                        matches.add((Contact) row[0]);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredContacts = (List<Contact>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }
}
