/*
 * Shows a finished photo from the URI in its arguments as a square as wide as the screen, with
 * share and cancel controls whose clicks go to the host's ShareListener. The size is set once, by
 * a one-shot layout listener, after the view has been laid out.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.BundleUtils;

public class PhotoShareFragment extends BaseFragment {
    private static final String TAG = PhotoShareFragment.class.getSimpleName();

    private ImageView imageView;
    private Uri imageUri;
    private ShareListener listener;

    /**
     * The URI goes into the arguments under image_uri, which onViewCreated reads back.
     */
    public static PhotoShareFragment newInstance(Uri imageUri) {
        PhotoShareFragment fragment = new PhotoShareFragment();

        Bundle args = new Bundle();
        args.putParcelable("image_uri", imageUri);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Obtained through BaseFragment's getCallback on attach; onClick calls it with no further
        // lookup.
        listener = getCallback(ShareListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.filter_share_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registered before imageView is assigned below; it fires only after layout, by which time
        // the field is set.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public final void onGlobalLayout() {
                // Removes itself first so the resize runs only on the first layout pass; the older
                // method name is used below API 16.
                ViewTreeObserver viewTreeObserver = getView().getViewTreeObserver();

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeGlobalOnLayoutListener(this);
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(this);
                }

                Display display = getActivity().getWindowManager().getDefaultDisplay();

                int screenWidth;
                // Display.getSize exists from API 13; older versions use getWidth.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    Point sizePoint = new Point();
                    display.getSize(sizePoint);

                    screenWidth = sizePoint.x;
                } else {
                    screenWidth = display.getWidth();
                }

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = screenWidth;
                // Height copies width, e.g. a 1080-pixel-wide screen gives a 1080 by 1080 image.
                params.height = params.width;
                imageView.setLayoutParams(params);
            }
        });

        imageUri = (Uri) BundleUtils.getRequired("image_uri", getArguments());

        imageView = (ImageView) view.findViewById(AppResources.Id.image);
        imageView.setImageURI(imageUri);

        // Registers the two controls; their clicks arrive in onClick below.
        setClickListeners(new int[] {AppResources.Id.filter_share, AppResources.Id.filter_cancel});
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.Id.filter_share) {
            listener.onShare();
        } else if (id == AppResources.Id.filter_cancel) {
            listener.onCancel();
        } else {
            // Other ids are left to BaseFragment's handling.
            super.onClick(v);
        }
    } // onClick()

    public interface ShareListener {
        void onShare();
        void onCancel();
    }
}
