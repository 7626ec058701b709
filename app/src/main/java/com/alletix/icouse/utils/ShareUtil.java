package com.alletix.icouse.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a page through the system's share sheet.
 */
public class ShareUtil {

    /** Opens the share sheet with the title, and the text, link and image address as the text. */
    public static void showShare(Context context, String url, String title, String imageUrl, String text) {
        StringBuilder body = new StringBuilder();
        if (!TextUtils.isEmpty(text)) body.append(text).append('\n');
        body.append(url);
        if (!TextUtils.isEmpty(imageUrl)) body.append('\n').append(imageUrl);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TITLE, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
