/*
 * Drives the main screen through messages from its page and checks what comes out: orders on the
 * fake server, the next activity the app starts, toasts, and messages the app sends back to the
 * page. The pay tests wait for the WeChat pay request before feeding it back to the entry
 * activity, so the order of waitUntil, nextActivity and wechatAnswers matters. Free gifts are
 * ordered through a live lesson, Alipay cashier links are checked against the WebView client,
 * share and QR scan go through launched intents, and recordings use a fake microphone that must be
 * installed before recording starts. Tests that add to server.catalogue remove the addition again
 * in a finally block.
 */
package com.alletix.icouse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alletix.cyzb.wxapi.WXPayEntryActivity;
import com.alletix.icouse.ui.activity.ScanerActivity;
import com.alletix.voiceutil.record.RecordManagerI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import schoolserver.Catalogue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay, share, QR scan, voice recording with upload, and the page's images and files. */
public class PayAndPageJobsTest extends AppTest {

    /**
     * The view is looked up again on each call, so it always belongs to the main screen that the
     * current test opened.
     */
    private WebView webView() {
        return (WebView) main.findViewById(R.id.webView);
    }

    /** The WeChat app answers the entry activity; errCode 0 (paid) only ever comes from a test. */
    private void wechatAnswers(Intent answer) {
        // The pay request intent becomes the entry activity's own intent, and idle() drains the
        // main looper so the toast and the page callbacks have run before the caller asserts.
        launch(WXPayEntryActivity.class, answer);
        idle();
    }

    @Test
    public void aWechatOrderIsCreatedSignedAndSentAndTheUnpaidAnswerReachesThePage() throws Exception {
        openAsMember("u20");
        // A course target makes the app create an order on the fake server and then start the
        // WeChat pay entry. Nothing is paid yet.
        page(main, "order_pay", map("url", "/pay/order", "targetType", "course", "priceId", "p9", "courseId", "c1"));
        Intent[] answer = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls for, and nextActivity
        // stays null until the app has started something.
        waitUntil("the WeChat pay request", () -> (answer[0] = nextActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        // Only this test's order exists at this point, so the first value in the map is that
        // order.
        Map<String, String> order = server.orders.values().iterator().next();
        assertEquals("weixin", order.get("payment"));
        assertEquals("p9", order.get("priceId"));
        assertEquals("unpaid", order.get("state"));

        // Back history has to exist for the unpaid path to step back; the one goBack counted below
        // shows the page went back one step.
        shadowOf(webView()).setCanGoBack(true);
        // The request comes back unchanged, with no error code added, and the page shows the
        // order-cancelled toast.
        wechatAnswers(answer[0]);
        assertEquals("订单取消", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
    }

    @Test
    public void payResultCodesAndAPaidGiftReachThePage() throws Exception {
        openAsMember("u21");
        page(main, "order_pay", map("url", "/pay/order", "targetType", "course", "priceId", "p9"));
        Intent[] answer = new Intent[1];
        waitUntil("the WeChat pay request", () -> (answer[0] = nextActivity()) != null);
        // The copy of the request gets errCode -1, which produces the order-error toast.
        wechatAnswers(new Intent(answer[0]).putExtra(WXAPIFactory.EXTRA_ERR_CODE, -1));
        assertEquals("订单错误", ShadowToast.getTextOfLatestToast());

        // A second order, for one gift priced p2, is answered with errCode 0, the paid case, so
        // the page receives pay_gift_success for p2.
        page(main, "order_pay", map("url", "/pay/order", "targetType", "gift", "priceId", "p2", "num", "1"));
        waitUntil("the WeChat pay request", () -> (answer[0] = nextActivity()) != null);
        wechatAnswers(new Intent(answer[0]).putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0));
        assertEquals("支付完成", ShadowToast.getTextOfLatestToast());
        // sent(name).get(0) is the first message of that name sent to the page.
        assertEquals("p2", sent("pay_gift_success").get(0).get("priceId"));
    }

    /** In a live lesson the user sends the free gift at index of the count shown, and the page orders it. */
    private void orderAFreeGift(String userId, int count, int index, String priceId) throws Exception {
        openAsMember(userId);
        page(main, "play", play("live1", 0));
        // Gifts are only listed once the live lesson plays.
        waitUntil("playing", () -> player().isPlaying());
        android.widget.LinearLayout free = (android.widget.LinearLayout) main.findViewById(R.id.free_gift_show_layout);
        // count is how many free gifts the catalogue offers. Waiting for every view keeps the
        // index valid.
        waitUntil("the gift list", () -> free.getChildCount() == count);
        // The click opens a confirm dialog, and its positive button sends the gift.
        free.getChildAt(index).performClick();
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the confirm handler run before the page orders the same price.
        idle();
        // For a free price the app answers the page without creating an order on the server.
        page(main, "order_pay", map("url", "/pay/order", "targetType", "gift", "priceId", priceId, "num", "1"));
    }

    @Test
    public void aFreeGiftIsSentWithoutPayingAndAlipayPagesPayNothing() throws Exception {
        // The user is u22, two free gifts are listed, and the first is priced p0.
        orderAFreeGift("u22", 2, 0, "p0");
        assertEquals("p0", sent("pay_gift_success").get(0).get("priceId"));
        // Nothing was written to server.orders, so no payment order exists.
        assertTrue("no order", server.orders.isEmpty());

        String alipay = "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=x";
        // true means the WebView does not load this cashier link itself.
        assertTrue(shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), alipay));
        // The 200 ms pause followed by idle() gives any background handling time to post back. The
        // link must still be missing from the page's loaded list afterwards.
        Thread.sleep(200);
        idle();
        assertFalse(com.alletix.icouse.host.ShadowPageWebView.loaded.contains(alipay));
    }

    @Test
    public void aGiftPricedZeroPointZeroIsFreeWhenThePageOrdersIt() throws Exception {
        // The price is the string "0.00". Adding this gift makes the live lesson list three free
        // gifts, with this one at index 2.
        Catalogue.Gift like = new Catalogue.Gift("g5", "点赞", "0.00", "p5");
        server.catalogue.gifts.add(like);
        try {
            orderAFreeGift("u23", 3, 2, "p5");
            assertEquals("p5", sent("pay_gift_success").get(0).get("priceId"));
            assertTrue("no order", server.orders.isEmpty());
        } finally {
            // Removing the gift restores the usual two free gifts for later tests.
            server.catalogue.gifts.remove(like);
        }
    }

    @Test
    public void shareOpensTheShareSheetWithTitleTextLinkAndImage() throws Exception {
        // Sharing needs no login, so the main screen is opened as a guest.
        main = openMain();
        page(main, "app_share", map("path", server.base + "/h5/course/c1", "image", "127.0.0.1/poster.png",
                "title", "初二数学", "introduce", "一起来学"));
        // The app starts a chooser that wraps the send intent.
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("初二数学", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the introduction, the page link and the image address with its scheme
        // added.
        assertTrue(text, text.contains("一起来学") && text.contains(server.base + "/h5/course/c1") && text.contains("http://127.0.0.1/poster.png"));
    }

    @Test
    public void anHttpsShareImageKeepsItsAddress() throws Exception {
        main = openMain();
        // An https image keeps its address as given. With an empty introduction it is still the
        // last line of the text.
        String image = server.base.replace("http://", "https://") + "/files/poster.png";
        page(main, "app_share", map("path", server.base + "/h5/course/c1", "image", image, "title", "初二数学", "introduce", ""));
        String text = ((Intent) nextActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("\n" + image));
    }

    @Test
    public void aScannedQrCodeReturnsItsTextToThePageAndNoCodeClosesTheScanner() throws Exception {
        main = openMain();
        page(main, "app_scan", map());
        // app_scan starts the scanner, which the test launches itself with that same intent.
        Intent scan = nextActivity();
        assertEquals(ScanerActivity.class.getName(), scan.getComponent().getClassName());
        ScanerActivity scanner = launch(ScanerActivity.class, scan);

        // The camera's decoder: a QR image made with zxing, read back with zxing.
        BitMatrix matrix = new QRCodeWriter().encode("sign-in:c1:l1", BarcodeFormat.QR_CODE, 200, 200);
        // Pixels are stored row-major at y * 200 + x, opaque black for a set module and opaque
        // white otherwise.
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        // Decoding the image gives the same kind of Result the camera path hands to the scanner.
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels))));
        // A found code makes the scanner finish with the text as its result.
        scanner.onScannerCompletion(result, ResultParser.parseResult(result), null);
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent go back to main as the answer to the scan request,
        // and the page then gets app_scan_result with the decoded text.
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("sign-in:c1:l1", sent("app_scan_result").get(0).get("data"));

        // A second scanner gets no result at all. It shows the no-QR-code toast and finishes
        // cancelled.
        ScanerActivity empty = launch(ScanerActivity.class, scan);
        empty.onScannerCompletion(null, null, null);
        assertEquals("未发现二维码", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    /** A microphone that hears a tone, at the pace of a real one. */
    private static void microphone() {
        // The source is shared by every ShadowAudioRecord, so it holds for all recordings that
        // follow.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so the tone continues without a jump between buffers.
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    // The 16000 Hz rate below at 2 bytes per sample is 32000 bytes per second. For
                    // example, 3200 bytes sleeps 100 ms, as a live microphone would take. On
                    // interrupt the read returns 0 bytes.
                    Thread.sleep(size * 1000L / 32000);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Writes 16-bit little-endian PCM, low byte first. The bound i + 1 < offset + size
                // leaves a trailing odd byte unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    // A 440 Hz sine sampled at 16000 Hz, with a peak of 8000 out of the 32767 a
                    // short can hold.
                    short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    buffer[i] = (byte) value;
                    buffer[i + 1] = (byte) (value >> 8);
                }
                return size;
            }
        });
    }

    @Test
    public void aRecordingIsEncodedUploadedAndAnnouncedToThePage() throws Exception {
        microphone();
        main = openMain();
        login(main, "u23");
        // The id names this recording in later page messages. maxTime is a double, as numbers
        // arrive from the page.
        page(main, "record_start", map("id", "rec1", "maxTime", 60.0));
        // 600 ms lets real audio build up before the next call.
        Thread.sleep(600);
        // A start while a recording is running is refused with record_faild and code "1000".
        page(main, "record_start", map("id", "rec1", "maxTime", 60.0));
        assertEquals("1000", sent("record_faild").get(0).get("code"));
        // Ending fetches upload parameters from the first URL, uploads the file, and notifies the
        // second.
        page(main, "record_end", map("uploadParamsUrl", server.base + "/api/upload/params",
                "uploadCallbackUrl", server.base + "/api/upload/notify"));
        waitUntil("the page told", () -> !sent("record_success").isEmpty());
        Map<String, Object> done = sent("record_success").get(0);
        assertEquals("rec1", done.get("id"));
        // showUrl is server.base + "/files/upload/" + name. Stripping the prefix gives the key
        // under which the fake server stored the bytes.
        String name = ((String) done.get("showUrl")).substring((server.base + "/files/upload/").length());
        byte[] mp3 = server.uploads.get(name);
        // An MP3 frame begins with 11 set sync bits: the whole first byte and the top three bits
        // of the second.
        assertTrue("an MP3 frame", mp3.length > 100 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0);
        // The notify callback received a notice that names the uploaded file.
        assertTrue(server.uploadNotices.get(0).contains(name));
    }

    @Test
    public void theRecorderIsRecordingBeforeItsWorkerFirstLooks() throws Exception {
        microphone();
        main = openMain();
        RecordManagerI recorder = main.getRecordManager();
        // start is not public, so it is called through reflection.
        Method start = recorder.getClass().getDeclaredMethod("start");
        start.setAccessible(true);
        start.invoke(recorder);
        // The flag has to be true as soon as start returns, because the worker it launched reads
        // that flag to decide whether to keep recording.
        assertTrue("the worker that start() launched sees the recording", recorder.isRecordIng());
        recorder.stopRecord();
        // More than 100 bytes shows the worker wrote audio before it stopped.
        assertTrue(recorder.getFile().length() > 100);
    }

    @Test
    public void aCancelledRecordingIsDeletedAndAFailedUploadIsReportedAsFailed() throws Exception {
        microphone();
        main = openMain();
        login(main, "u24");
        page(main, "record_start", map("id", "rec2", "maxTime", 60.0));
        Thread.sleep(300);
        // Cancelling deletes the file the record manager was writing.
        page(main, "record_cancel", map());
        File cancelled = main.getRecordManager().getFile();
        assertFalse(cancelled.exists());

        page(main, "record_start", map("id", "rec3", "maxTime", 60.0));
        Thread.sleep(300);
        // The fake server has no upload parameters at this path. The page gets record_faild for
        // rec3, and nothing is stored.
        page(main, "record_end", map("uploadParamsUrl", server.base + "/api/upload/missing",
                "uploadCallbackUrl", server.base + "/api/upload/notify"));
        waitUntil("the page told", () -> !sent("record_faild").isEmpty());
        assertEquals("rec3", sent("record_faild").get(0).get("id"));
        assertTrue(server.uploads.isEmpty());
    }

    /**
     * The gallery of a device at the app's target level, where an app may name the file it adds;
     * Robolectric's own media store refuses that, as Android 11 and later do for new apps.
     */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Holds each ContentValues passed to insert, in order; the test reads the DATA column of
         * the first one.
         */
        final java.util.List<android.content.ContentValues> added = new java.util.ArrayList<>();

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            added.add(values);
            // Returns the URI with the 1-based count of inserts appended; the first insert gets
            // ".../1".
            return Uri.withAppendedPath(uri, String.valueOf(added.size()));
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as ready for use.
            return true;
        }

        /** A scanned file gets no entry here. */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle();
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPagesDataImageIsSavedAndItsFileInputGetsThePickedFile() throws Exception {
        // Registering under the MediaStore authority sends the app's gallery inserts to this
        // provider.
        Gallery gallery = org.robolectric.Robolectric.setupContentProvider(Gallery.class, android.provider.MediaStore.AUTHORITY);
        main = openMain();
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";
        // The download listener receives a data: URL. The app decodes it into an image file and
        // adds it to the gallery.
        shadowOf(webView()).getDownloadListener().onDownloadStart("data:image/png;base64," + png, "", "", "image/png", 0);
        assertEquals("保存成功,请在图库中查看！", ShadowToast.getTextOfLatestToast());
        // Only names starting with "image" count, and exactly one must be in the image folder.
        File[] saved = new File(IcString.getImagePath()).listFiles((dir, file) -> file.startsWith("image"));
        assertEquals(1, saved.length);
        // The gallery entry names the saved file by its absolute path.
        assertEquals(saved[0].getAbsolutePath(), gallery.added.get(0).getAsString(android.provider.MediaStore.Images.Media.DATA));

        WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
        // The one-element array lets the anonymous callback hand back the picked URIs.
        Uri[][] picked = new Uri[1][];
        // The file chooser params are null, so the test relies on the app building its chooser
        // without them.
        chrome.onShowFileChooser(webView(), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        Intent chooser = nextActivity();
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The camera capture intent is offered first among the extra choices.
        Intent[] choices = (Intent[]) inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, choices[0].getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // A RESULT_OK reply carrying one URI reaches the page's callback as a one-element array.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }
}
