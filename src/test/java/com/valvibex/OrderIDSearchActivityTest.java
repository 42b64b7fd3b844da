/*
 * Tests the order-ID search for the owner's first shop. A normal order's ID opens its details,
 * while an empty field, a ticket order's ID and an unknown ID each end with a toast and open
 * nothing. The helpers are shared with other tests that need an order's details screen.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

public class OrderIDSearchActivityTest extends AppTest {

	static OrderIDSearchActivity search() throws Exception {
		// Cell 3 of the home grid opens the search screen.
		return open(home("13800000001", "owner123", 0), 3, OrderIDSearchActivity.class);
	}

	/** Searches the order by its ID and opens its details. */
	static MyNormalOrderDetailsActivity details(String orderId) throws Exception {
		OrderIDSearchActivity search = search();
		type(search, R.id.order_search_orderid, orderId);
		click(search, R.id.orderid_search_sure);
		return next(search, MyNormalOrderDetailsActivity.class);
	}

	@Test
	public void aNormalOrdersIdOpensItsDetails() throws Exception {
		MyNormalOrderDetailsActivity details = details("100005");
		assertEquals("100005", text(details, R.id.myorderinfo_center_ordernumber));
		assertEquals(details.getString(R.string.tradefinished), text(details, R.id.myorderinfo_center_order_status));
	}

	@Test
	public void anEmptyFieldATicketAndAnUnknownIdOpenNothing() throws Exception {
		OrderIDSearchActivity search = search();
		click(search, R.id.orderid_search_sure);
		// An empty field is refused on the screen, before any request is sent.
		assertEquals(search.getString(R.string.orderid_search_orderid), toast());
		type(search, R.id.order_search_orderid, "200001");
		click(search, R.id.orderid_search_sure);
		// A ticket order's ID is refused with the server's message, which points to the ticket
		// check screens.
		waitFor(() -> "电子票请通过手动验票或者扫描二维码查询".equals(toast()));
		type(search, R.id.order_search_orderid, "999999");
		click(search, R.id.orderid_search_sure);
		waitFor(() -> "订单不存在".equals(toast()));
		// None of the three attempts started a screen.
		assertNull(shadowOf(search).getNextStartedActivity());
	}
}
