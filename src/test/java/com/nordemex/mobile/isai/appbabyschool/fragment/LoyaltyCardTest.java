/*
 * Covers the loyalty card screen and its QR scanner. The card loads points from GET LoyaltyCard
 * and history from GET LoyaltyCardLog; the scanner is opened from the card, its preview surface
 * created by hand, and camera frames are fed through the Robolectric camera shadow, each frame
 * with a code becoming a POST to LoyaltyCard. A success answer shows the points and a dialog whose
 * OK closes the scanner with RESULT_OK, and the card reloads when that result comes back. A failed
 * or refused post leaves the scanner open for another try.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ScanQRCodeActivity;
import com.nordemex.mobile.isai.appbabyschool.camera.CameraMgr;
import com.nordemex.mobile.isai.appbabyschool.camera.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.server.SchoolServer;

/** The parent's loyalty card, points and history, and collecting points from a QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyCardTest {

    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableLoyaltyCard");
    /**
     * Two history rows, in answer order at positions 1 and 2: changePoints 20 shows as "+20" and
     * -30 as "-30", and logTime is shown as year/month/day hour:minute.
     */
    private static final String LOG = "[{\"userLoyaltyCardLog_id\":7,\"action\":1,\"event_id\":3,\"changePoints\":20,\"note\":\"Reading week\","
            + "\"studentName\":\"Amy Lin\",\"logTime\":\"2026-12-01T09:30:00\"},"
            + "{\"userLoyaltyCardLog_id\":8,\"action\":2,\"order_id\":5,\"changePoints\":-30,\"note\":\"Picture book\","
            + "\"studentName\":\"Amy Lin\",\"logTime\":\"2026-12-03T16:05:00\"}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // 120 available before the scan; the success test answers 130 afterwards to show the 10
        // collected points once the card reloads.
        app.server.answer("GET", "LoyaltyCard", "{\"availablePoints\":120,\"usedPoints\":30}");
        app.server.answer("GET", "LoyaltyCardLog", LOG);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The camera frame the host hands to the preview callback: a QR code of the text on white, as luminance. */
    static byte[] frame(String code) throws Exception {
        int w = 640;
        int h = 480;
        // Sized as a 4:2:0 frame, 640*480*3/2 = 460800 bytes, of which only the first 640*480
        // luminance bytes are drawn on; 0xff makes every pixel white.
        byte[] data = new byte[w * h * 3 / 2];
        Arrays.fill(data, (byte) 0xff);
        // A null code leaves a blank white frame, used to check that frames without a code send
        // nothing.
        if (code != null) {
            BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        // The 300x300 code is centred: x offset (640-300)/2 = 170 and y offset
                        // (480-300)/2 = 90, so the last module lands at row 389, column 469,
                        // inside the frame; set modules become 0, black.
                        data[(y + 90) * w + x + 170] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Opens the scan screen from the card and lets the host create the preview surface. */
    private ScanQRCodeActivity openScanner(MainActivity main) {
        app.click(AppDriver.content(main).getView().findViewById(R.id.loyalty_card_scan));
        ScanQRCodeActivity scan = (ScanQRCodeActivity) app.follow(main);
        CameraPreview preview = (CameraPreview) ((FrameLayout) scan.findViewById(R.id.scan_qrcode_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Every callback registered on the holder hears surfaceCreated; only then is the camera
        // expected to be previewing, which feeding frames needs.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(CameraMgr.mCamera).isPreviewing());
        return scan;
    }

    private void show(byte[] frame) {
        // Hands the frame to the preview callback registered on the camera; settle lets the work
        // it started, the POST and the screen updates, finish before the test checks.
        shadowOf(CameraMgr.mCamera).invokePreviewCallback(frame);
        app.settle();
    }

    @Test
    public void parentSeesPointsAndHistoryAndCollectsPointsFromAQrCode() throws Exception {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, LoyaltyCardFragment.class).getView();
        assertEquals("1001", app.server.last("LoyaltyCard").param("userId"));
        assertEquals("Available points: 120", text(screen, R.id.loyalty_card_available_tv));
        assertEquals("Used points: 30", text(screen, R.id.loyalty_card_used_tv));
        ListView list = screen.findViewById(R.id.loyalty_card_list);
        assertEquals("0", app.server.last("LoyaltyCardLog").param("startIdx"));
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Picture book", text(row, R.id.loyalty_log_note_tv));
        assertEquals("2026/12/03 16:05", text(row, R.id.loyalty_log_time_tv));
        assertEquals("-30", text(row, R.id.loyalty_log_points_tv));
        assertEquals("+20", text(list.getAdapter().getView(1, null, list), R.id.loyalty_log_points_tv));

        ScanQRCodeActivity scan = openScanner(main);
        // Registered only now, after the scanner opened and before the frame, so this POST gets
        // the success answer.
        app.server.answer("POST", "LoyaltyCard", "{\"code\":1,\"value\":{\"changePoints\":10,\"note\":\"Sports day\"}}");
        show(frame("LC-2026-SPORTS"));

        String body = app.server.last("LoyaltyCard").body;
        assertTrue(body, body.contains("\"qrCode\":\"LC-2026-SPORTS\"") && body.contains("\"userId\":1001") && body.contains("\"schoolId\":11"));
        // The scanner's message joins the changePoints wording with the note from the answer.
        assertEquals("10 points added. Sports day", text(scan.getWindow().getDecorView(), R.id.scan_qrcode_msg));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("10 points added.", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        app.click(done.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        app.server.answer("GET", "LoyaltyCard", "{\"availablePoints\":130,\"usedPoints\":30}");
        // Delivers the scanner's result to main by hand, which makes the card fetch its points
        // again and show 130.
        shadowOf(main).receiveResult(new Intent(main, ScanQRCodeActivity.class), Activity.RESULT_OK, null);
        app.settle();
        assertEquals("Available points: 130", text(screen, R.id.loyalty_card_available_tv));
    }

    /**
     * Counts POSTs whose path ends in "/LoyaltyCard", which leaves out LoyaltyCardLog paths and
     * all GETs.
     */
    private int posts() {
        int n = 0;
        for (SchoolServer.Request request : app.server.requests()) {
            if (request.method.equals("POST") && request.path.endsWith("/LoyaltyCard")) n++;
        }
        return n;
    }

    @Test
    public void framesWithoutACodeAreSkippedAndAFailedOrRefusedCodeLetsTheParentScanAgain() throws Exception {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, LoyaltyCardFragment.class);
        ScanQRCodeActivity scan = openScanner(main);

        show(frame(null));
        assertEquals(0, posts());

        // no answer for the POST: the stand-in fails with 404, which is shown, and scanning goes on
        show(frame("LC-OLD"));
        assertEquals(1, posts());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("404"));

        // A refusal: code -1 with a message, which the test expects in a dialog.
        app.server.answer("POST", "LoyaltyCard", "{\"code\":-1,\"message\":\"This code was already used.\"}");
        show(frame("LC-OLD"));
        assertEquals(2, posts());
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This code was already used.", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // While the refusal dialog is up, a new frame sends nothing and the count stays at 2.
        show(frame("LC-OLD"));
        assertEquals(2, posts());
        app.click(refused.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK on a refusal keeps the scanner open, and the next frame posts again, making 3.
        assertFalse(scan.isFinishing());
        show(frame("LC-OLD"));
        assertEquals(3, posts());
    }
}
