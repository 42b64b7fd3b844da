/*
 * Feeds synthetic camera preview frames to the scanner opened from the home grid: first a blank
 * frame, then a frame drawn with a QR code. It checks that only the coded frame opens the code
 * dialog, that the dialog refuses an empty code, and that a typed code opens the ticket's details.
 * The scanner's private camera field is read by reflection to reach Robolectric's shadow camera.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.acitivity.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

public class MipcaActivityCaptureTest extends AppTest {

	/** An NV21 preview frame of the camera's preview size, showing the text as a QR code, or blank. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		// An NV21 frame has a full-size luminance plane followed by chroma at half that size, so
		// it takes width*height*3/2 bytes. For 640x480 that is 307200 luminance bytes and 460800
		// in total.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Luminance is set to white and chroma to 128, the neutral value, so the frame is a plain
		// white image.
		Arrays.fill(frame, (byte) 0xFF);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		if (text != null) {
			// The code is 20 pixels smaller than the shorter side, so with the 10-pixel offset
			// below it sits inside a white margin on every edge.
			int side = Math.min(size.width, size.height) - 20;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (code.get(x, y)) {
						// Only luminance bytes are darkened, which gives the decoder black modules
						// on white.
						frame[(y + 10) * size.width + x + 10] = 0;
					}
				}
			}
		}
		return frame;
	}

	@Test
	public void aScannedTicketWithItsCodeOpensTheTicketScreen() throws Exception {
		HomeActivity home = home("13800000002", "staff123", -1);
		MipcaActivityCapture capture = open(home, 1, MipcaActivityCapture.class);
		Field field = MipcaActivityCapture.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// A blank frame decodes to nothing, so no new dialog appears.
		assertSame(before, ShadowDialog.getLatestDialog());
		shadowOf(camera).invokePreviewCallback(frame(camera, "QR0001"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_sure).performClick();
		// Confirming with no code typed shows the card-number error and leaves the dialog open.
		assertEquals(capture.getString(R.string.useverification_enter_cadenumber_error), toast());
		((android.widget.EditText) dialog.findViewById(R.id.dialog_code)).setText("1234");
		dialog.findViewById(R.id.dialog_sure).performClick();
		MyOrderDetailsActivity ticket = next(capture, MyOrderDetailsActivity.class);
		assertEquals("200001", text(ticket, R.id.myorderdetaile_ordernumber));
	}
}
