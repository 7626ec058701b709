/*
 * Renders an HTML string into one TextView and shows remote images once they have been downloaded
 * to a disk cache. showImageInTextView parses the HTML with a fresh image getter. For each http
 * source, the getter decodes the cached file if it exists, or else starts one background download.
 * When a download ends, onPostExecute parses the stored HTML again with the same getter, so cached
 * images now appear. That getter's fetched set stops a failed source from being requested again
 * until showImageInTextView is called anew.
 */
package com.alletix.icouse.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.alletix.icouse.IcString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * 在textView展示网络图片
 */

public class AddImageToTextView {
    private TextView mTvThree;
    private NetworkImageGetter mImageGetter;
    /**
     * Kept so that each re-render after a download parses the same HTML.
     */
    private String htmlThree = "";
    private String picName = "networkPic.jpg";

    public AddImageToTextView(TextView tvThree) {
        this.mTvThree = tvThree;
    }

    public void showImageInTextView(String htmlThree) {
        mImageGetter = new NetworkImageGetter();
        this.htmlThree = htmlThree;
        mTvThree.setText(Html.fromHtml(this.htmlThree, mImageGetter, null));
    }

    /**
     * Html加载图片功能的实现
     */
    private final class NetworkImageGetter implements Html.ImageGetter {
        /** Sources already fetched once for this text, so a failed image is not fetched again. */
        private final Set<String> fetched = new HashSet<>();

        @Override
        public Drawable getDrawable(String source) {

            LogUtils.e("print","source="+source);
            Drawable drawable = null;
            // The cache name is the source's hashCode in decimal, the same rule loadNetPic writes
            // under, so the two must change together.
            File imageFile = new File(IcString.getImagePath(), source.hashCode() + "");
            // A source not starting with "http" gets null, so Html shows its default placeholder
            // for it.
            if (source.startsWith("http")) {
                if (imageFile.exists()) {
                    drawable = Drawable.createFromPath(imageFile.getAbsolutePath());
                    if (drawable!=null){
                        // Without bounds the image would be drawn at zero size.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    }

                } else if (fetched.add(source)) {
                    // Null is returned for now; onPostExecute renders again once the task ends.
                    AsyncLoadNetworkPic loadNetworkPic = new AsyncLoadNetworkPic();
                    loadNetworkPic.execute(source);
                }
            }

            return drawable;
        }
    }


    /**
     * 异步加载net上的图片
     */
    private final class AsyncLoadNetworkPic extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            loadNetPic(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            LogUtils.e("print", "onPostExecute...");
            // Runs on the main thread after every download, whether it succeeded or not.
            mTvThree.setText(Html.fromHtml(htmlThree, mImageGetter, null));
        }

        private void loadNetPic(String... params) {

            String path = params[0];
            File imageFile = new File(IcString.getImagePath(), path.hashCode() + "");
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(path);
                HttpURLConnection connUrl = (HttpURLConnection) url.openConnection();
                connUrl.setConnectTimeout(5000);
                connUrl.setRequestMethod("GET");

                // Any other status writes no file, so the image stays missing.
                if (connUrl.getResponseCode() == 200) {
                    inputStream = connUrl.getInputStream();
                    fos = new FileOutputStream(imageFile);
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                } else {
                    LogUtils.e("print", "connUrl.getResponseCode()=" + connUrl.getResponseCode());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A body cut short leaves no file under the cache name.
                imageFile.delete();
            } finally {
                // Each stream closes in its own try, so a failure closing one still lets the other
                // close.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
