// Stand-in for the Facebook SDK's ShareDialog (shrunk name com.facebook.share.a.a): without the
// Facebook app or a sign-in, g(content) (show) offers the quote and link to any app through the
// system chooser (ACTION_SEND, text/plain).
package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class a {
    private final Activity activity;

    public a(Activity activity) {
        this.activity = activity;
    }

    public void g(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        activity.startActivity(Intent.createChooser(send, null));
    }
}
