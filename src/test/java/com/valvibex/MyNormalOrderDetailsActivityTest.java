/*
 * Tests shipping a normal order from its details screen, reached through the order-ID search. It
 * ships once by express with a typed company and number and once by pickup through the status
 * change. It checks the server's refusal of empty express data, and that only an order waiting for
 * the seller and without a refund shows the ship button. Each shipment confirms the dialog that
 * the button opens, and the server's stored order is then read back to see what was sent.
 */
package com.valvibex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyNormalOrderDetailsActivityTest extends AppTest {

	/**
	 * The ship button only opens a confirm dialog; the request is sent by its positive button.
	 */
	private static void ship(MyNormalOrderDetailsActivity details) {
		click(details, R.id.myorderinfo_ensure_send_goods);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void shippingByExpressSendsTheTypedDataAndShowsTheNewStatus() throws Exception {
		MyNormalOrderDetailsActivity details = OrderIDSearchActivityTest.details("100002");
		assertEquals("2026-12-02 10:01:00", text(details, R.id.myorderinfo_center_ordertime));
		assertEquals("31.00", text(details, R.id.myorderinfo_center_order_amount));
		assertEquals("收货地址:王2 13900000002 城南路2号", text(details, R.id.myorderinfo_center_address));
		ListView products = (ListView) details.findViewById(R.id.myorderinfo_center_list);
		// This order holds one product, so the list has one row.
		assertEquals(1, products.getAdapter().getCount());
		assertEquals("土特产2", ((android.widget.TextView) products.getChildAt(0)
				.findViewById(R.id.adapter_myorderinfo_product_title)).getText().toString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.myorderinfo_ensure_send_goods).getVisibility());
		assertEquals(View.VISIBLE, details.findViewById(R.id.input_express_linearLayout).getVisibility());
		type(details, R.id.myorderinfo_express_company, "顺丰");
		type(details, R.id.myorderinfo_express_number, "SF123456");
		ship(details);
		waitFor(() -> details.getString(R.string.sendgoods_successful).equals(toast()));
		assertEquals(details.getString(R.string.waitbuyerconfirmgoods),
				text(details, R.id.myorderinfo_center_order_status));
		// Once shipped, the button is no longer visible.
		assertTrue(details.findViewById(R.id.myorderinfo_ensure_send_goods).getVisibility() != View.VISIBLE);
		assertEquals("顺丰", order("100002").get("ExpressCompany").getAsString());
		assertEquals("SF123456", order("100002").get("ExpressNumber").getAsString());
	}

	@Test
	public void pickupShipsThroughTheStatusUpdate() throws Exception {
		MyNormalOrderDetailsActivity details = OrderIDSearchActivityTest.details("100008");
		assertEquals("收货地址:用户自提", text(details, R.id.myorderinfo_center_address));
		((Spinner) details.findViewById(R.id.myorderinfo_spinner_express_type)).setSelection(2);
		// The spinner's selection listener runs through the main looper, so the looper is idled
		// before the fields are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, details.findViewById(R.id.input_express_linearLayout).getVisibility());
		ship(details);
		waitFor(() -> details.getString(R.string.sendgoods_successful).equals(toast()));
		assertEquals("WaitBuyerConfirmGoods", order("100008").get("OrderStatus").getAsString());
		// Pickup sends no express company, so the server's order has no such field.
		assertTrue(!order("100008").has("ExpressCompany"));
	}

	@Test
	public void emptyExpressDataShowsTheServersMessageAndKeepsTheOrder() throws Exception {
		MyNormalOrderDetailsActivity details = OrderIDSearchActivityTest.details("100012");
		// Ships with the company and number fields left empty.
		ship(details);
		waitFor(() -> "请填写快递公司和快递单号".equals(toast()));
		// After the refusal the order keeps its waiting status, and the ship button stays.
		assertEquals("WaitSellerSendGoods", order("100012").get("OrderStatus").getAsString());
		assertEquals(View.VISIBLE, details.findViewById(R.id.myorderinfo_ensure_send_goods).getVisibility());
	}

	@Test
	public void onlyAWaitingOrderWithoutARefundCanBeShipped() throws Exception {
		MyNormalOrderDetailsActivity refund = OrderIDSearchActivityTest.details("100003");
		assertEquals(refund.getString(R.string.waitselleragree), text(refund, R.id.myorderinfo_center_order_status));
		assertTrue(refund.findViewById(R.id.myorderinfo_ensure_send_goods).getVisibility() != View.VISIBLE);
		// A refund-pending order also hides the whole express section.
		assertEquals(View.GONE, refund.findViewById(R.id.express_linearLayout).getVisibility());
		// An unpaid order shows its unpaid status and no ship button.
		MyNormalOrderDetailsActivity unpaid = OrderIDSearchActivityTest.details("100001");
		assertEquals(unpaid.getString(R.string.waitbuyerpay), text(unpaid, R.id.myorderinfo_center_order_status));
		assertTrue(unpaid.findViewById(R.id.myorderinfo_ensure_send_goods).getVisibility() != View.VISIBLE);
	}
}
