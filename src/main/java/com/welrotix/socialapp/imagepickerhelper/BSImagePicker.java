/*
 * Builds a bottom sheet that queries MediaStore once each time its view is created and keeps the
 * resulting content Uris in imageUris. It shows them through an inner adapter in a three-column
 * grid. A tap goes to onImageTapped, which looks for a listener on the parent fragment first, then
 * on the activity. The sheet then dismisses itself whether or not a listener was found. Builder is
 * the way to pass the provider authority, which it stores in the fragment's arguments.
 */
package com.welrotix.socialapp.imagepickerhelper;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.welrotix.socialapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing the device's images in a grid. A tap hands the image's Uri to the parent
 * fragment or, failing that, the activity that implements OnSingleImageSelectedListener, then
 * closes the sheet.
 */
public class BSImagePicker extends BottomSheetDialogFragment {

    private static final String TAG = BSImagePicker.class.getSimpleName();
    /**
     * Argument key under which Builder stores the provider authority.
     */
    private static final String KEY_PROVIDER_AUTHORITY = "providerAuthority";

    public interface OnSingleImageSelectedListener {
        void onSingleImageSelected(Uri uri);
    }

    public interface OnMultiImageSelectedListener {
        void onMultiImageSelected(List<Uri> uriList);
    }

    public static class Builder {

        private final String providerAuthority;

        /**
         * The authority is only stored here; build() copies it into the arguments Bundle.
         */
        public Builder(String fileProviderAuthority) {
            this.providerAuthority = fileProviderAuthority;
        }

        public BSImagePicker build() {
            Bundle args = new Bundle();
            args.putString(KEY_PROVIDER_AUTHORITY, providerAuthority);
            BSImagePicker picker = new BSImagePicker();
            // Putting the value in the arguments, rather than in a field, lets it survive when the
            // framework recreates the fragment.
            picker.setArguments(args);
            return picker;
        }
    }

    /**
     * Shared by loadImages, which fills it, and ImageAdapter, which reads it, so adapter positions
     * line up with list indexes.
     */
    private final List<Uri> imageUris = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsimagepicker_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.bsimagepicker_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The images are loaded synchronously before the adapter is attached, so the first
        // getItemCount already sees the whole list.
        loadImages();
        recyclerView.setAdapter(new ImageAdapter());
        return view;
    }

    /**
     * Newest first. Without storage permission the list stays empty.
     */
    private void loadImages() {
        // onCreateView can run again on the same fragment instance when its view is recreated;
        // clearing first stops the images from being listed twice.
        imageUris.clear();
        String[] projection = {MediaStore.Images.Media._ID};
        // Try-with-resources closes the cursor even when the loop throws.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty and the grid blank.
            if (cursor == null) return;
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            while (cursor.moveToNext()) {
                // Each row id becomes a content Uri, for example id 42 gives EXTERNAL_CONTENT_URI
                // followed by "/42".
                imageUris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumn)));
            }
        } catch (SecurityException e) {
            // Only SecurityException is caught; any other exception from the query propagates.
            Log.e(TAG, "no permission to read images: " + e.getMessage());
        }
    }

    private void onImageTapped(Uri uri) {
        OnSingleImageSelectedListener listener = null;
        // The parent fragment wins over the activity, so a sheet opened from a listening fragment
        // reports there even if the activity also listens.
        if (getParentFragment() instanceof OnSingleImageSelectedListener) {
            listener = (OnSingleImageSelectedListener) getParentFragment();
        } else if (getActivity() instanceof OnSingleImageSelectedListener) {
            listener = (OnSingleImageSelectedListener) getActivity();
        }
        if (listener != null) {
            listener.onSingleImageSelected(uri);
        }
        // The sheet closes even when no listener was found, in which case the tap is simply
        // dropped.
        dismiss();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            ImageHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.bsimagepicker_image);
            }
        }

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bsimagepicker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            Uri uri = imageUris.get(position);
            // Passing the fragment to Glide ties the load to the sheet's lifecycle, so loads stop
            // when it is dismissed.
            Glide.with(BSImagePicker.this).load(uri).centerCrop().into(holder.imageView);
            // The lambda captures this row's Uri, so a rebound holder gets a listener for its new
            // position.
            holder.itemView.setOnClickListener(v -> onImageTapped(uri));
        }

        @Override
        public int getItemCount() {
            return imageUris.size();
        }
    }
}
