/*
 * Shows one image in a fragment, loaded with Glide from baseImageUrl followed by photoPath, both
 * taken from the fragment's arguments.
 */
package com.ixmevo.managecenter.global.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.ixmevo.managecenter.R;

public class FragmentPhoto extends Fragment {
    private View view;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field, so when onCreateView runs again it returns the
        // same view and reloads the image into it.
        if(view ==null){
            view = inflater.inflate(R.layout.fragment_photo,null);
        }
        // Arguments must be set before the view is created; a missing key yields null, which the
        // concatenation turns into the text "null".
        String photoPath = (String) getArguments().get("photoPath");
        String baseImageUrl = (String) getArguments().get("baseImageUrl");
        ImageView imageView = view.findViewById(R.id.imageview);
        Glide.with(getContext()).load(baseImageUrl+photoPath).into(imageView);
        return view;
    }
}
