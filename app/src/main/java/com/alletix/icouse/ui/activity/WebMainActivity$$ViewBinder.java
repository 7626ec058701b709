/*
 * Fills six fields of a WebMainActivity from views found by id in the source, and clears those
 * fields again on unbind. Each lookup uses findRequiredView and then castView to the declared
 * field type. The text passed with each id names the field, for use in any error raised when the
 * view is missing or has the wrong type.
 */
package com.alletix.icouse.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alletix.icouse.R;

public class WebMainActivity$$ViewBinder<T extends com.alletix.icouse.ui.activity.WebMainActivity > implements ButterKnife.ViewBinder<T> {

    /**
     * Lookups run in field order, so a missing view stops binding at that point and leaves the
     * later fields unset. The single local variable view is reused for each lookup.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.root_layout, "field 'root_layout'");
        target.root_layout = (RelativeLayout) finder.castView(view, R.id.root_layout, "field 'root_layout'");
        view = (View) finder.findRequiredView(source, R.id.webView, "field 'webView'");
        target.webView = (WebView) finder.castView(view, R.id.webView, "field 'webView'");
        view = (View) finder.findRequiredView(source, R.id.frameLayout, "field 'frameLayout'");
        target.frameLayout = (FrameLayout) finder.castView(view, R.id.frameLayout, "field 'frameLayout'");
        view = (View) finder.findRequiredView(source, R.id.loading_iv, "field 'loading_iv'");
        target.loading_iv = (ImageView) finder.castView(view, R.id.loading_iv, "field 'loading_iv'");
        view = (View) finder.findRequiredView(source, R.id.loading_layout, "field 'loading_layout'");
        target.loading_layout = (LinearLayout) finder.castView(view, R.id.loading_layout, "field 'loading_layout'");
        view = (View) finder.findRequiredView(source, R.id.pgb, "field 'pgb'");
        target.pgb = (ProgressBar) finder.castView(view, R.id.pgb, "field 'pgb'");
    }

    /**
     * Nulls all six fields, so the target stops referring to views it no longer uses.
     */
    @Override public void unbind(T target) {
        target.root_layout = null;
        target.webView = null;
        target.frameLayout = null;
        target.loading_iv = null;
        target.loading_layout = null;
        target.pgb = null;
    }
}
