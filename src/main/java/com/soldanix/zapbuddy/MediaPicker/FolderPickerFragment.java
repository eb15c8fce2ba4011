package com.soldanix.zapbuddy.MediaPicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery folders holding images or videos; a tap hands the folder to the listener.
 */
public class FolderPickerFragment extends Fragment {

    public interface FolderPickerListener {
        void onFolderSelected(MediaFolder folder);
    }

    private FolderPickerListener listener;

    public static FolderPickerFragment newInstance(FolderPickerListener listener, String title) {
        Bundle args = new Bundle();
        args.putString("title", title);
        FolderPickerFragment fragment = new FolderPickerFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A fragment restored after recreation has no listener; the hosting activity is it.
        if (listener == null && context instanceof FolderPickerListener) {
            listener = (FolderPickerListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        String title = getArguments() != null ? getArguments().getString("title") : null;
        if (title != null) {
            requireActivity().setTitle(title);
        }
        final List<MediaFolder> folders = GalleryQuery.folders(requireContext());
        List<String> titles = new ArrayList<>();
        for (MediaFolder folder : folders) {
            titles.add(folder.getTitle());
        }
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onFolderSelected(folders.get(position));
                }
            }
        });
        return list;
    }
}
