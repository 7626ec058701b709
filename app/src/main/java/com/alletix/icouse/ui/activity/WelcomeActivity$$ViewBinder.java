/*
 * Binds WelcomeActivity's myImageView field to the SimpleDraweeView with id my_image_view, failing
 * when that view is missing, and sets the field to null on unbind.
 */
package com.alletix.icouse.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alletix.icouse.R;

public class WelcomeActivity$$ViewBinder<T extends com.alletix.icouse.ui.activity.WelcomeActivity > implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.my_image_view, "field 'myImageView'");
        target.myImageView = (SimpleDraweeView) finder.castView(view, R.id.my_image_view, "field 'myImageView'");
    }

    @Override public void unbind(T target) {
        target.myImageView = null;
    }
}
