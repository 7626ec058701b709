/*
 * Adds tap-to-zoom to the video window for a shared screen. onCreateView reuses the parent's frame
 * holding the renderer and puts a click listener on it that switches the renderer between twice
 * its size and normal. bIsZoomed records which of the two scales is applied, so other code can
 * read it through isbIsZoomed or go back to normal through ZoomtoNormalView.
 */
package com.alletix.icouse.ui.interactive.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows a shared screen of the interactive room; a tap zooms it to twice its size and back.
 */
public class ShareSreenShowFragment extends LiveVideoShowFragment {
    private static final float ZOOM = 2f;
    /**
     * True only while the renderer is scaled by ZOOM; each scale change updates it in the same
     * step.
     */
    private boolean bIsZoomed;

    public static ShareSreenShowFragment newInstance() {
        return new ShareSreenShowFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The listener sits on the whole frame, so a tap anywhere in the window switches the
        // scale; both axes scale about the view's default pivot, its centre.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bIsZoomed) {
                    ZoomtoNormalView();
                } else {
                    renderer.setScaleX(ZOOM);
                    renderer.setScaleY(ZOOM);
                    bIsZoomed = true;
                }
            }
        });
        return root;
    }

    public boolean isbIsZoomed() {
        return bIsZoomed;
    }

    /**
     * Resets both scales and the flag together, so the next tap zooms in again from 1x.
     */
    public void ZoomtoNormalView() {
        renderer.setScaleX(1f);
        renderer.setScaleY(1f);
        bIsZoomed = false;
    }
}
