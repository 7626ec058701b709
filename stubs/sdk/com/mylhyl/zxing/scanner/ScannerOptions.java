// Stand-in for the mylhyl zxing scanner (not served): how the scan frame looks and which codes
// are read.
package com.mylhyl.zxing.scanner;

import com.google.zxing.BarcodeFormat;

public class ScannerOptions {
    int frameWidth = 200, frameHeight = 200, frameCornerLength = 15, frameCornerWidth = 2, frameTopMargin;
    int frameCornerColor = 0xFF00FF00, laserColor = 0xFF00FF00, tipTextSize = 14, tipTextColor = 0xFFFFFFFF;
    int mediaResId;
    LaserStyle laserStyle = LaserStyle.COLOR_LINE;
    BarcodeFormat[] scanMode = {BarcodeFormat.QR_CODE};
    String tipText = "";

    public enum LaserStyle {
        NONE, COLOR_LINE
    }

    public static class Builder {
        private final ScannerOptions options = new ScannerOptions();

        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        public Builder setFrameCornerLength(int length) {
            options.frameCornerLength = length;
            return this;
        }

        public Builder setFrameCornerWidth(int width) {
            options.frameCornerWidth = width;
            return this;
        }

        public Builder setFrameCornerColor(int color) {
            options.frameCornerColor = color;
            return this;
        }

        public Builder setFrameTopMargin(int margin) {
            options.frameTopMargin = margin;
            return this;
        }

        /** The sound played when a code is read. */
        public Builder setMediaResId(int resId) {
            options.mediaResId = resId;
            return this;
        }

        public Builder setLaserStyle(LaserStyle style, int color) {
            options.laserStyle = style;
            options.laserColor = color;
            return this;
        }

        public Builder setScanMode(BarcodeFormat... formats) {
            options.scanMode = formats;
            return this;
        }

        public Builder setTipText(String text) {
            options.tipText = text;
            return this;
        }

        public Builder setTipTextSize(int size) {
            options.tipTextSize = size;
            return this;
        }

        public Builder setTipTextColor(int color) {
            options.tipTextColor = color;
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
