package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * A link handed on to other apps: open() shows a store page in the store app (in a browser when
 * there is none), share() offers the link to the apps that share text.
 */
public class StoreLinkOpener {

    private final Activity activity;
    private final String link;

    public StoreLinkOpener(Activity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    public void open() {
        Uri uri = Uri.parse(link);
        String id = uri.getQueryParameter("id");
        try {
            if (id == null) throw new ActivityNotFoundException();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.ShareLinkTitle)));
    }
}
