package com.alletix.icouse.ui.interactive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alletix.icouse.ui.interactive.STRoomService;

import cn.tee3.avd.VideoRenderer;

/**
 * Shows the video of one device of the interactive room: the local camera, or a remote one.
 */
public class LiveVideoShowFragment extends Fragment {
    protected VideoRenderer renderer;
    private String deviceId;

    /** The local window and the remote ones work alike. */
    public static LiveVideoShowFragment newInstance(boolean isLocal) {
        return new LiveVideoShowFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderer = new VideoRenderer(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        if (renderer.getParent() != null) {
            ((ViewGroup) renderer.getParent()).removeView(renderer);
        }
        root.addView(renderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** The renderer of this window; null until the fragment is created. */
    public VideoRenderer getRenderer() {
        return renderer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** Shows the device's video in this window in place of the one shown before. */
    public void ResetVideoRender(String deviceId) {
        this.deviceId = deviceId;
        if (renderer != null) {
            STRoomService.getInstance().detachRender(renderer);
            STRoomService.getInstance().attachRender(deviceId, renderer);
        }
    }

    public void clearDeviceId() {
        deviceId = null;
    }

    public void removeVideoRender() {
        STRoomService.getInstance().detachRender(renderer);
        deviceId = null;
    }

    public void Show() {
        if (getView() != null) getView().setVisibility(View.VISIBLE);
    }

    public void Hide() {
        if (getView() != null) getView().setVisibility(View.INVISIBLE);
    }
}
