package com.soldanix.zapbuddy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldanix.zapbuddy.AppUtilities.GlideHelper;
import com.soldanix.zapbuddy.R;

import app.model.Contact;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact search list of the Around Me map: contacts that have a user, shown with the user's
 * name, status and avatar. getFilter() narrows filteredContacts to the contacts whose display
 * name contains the typed text, ignoring case; empty text shows them all again.
 */
public class ContactsAdapter extends BaseAdapter implements Filterable {

    private final Fragment fragment;
    private final RealmResults<Contact> contacts;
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
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friends_row_layout, parent, false);
        }
        Contact contact = getItem(position);
        TextView name = (TextView) view.findViewById(R.id.fname);
        TextView status = (TextView) view.findViewById(R.id.fstatus);
        ImageView avatar = (ImageView) view.findViewById(R.id.imageViewfList);
        name.setText(contact.getUser().getDisplayNameOrStatus());
        status.setText(contact.getUser().getDecodedPhotoThumbnail());
        avatar.setImageResource(R.drawable.ic_person);
        GlideHelper.glideWith(fragment)
                .load(contact.getUser().getNicknameOrEmpty())
                .placeholder(R.drawable.ic_person)
                .circleCrop()
                .error(R.drawable.ic_person)
                .into(avatar);
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String text = constraint == null ? "" : constraint.toString().toLowerCase();
                ArrayList<Contact> matches = new ArrayList<>();
                for (Contact contact : contacts) {
                    String displayName = contact.getDisplayName();
                    if (displayName != null && displayName.toLowerCase().contains(text)) {
                        matches.add(contact);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredContacts = (List<Contact>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
