/*
 * Shows one news item, looked up by the id found in the fragment arguments under
 * "OpenNewsItemById". After the lookup, the date, title and message go into text views. The item's
 * content type then picks at most one extra view: a video player, an image loaded as a background
 * task, or a button that opens the content URL. When the item is missing, none of this runs and
 * the layout stays as inflated.
 */
package com.bridania.master.social.news;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;

public class LisnrNewsDetailFragment extends BaseFragment {

    public static final String TAG = LisnrNewsDetailFragment.class.getSimpleName();

    private long newsItemId;
    private NewsItem newsItem;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(Layout.lisnr_news_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle b = getArguments();

        // This is the same key that NewsDetailActivity puts in the bundle. A missing key gives 0.
        newsItemId = b.getLong("OpenNewsItemById");
        // Lookup errors are logged. newsItem then stays null, and every field keeps its
        // inflated state.
        try {
            newsItem = (NewsItem) ModelManager.getInstance().getModel(Model.ModelType.NEWS, newsItemId, true);
        } catch (Exception e) {
            Log.e(TAG, "Could not load news item " + newsItemId, e);
        }

        // A content type other than video, image or web leaves the video, image and web button
        // views untouched.
        if(newsItem != null) {
            long date = newsItem.date;
            String title = newsItem.title;
            String message = newsItem.message;
            String contentType = newsItem.contentType;
            final String contentUrl = newsItem.contentUrl;

            ((FestTextView) getView().findViewById(Id.lisnr_news_detail_date_created_view)).setText(
                    ApplicationUtils.formatDayOfWeek(date) + " " + ApplicationUtils.formatDayAndMonth(date));
            ((FestTextView) getView().findViewById(Id.lisnr_news_detail_title_view)).setText(title);
            ((FestTextView) getView().findViewById(Id.lisnr_news_detail_message_view)).setText(message);

            //Set up video/image/web button
            if(contentType.equals("video")) {
                // In the video branch, the spinner inside the frame stays visible until the player
                // has prepared the stream. The prepared listener then hides the spinner and starts
                // playback with no user input. The MediaController adds play, pause and seek
                // controls anchored to the video.
                FrameLayout videoLayout = (FrameLayout) getView().findViewById(Id.lisnr_news_detail_video_view_frame_layout);
                final VideoView videoView = (VideoView) getView().findViewById(Id.lisnr_news_detail_video_view);
                videoView.setVisibility(View.VISIBLE);

                final ProgressBar progress = (ProgressBar) videoLayout.findViewById(Id.lisnr_news_detail_progress_spinner);
                progress.setVisibility(View.VISIBLE);

                final MediaController mc = new MediaController(getActivity());
                mc.setAnchorView(videoView);
                videoView.setMediaController(mc);

                //Display progress until video is ready
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        progress.setVisibility(View.GONE);
                        videoView.start();
                    }
                });

                videoView.setVideoURI(Uri.parse(contentUrl));
            } else if(contentType.equals("image")) {
                FestImageView imageView = (FestImageView) getView().findViewById(Id.lisnr_news_detail_image_view);
                // The load runs as a task through ApplicationUtils. Its second argument is built
                // from the item date, so a date of 1000 gives "lisnr_image1000". The view is made
                // visible at once, before the bitmap arrives.
                ApplicationUtils.executeTask(new ApplicationUtils.BitmapLoadTask(contentUrl, "lisnr_image" + date, imageView));
                imageView.setVisibility(View.VISIBLE);
            } else if(contentType.equals("web")) {
                FestButton webButton = (FestButton) getView().findViewById(Id.lisnr_news_detail_web_button);
                webButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hands contentUrl to whatever app handles ACTION_VIEW for it, with the
                        // extra "is_updated" set to true.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(contentUrl));
                        intent.putExtra("is_updated", true);
                        startActivity(intent);
                    }
                });
                webButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
