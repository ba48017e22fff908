/*
 * Binds FeedItem posts to media list rows, showing the title, a relative age, the message and an
 * optional picture. It reads the caller's list directly, so changes that list's owner makes show
 * up in later binds.
 */
package com.bridania.master.social.news.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.model.FeedItem;
import com.bridania.master.social.base.MediaAdapter;
import com.bridania.master.util.ImageLoader;

import java.util.Date;
import java.util.List;

public final class PostAdapter extends MediaAdapter {

    private List<FeedItem> posts;

    public PostAdapter(List<FeedItem> posts) {
        this.posts = posts;
    }

    @Override
    public final Object getItem(int position) {
        return getPost(position);
    }

    @Override
    public final int getCount() {
        return posts.size();
    }

    private FeedItem getPost(int position) {
        return posts.get(position);
    }

    @Override
    public final void bindView(int position, View v, MediaViewHolder holder, boolean isNewView) {
        if (isNewView) {
            // The placeholder thumbnail is set only on freshly created rows.
            holder.thumbnail.setImageResource(AppResources.Drawable2.list_view_default_ic);
        }

        FeedItem post = getPost(position);

        holder.username.setText(post.title);
        TextView createdView = holder.created;
        Date created = post.created;
        Context context = v.getContext();
        // elapsed time since the post was created, rounded up
        long minutes = (long) Math.ceil((new Date(System.currentTimeMillis()).getTime() - created.getTime()) / 1000.0 / 60.0);
        long hours = (long) Math.ceil(minutes / 60.0);
        long days = (long) Math.ceil(hours / 24.0);
        // Picks the largest unit whose rounded-up value exceeds 1, each unit rounded up from the
        // one below. For 90 seconds, minutes is 2, hours 1 and days 1, giving "2 minutes ago". For
        // 61 minutes, hours is 2, giving "2 hours ago". Anything up to a minute shows the
        // moments-ago text.
        createdView.setText(days > 1L ? days + " " + context.getString(AppResources.StringIds.utils_days_ago)
                : hours > 1L ? hours + " " + context.getString(AppResources.StringIds.utils_hours_ago)
                : minutes > 1L ? minutes + " " + context.getString(AppResources.StringIds.utils_minutes_ago)
                : context.getString(AppResources.StringIds.utils_moments_ago));
        holder.status.setText(post.message);
        // Cleared first so a recycled row never keeps the previous post's picture, whether or not
        // this post has one.
        holder.picture.setImageBitmap(null);
        if (!TextUtils.isEmpty(post.pictureUrl)) {
            String urlToLoad = post.pictureUrl;
            ImageView viewToLoad = holder.picture;
            ImageLoader.load(viewToLoad.getContext(), urlToLoad, viewToLoad);
        }
    }
}
