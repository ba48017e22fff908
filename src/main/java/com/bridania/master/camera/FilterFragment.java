package com.bridania.master.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.CameraFilter;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the photo with its filters: "no filter" first, then each image in the app's
 * camera_filters folder (where the filters shipped in the assets are copied), laid over the photo
 * when picked. "Next" hands the photo, filtered or not, to the host's FilterListener; with
 * AutoSave the filtered photo also goes to the gallery.
 */
public class FilterFragment extends BaseFragment {

    private static final String TAG = FilterFragment.class.getSimpleName();

    public interface FilterListener {
        void onImageReady(Uri imageUri);

        void onCancel();
    }

    /**
     * Hands the filter picked in the list to the fragment.
     */
    final class FilterSelectionHandler {

        void showFilters(RecyclerView list, final List<CameraFilter> filters) {
            FilterAdapter adapter = new FilterAdapter(getActivity(), filters);
            // Click listener bound to one filters list. The adapter position indexes straight into
            // that list.
            adapter.listener = new FilterAdapter.OnFilterSelectedListener() {
                @Override
                public final void onFilterSelected(int filterPosition) {
                    // Selections are ignored after the fragment is released or while filterTarget
                    // is null. filterPosition must be a valid index into filters.
                    if (!released && filterTarget != null) {
                        CameraFilter filter = filters.get(filterPosition);

                        applyFilter(filter);
                    }
                }
            };
            list.setAdapter(adapter);
        }
    }

    /**
     * Set once the view is gone; picks arriving later are ignored.
     */
    boolean released;
    /**
     * The photo the filters are laid over, null until it is read.
     */
    Bitmap filterTarget;

    private Uri imageUri;
    private boolean autoSave;
    private int screenWidth;
    private Bitmap filteredImage;
    private ImageView preview;
    private FilterListener listener;

    public static FilterFragment newInstance(String source, Uri imageUri, boolean autoSave) {
        return newInstance(source, imageUri, autoSave, -1, -1);
    }

    /**
     * screenWidth is the width the photo is read at (-1: the display's); regulatorWidth is kept
     * with the arguments.
     */
    public static FilterFragment newInstance(String source, Uri imageUri, boolean autoSave, int screenWidth, int regulatorWidth) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putString("Source", source);
        args.putParcelable("Data", imageUri);
        args.putBoolean("AutoSave", autoSave);
        args.putInt("ScreenWidth", screenWidth);
        args.putInt("RegulatorWidth", regulatorWidth);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getCallback(FilterListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.camera_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        released = false;

        Bundle args = getArguments();
        imageUri = (Uri) BundleUtils.getRequired("Data", args);
        autoSave = BundleUtils.getOrDefault("AutoSave", false, args);
        screenWidth = BundleUtils.getOrDefault("ScreenWidth", -1, args);
        if (screenWidth <= 0) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
        }

        preview = (ImageView) view.findViewById(R.id.filter_preview);
        filterTarget = readPhoto(getActivity(), imageUri, screenWidth);
        preview.setImageBitmap(filterTarget);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.filter_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        new FilterSelectionHandler().showFilters(list, loadFilters(getActivity()));

        setClickListeners(new int[]{R.id.filter_done, AppResources.Id.filter_cancel});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.filter_done) {
            listener.onImageReady(finishImage());
        } else if (id == AppResources.Id.filter_cancel) {
            listener.onCancel();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        released = true;
        filterTarget = null;
        filteredImage = null;
        super.onDestroyView();
    }

    /**
     * Lays the filter's image over the photo and shows the result; the "no filter" entry shows
     * the photo itself.
     */
    private void applyFilter(CameraFilter filter) {
        if (filter.url == null) {
            filteredImage = null;
            preview.setImageBitmap(filterTarget);
            return;
        }

        Bitmap overlay = BitmapFactory.decodeFile(filter.url.getPath());
        if (overlay == null) {
            Log.e(TAG, "Unreadable filter " + filter.url);
            return;
        }
        Bitmap result = filterTarget.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        filteredImage = result;
        preview.setImageBitmap(filteredImage);
    }

    /**
     * The photo as it is now: the given Uri when no filter was laid over it, else a new file.
     */
    private Uri finishImage() {
        if (filteredImage == null) {
            return imageUri;
        }

        Context context = getActivity();
        File file = new File(CameraActivity.getPhotoDirectory(context), "filtered_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            filteredImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the filtered photo", e);
            return imageUri;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (autoSave) {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filteredImage, file.getName(), null);
        }
        return CameraActivity.getSharedUri(context, file);
    }

    /**
     * "No filter", then the images of the camera_filters folder by name. The filters shipped in
     * the assets' camera_filters are copied into that folder first, each one that is not there yet.
     */
    private static List<CameraFilter> loadFilters(Context context) {
        List<CameraFilter> filters = new ArrayList<CameraFilter>();
        filters.add(new CameraFilter(context.getString(AppResources.StringIds.camera_no_filter), null));

        File folder = new File(context.getFilesDir(), "camera_filters");
        try {
            folder.mkdirs();
            for (String name : context.getAssets().list("camera_filters")) {
                File file = new File(folder, name);
                if (!file.exists()) {
                    InputStream in = context.getAssets().open("camera_filters/" + name);
                    OutputStream out = null;
                    try {
                        out = new FileOutputStream(file);
                        out.write(ApplicationUtils.readAllBytes(in));
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot copy the shipped filters", e);
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                filters.add(new CameraFilter(dot > 0 ? name.substring(0, dot) : name, file));
            }
        }
        return filters;
    }

    /**
     * Reads the photo at about the given width.
     */
    private static Bitmap readPhoto(Context context, Uri uri, int width) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= width) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read the photo " + uri, e);
            return null;
        }
    }
}
