/*
 * Tests BindActivity's campus card flow: the masked card number, unbinding, and binding through
 * the app's QR scanner and a card reader peripheral. scan presses bind, confirms the dialog,
 * pushes a built camera frame with a QR code into CaptureActivity's preview callback, waits for
 * the scanner to finish and hands its result back. The reader then receives a read command, and
 * presentCard decides what the app reads from it.
 */
package com.ixmevo.managecenter.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixmevo.managecenter.R;
import com.ixmevo.managecenter.activity.MainActivity;
import com.ixmevo.managecenter.activity.sidebar.BindActivity;
import com.ixmevo.managecenter.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import blestub.BlePeripheral;

/** The campus card: shown, unbound, bound by scanning a card reader's code and reading the card over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class CardBindTest extends BleHarness {

    /** A 640×480 NV21 preview frame with a QR code of the text in its middle. */
    static byte[] frame(String text) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half that size,
        // so 640×480 needs 460800 bytes.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
        // Luma 255 makes the frame white, and chroma 128 carries no colour, so only the QR's dark
        // modules stand out.
        Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                if (qr.get(x, y)) {
                    // Dark modules become luma 0, offset so that the 240-pixel code is centred:
                    // (640−240)/2 = 200 and (480−240)/2 = 120.
                    nv21[(120 + y) * 640 + 200 + x] = 0;
                }
            }
        }
        return nv21;
    }

    /** Bind, scan the code with the app's scanner, and hand its result back. */
    private static void scan(BindActivity bind, String code) throws Exception {
        click(bind, R.id.btn_bind);
        tap(R.id.bt_ok);
        CaptureActivity scanner = next(CaptureActivity.class);
        // The scanner's private camera field is read by reflection, so the frame can go through
        // Robolectric's shadow preview callback.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame(code));
        waitFor("the code", () -> scanner.isFinishing());
        returnResult(scanner, bind);
    }

    private static BindActivity bindScreen() {
        MainActivity main = home();
        click(main, R.id.tv_bind);
        return next(BindActivity.class);
    }

    @Test
    public void unbindThenBindACardReadOnTheScannedReader() throws Exception {
        BlePeripheral reader = BlePeripheral.of(246, "A4C138F103E9", "00E47859DCA05472");
        BindActivity bind = bindScreen();
        // The card number shows masked, with only its first three and last three digits.
        waitFor("the card", () -> "卡号： 202*****001".equals(text(bind, R.id.tv_card_number)));

        click(bind, R.id.btn_unbind);
        waitForToast("解绑成功");
        assertEquals(View.VISIBLE, bind.findViewById(R.id.btn_bind).getVisibility());

        scan(bind, "XH2461001");
        waitFor("the reader reading", () -> reader.commands().size() == 1);
        reader.presentCard(30511234);
        waitForToast("绑卡成功");
        assertEquals("卡号： 305*****234", text(bind, R.id.tv_card_number));
        assertEquals(View.GONE, bind.findViewById(R.id.btn_bind).getVisibility());
        waitFor("the reader stopped", () -> !reader.connected());
        // The second command the reader got, which is checked by its second element, is the one
        // sent after the card was read.
        assertEquals(3, reader.commands().get(1)[1]);
    }

    @Test
    public void otherCodesAndAFaultyReaderBindNothing() throws Exception {
        BlePeripheral reader = BlePeripheral.of(246, "A4C138F103E9", "00E47859DCA05472");
        BindActivity bind = bindScreen();
        waitFor("the card", () -> text(bind, R.id.tv_card_number).startsWith("卡号："));
        String card = text(bind, R.id.tv_card_number);
        // A valid device code of a type that cannot bind cards is refused with a toast.
        scan(bind, "XH2031005");
        waitForToast("设备不支持绑卡功能");
        scan(bind, "not a device");
        waitForToast("二维码内容与规定不符");
        // The reader's id is scanned instead of its device code, and it still reaches the reader.
        scan(bind, "00E47859DCA05472");
        waitFor("the reader reading", () -> reader.commands().size() == 1);
        // Card 0 leads to the reader fault dialog, and the shown card number stays as it was.
        reader.presentCard(0);
        waitFor("the reader stopped", () -> reader.commands().size() == 2 && !reader.connected());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("读卡器故障，请联系技术！", message.getText().toString());
        assertEquals(card, text(bind, R.id.tv_card_number));
    }

    /** Leaving the screen while the reader is still being connected breaks the attempt off: the reader hears nothing later. */
    @Test
    public void leavingWhileTheReaderConnectsBreaksTheAttemptOff() throws Exception {
        // slow(2) delays the reader's connection, so the screen can be left while the attempt is
        // still pending.
        BlePeripheral reader = BlePeripheral.of(246, "A4C138F103E9", "00E47859DCA05472").slow(2);
        BindActivity bind = bindScreen();
        waitFor("the card", () -> text(bind, R.id.tv_card_number).startsWith("卡号："));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address);
        // Counting GATT objects before the scan lets the wait below detect the new connection
        // attempt.
        int attempts = shadowOf(device).getBluetoothGatts().size();
        scan(bind, "XH2461001");
        waitFor("connecting", () -> shadowOf(device).getBluetoothGatts().size() > attempts);
        // Leaving through the top-left button, then letting three virtual seconds pass, covers the
        // slowed connection.
        click(bind, R.id.ll_act_top_left);
        pass(3);
        assertFalse(reader.connected());
        assertEquals(0, reader.commands().size());
    }
}
