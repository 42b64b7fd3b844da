package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class UserVerifiCationActivityTest extends AppTest {

	static UserVerifiCationActivity verification() throws Exception {
		return open(home("13800000002", "staff123", -1), 2, UserVerifiCationActivity.class);
	}

	/** Opens the ticket screen by typing the ticket's QR code ID and code. */
	static MyOrderDetailsActivity ticket(String qrCodeId, String code) throws Exception {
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
	}

	@Test
	public void emptyFieldsSendNothingAndAnUnknownIdClosesTheScreen() throws Exception {
		UserVerifiCationActivity verification = verification();
		click(verification, R.id.useverification_do);
		assertEquals(verification.getString(R.string.useverification_enter_qrcodeidnumber_error), toast());
		type(verification, R.id.useverification_qrcodeidnumber, "QR0001");
		click(verification, R.id.useverification_do);
		assertEquals(verification.getString(R.string.useverification_enter_cadenumber_error), toast());
		type(verification, R.id.useverification_qrcodeidnumber, "QR9999");
		type(verification, R.id.useverification_password, "1234");
		click(verification, R.id.useverification_do);
		waitFor(verification::isFinishing);
		assertEquals("订单不存在", toast());
		assertNull(shadowOf(verification).getNextStartedActivity());
	}
}
