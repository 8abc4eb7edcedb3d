package norraria.share;

import android.content.Context;
import android.os.Bundle;

import norraria.listeners.ShareListener;

/**
 * Posts a video to the user's timeline through the Graph, by the video's url.
 */
public class ShareVideo {

    Context context;

    public ShareVideo(Context context) {

        this.context = context;
    }

    /**
     * Posts the video at videoUrl with its description and title (/me/videos).
     */
    public void shareVideoUrl(String description, String videoUrl, String title, final ShareListener shareListener) {
        Bundle bundle = new Bundle();
        bundle.putString("file_url", videoUrl);
        bundle.putString("description", description);
        bundle.putString("title", title);
        new ShareImageAndLink(context).post("/me/videos", bundle, shareListener);
    }
}
