/*
 * Tests for ticket verification, reached from the staff account's Home. A known QR code ID with
 * its code opens MyOrderDetailsActivity with the order's title, number and product picture. Empty
 * fields give toasts, and an unknown ID closes the screen without starting anything.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;

import shopserver.ShopServer;

public class UserVerifiCationActivityTest extends AppTest {

	static UserVerifiCationActivity verification() throws Exception {
		return open(home("13800000002", "staff123", -1), 2, UserVerifiCationActivity.class);
	}

	/** Opens the ticket screen by typing the ticket's QR code ID and code. */
	static MyOrderDetailsActivity ticket(String qrCodeId, String code) throws Exception {
		// The ID and code must match an order; otherwise no MyOrderDetailsActivity is started, as
		// the second test shows.
		UserVerifiCationActivity verification = verification();
		type(verification, R.id.useverification_qrcodeidnumber, qrCodeId);
		type(verification, R.id.useverification_password, code);
		click(verification, R.id.useverification_do);
		return next(verification, MyOrderDetailsActivity.class);
	}

	@Test
	public void aKnownQrCodeIdWithItsCodeOpensTheTicket() throws Exception {
		MyOrderDetailsActivity ticket = ticket("QR0001", "1234");
		assertEquals("温泉门票1", text(ticket, R.id.myorderdetaile_tittle));
		assertEquals("200001", text(ticket, R.id.myorderdetaile_ordernumber));
		ImageView img = (ImageView) ticket.findViewById(R.id.myorderdetaile_img);
		// The picture arrives later, so the test waits until the shown bitmap was made from
		// another bitmap. Only then can the served picture be read back.
		waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromBitmap() != null);
		// The view shows the served picture, scaled to its size, in place of the nullimg placeholder.
		Bitmap served = shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromBitmap();
		// The source bitmap keeps the server's size of 64 before the view scales it.
		assertEquals(ShopServer.PICTURE_SIZE, served.getWidth());
		// ShopServer.color gives a 24-bit RGB value. Shifts 0, 8 and 16 compare the blue, green
		// and red bytes, each within 8, and alpha is not compared.
		int pixel = served.getPixel(0, 0), color = ShopServer.color("6001");
		for (int shift = 0; shift < 24; shift += 8) {
			assertEquals(color >> shift & 255, pixel >> shift & 255, 8);
		}
	}

	@Test
	public void emptyFieldsSendNothingAndAnUnknownIdClosesTheScreen() throws Exception {
		UserVerifiCationActivity verification = verification();
		// With both fields empty, the ID error comes first. With only the ID typed, the code error
		// follows, so the ID is checked before the code.
		click(verification, R.id.useverification_do);
		assertEquals(verification.getString(R.string.useverification_enter_qrcodeidnumber_error), toast());
		type(verification, R.id.useverification_qrcodeidnumber, "QR0001");
		click(verification, R.id.useverification_do);
		assertEquals(verification.getString(R.string.useverification_enter_cadenumber_error), toast());
		type(verification, R.id.useverification_qrcodeidnumber, "QR9999");
		type(verification, R.id.useverification_password, "1234");
		click(verification, R.id.useverification_do);
		// The lookup answers later, so the test waits for the screen to finish before reading the
		// toast.
		waitFor(verification::isFinishing);
		assertEquals("订单不存在", toast());
		assertNull(shadowOf(verification).getNextStartedActivity());
	}
}
