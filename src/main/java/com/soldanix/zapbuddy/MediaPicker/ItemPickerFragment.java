package com.soldanix.zapbuddy.MediaPicker;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The images and videos of one folder. Up to the given maximum can be ticked; the button hands
 * the ticked items to the activity (an ItemPickerListener).
 */
public class ItemPickerFragment extends Fragment {

    public interface ItemPickerListener {
        void onMediaListChanged(List<Media> medias);

        void onMediaClicked(Media media);

        void finishWithMedia(List<Media> medias);
    }

    private ItemPickerListener listener;

    public static ItemPickerFragment newInstance(String bucketId, String title, int max) {
        Bundle args = new Bundle();
        args.putString("bucket_id", bucketId);
        args.putString("title", title);
        args.putInt("max", max);
        ItemPickerFragment fragment = new ItemPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (ItemPickerListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        requireActivity().setTitle(args.getString("title"));
        final int max = args.getInt("max");
        List<String> names = new ArrayList<>();
        final List<Media> items = GalleryQuery.items(requireContext(), args.getString("bucket_id"), names);

        final ListView list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_multiple_choice, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tick beyond the maximum is taken back.
                if (list.isItemChecked(position) && list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    return;
                }
                listener.onMediaClicked(items.get(position));
                listener.onMediaListChanged(checked(list, items));
            }
        });

        Button done = new Button(requireContext());
        done.setText(android.R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.finishWithMedia(checked(list, items));
            }
        });

        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static List<Media> checked(ListView list, List<Media> items) {
        List<Media> selected = new ArrayList<>();
        SparseBooleanArray positions = list.getCheckedItemPositions();
        for (int i = 0; i < items.size(); i++) {
            if (positions.get(i)) {
                selected.add(items.get(i));
            }
        }
        return selected;
    }
}
