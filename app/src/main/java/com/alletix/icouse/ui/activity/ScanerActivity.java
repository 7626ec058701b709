/*
 * Shows a camera QR scanner and returns the decoded text to the caller. onCreate configures the
 * ScannerView for QR codes only, with its frame, laser, beep sound and tip text, and registers the
 * activity as its completion listener. onResume and onPause forward the lifecycle so the scanner
 * runs only while the screen is in front. A completed scan either ends with a toast when nothing
 * was decoded or hands the text back as the SCAN_RESULT extra with RESULT_OK.
 */
package com.alletix.icouse.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.alletix.icouse.R;
import com.mylhyl.zxing.scanner.OnScannerCompletionListener;
import com.mylhyl.zxing.scanner.ScannerOptions;
import com.mylhyl.zxing.scanner.ScannerView;

public class ScanerActivity extends AppCompatActivity implements OnScannerCompletionListener {
    private static final String TAG = "ScanerActivity";

    ScannerView scannerView;
    FrameLayout back;
    private Result mLastResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scaner);
        back = (FrameLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scannerView = (ScannerView) findViewById(R.id.scanner_view);
        scannerView.setOnScannerCompletionListener(this);
        ScannerOptions.Builder builder = new ScannerOptions.Builder();
        builder.setFrameSize(200, 200)
                .setFrameCornerLength(15)
                .setFrameCornerWidth(2)
                .setFrameCornerColor(0xFFFC5832)
                .setFrameTopMargin(100)
                .setMediaResId(R.raw.beep)
                .setLaserStyle(ScannerOptions.LaserStyle.COLOR_LINE, getResources().getColor(R.color.top_orange))
                .setScanMode(BarcodeFormat.QR_CODE)
                .setTipText("扫描屏幕上二维码即可上课签到")
                .setTipTextSize(14)
                .setTipTextColor(getResources().getColor(R.color.md_grey_50));
        scannerView.setScannerOptions(builder.build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scanner view follows the activity's resume and pause so it is active only while
        // visible.
        scannerView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.onPause();
    }

    @Override
    public void onScannerCompletion(Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
        // With no result the activity finishes without calling setResult, so the caller gets
        // RESULT_CANCELED and no data.
        if (rawResult == null) {
            Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            onReturnScanResult(rawResult);
        }
    }

    /**
     * 将扫描结果返回
     *
     * @param rawResult
     */
    private void onReturnScanResult(Result rawResult) {
        // The launching intent is reused as the result data, so any extras it already carries go
        // back to the caller alongside SCAN_RESULT.
        Intent intent = getIntent();
        intent.putExtra("SCAN_RESULT", rawResult.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
