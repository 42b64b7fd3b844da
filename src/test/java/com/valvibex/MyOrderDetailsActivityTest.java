/*
 * Tests using tickets from a ticket order's details screen, opened by the manual ticket check with
 * a QR code and a verification code. It covers the counts shown, the limits of the count stepper,
 * using the last tickets and a wrong code. The used count is read back from the server's stored
 * order to see what each request changed.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class MyOrderDetailsActivityTest extends AppTest {

	/**
	 * The first product's SendGoodsQuantity is the number of tickets used so far.
	 */
	private String used(String orderId) {
		return order(orderId).getAsJsonArray("OrderProductList").get(0).getAsJsonObject().get("SendGoodsQuantity")
				.getAsString();
	}

	@Test
	public void usingSomeTicketsShowsTheRemainingCount() throws Exception {
		MyOrderDetailsActivity ticket = UserVerifiCationActivityTest.ticket("QR0001", "1234");
		assertEquals("3", text(ticket, R.id.myorderdetaile_ticketnumber));
		assertEquals("0", text(ticket, R.id.myorderdetaile_useticketnumber));
		assertEquals("¥80.00", text(ticket, R.id.myorderdetaile_ticketallmoney));
		assertEquals("2026-11-20 15:00:00", text(ticket, R.id.myorderdetaile_ordertime));
		assertEquals(ticket.getString(R.string.myorderdetails_nouse), text(ticket, R.id.myorderdetaile_state));
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.myorderdetaile_countlayout).getVisibility());
		// The stepper starts at the remaining count, which here is all three tickets.
		assertEquals("3", text(ticket, R.id.myorderdetaile_edit));
		// Steps down to two and uses them, leaving one. The toast, the screen and the server all
		// agree.
		click(ticket, R.id.myorderdetaile_sub);
		click(ticket, R.id.myorderdetaile_yanzhneg);
		waitFor(() -> "当前剩余：1张".equals(toast()));
		assertEquals("1", text(ticket, R.id.myorderdetaile_useticketnumber));
		assertEquals("2", used("200001"));
	}

	@Test
	public void theCountStaysBetweenOneAndTheAmountAndNotAboveTheRemaining() throws Exception {
		MyOrderDetailsActivity ticket = UserVerifiCationActivityTest.ticket("QR0002", "5678");
		// Order 200002 has one ticket used out of two, so the stepper starts at one.
		assertEquals("1", text(ticket, R.id.myorderdetaile_edit));
		// The stepper does not go below one.
		click(ticket, R.id.myorderdetaile_sub);
		assertEquals("1", text(ticket, R.id.myorderdetaile_edit));
		click(ticket, R.id.myorderdetaile_add);
		// Two presses of add stop at two, the order's amount.
		click(ticket, R.id.myorderdetaile_add);
		assertEquals("2", text(ticket, R.id.myorderdetaile_edit));
		click(ticket, R.id.myorderdetaile_yanzhneg);
		// Using two tickets when one remains is refused on the screen, and the server's count
		// stays at one.
		assertEquals(ticket.getString(R.string.myorderdetails_number_error), toast());
		assertEquals("1", used("200002"));
	}

	@Test
	public void usingTheLastTicketsShowsTheTicketUsed() throws Exception {
		MyOrderDetailsActivity ticket = UserVerifiCationActivityTest.ticket("QR0002", "5678");
		click(ticket, R.id.myorderdetaile_yanzhneg);
		// Using the last ticket hides the stepper and marks the ticket as used.
		waitFor(() -> ticket.findViewById(R.id.myorderdetaile_countlayout).getVisibility() == View.GONE);
		assertEquals(ticket.getString(R.string.myorderdetails_useed), text(ticket, R.id.myorderdetaile_state));
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.myorderdetaile_imgstete).getVisibility());
		assertEquals("2", text(ticket, R.id.myorderdetaile_useticketnumber));
		assertEquals("2", used("200002"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		MyOrderDetailsActivity ticket = UserVerifiCationActivityTest.ticket("QR0001", "9999");
		click(ticket, R.id.myorderdetaile_yanzhneg);
		waitFor(() -> "验证码错误".equals(toast()));
		// A wrong code leaves the used count unchanged and the stepper shown.
		assertEquals("0", used("200001"));
		assertEquals(View.VISIBLE, ticket.findViewById(R.id.myorderdetaile_countlayout).getVisibility());
	}
}
