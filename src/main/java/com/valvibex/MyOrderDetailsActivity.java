/*
 * Shows the first product of one order with its bought and used ticket counts, and lets staff
 * redeem a chosen number by sending an update that sets the order to WaitBuyerConfirmGoods.
 * onCreate reads the MyOrder plus the "code" and "qrcodeId" extras, then initMyView works out how
 * many remain, fills the views and picks a state label. The plus and minus buttons change the
 * count in the edit box; the confirm button checks it against the remaining count and calls
 * submit. The reply listener then shows the order as fully used or shows how many remain.
 */
package com.valvibex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderProduct;
import com.valvibex.bean.ParentBean;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 
 * @Title: MyOrderDetailsActivity.java
 * @Package com.valvibex
 * @Description: 我的订单详情界面
 */
public class MyOrderDetailsActivity extends BaseActivity implements View.OnClickListener{
	private TextView title=null;
	private TextView number=null;
	private TextView money=null;
	private TextView ordertime=null;
	private TextView ordernumber=null;
	private String code;
	private String qrCodeId;
	private TextView sureUse;
	private ImageView img;
	private ImageView subImg;
	private ImageView addImg;
	private LinearLayout countLayout;
	private TextView useNumber;
	private TextView state;
	private EditText useCountEdt;
	private ImageView imgstete;
	/**
	 * Total product amount of the order; fixed after initMyView.
	 */
	private BigDecimal realCount;
	/**
	 * Re-parsed from the edit box on every click, so submit and the listener use the last value
	 * the user confirmed.
	 */
	private BigDecimal useCount;
	/**
	 * Tickets still unused when the screen opened; the upper limit for a redemption.
	 */
	private BigDecimal onlyCount;
	private SubmitTask submitTask;
	private MyOrder detaile;
	private MyOrderProduct orderProduct;
	private ParentBean parentBean;
	private HashMap<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderdetails);
		initTopView(this);
		setMyTitle(R.string.orderdetaile_title);
		// The intent must carry a MyOrder under this key with at least one product, since only the
		// first product is used.
		detaile=(MyOrder) getIntent().getExtras().getSerializable(
				"MyOrderDetails");
		
		//取订单中的第一个产品
		orderProduct=detaile.getOrderProductList().get(0);
		
		// Sent unchanged as ValidCode and QrCodeID in the redemption request.
		code=getIntent().getStringExtra("code");
		qrCodeId=getIntent().getStringExtra("qrcodeId");
		initMyView();
	}
	

	private void initMyView(){
		title=(TextView) findViewById(R.id.myorderdetaile_tittle);
		img=(ImageView) findViewById(R.id.myorderdetaile_img);
		imgstete=(ImageView) findViewById(R.id.myorderdetaile_imgstete);
		number=(TextView) findViewById(R.id.myorderdetaile_ticketnumber);
		useNumber=(TextView) findViewById(R.id.myorderdetaile_useticketnumber);
		money=(TextView) findViewById(R.id.myorderdetaile_ticketallmoney);
		ordertime=(TextView) findViewById(R.id.myorderdetaile_ordertime);
		ordernumber=(TextView) findViewById(R.id.myorderdetaile_ordernumber);
		state=(TextView) findViewById(R.id.myorderdetaile_state);
		sureUse=(TextView) findViewById(R.id.myorderdetaile_yanzhneg);
		countLayout=(LinearLayout) findViewById(R.id.myorderdetaile_countlayout);
		addImg=(ImageView) findViewById(R.id.myorderdetaile_add);
		subImg=(ImageView) findViewById(R.id.myorderdetaile_sub);
		useCountEdt=(EditText) findViewById(R.id.myorderdetaile_edit);
		
		realCount=detaile.getProductAmount();
		// With an amount of 5 and 2 already sent, onlyCount is 3 and the edit box starts at 3.
		onlyCount=realCount.subtract(new BigDecimal(orderProduct.getSendGoodsQuantity()));
		useCountEdt.setText(onlyCount.toString());
		title.setText(detaile.getTitle());
		number.setText(orderProduct.getQuantity());
		useNumber.setText(orderProduct.getSendGoodsQuantity());
		money.setText("¥"+orderProduct.getActualPrice());
		ordertime.setText(detaile.getOrderDate());
		ordernumber.setText(detaile.getOrderID());
		// Refund states are checked before order states, so a refunded order never shows the count
		// controls; only WaitSellerSendGoods makes them visible.
		if(Utile.isEqual(detaile.getRefundStatus(), "WaitSellerAgree")){
			state.setText(R.string.waitselleragree);
		}
		else if(Utile.isEqual(detaile.getRefundStatus(), "SellerRefuseBuyer")){
			state.setText(R.string.sellerrefundbuyer);
		}
		else if (Utile.isEqual(detaile.getRefundStatus(), "RefundSuccess")) {
			state.setText(R.string.refundsuccess);
		}
		else if(Utile.isEqual(detaile.getOrderStatus(), "WaitBuyerPay")){
			state.setText(R.string.waitbuyerpay);
		}
		else if(Utile.isEqual(detaile.getOrderStatus(), "WaitSellerSendGoods")){
			state.setText(R.string.myorderdetails_nouse);
			countLayout.setVisibility(View.VISIBLE);
		}
		else if (Utile.isEqual(detaile.getOrderStatus(), "WaitBuyerConfirmGoods")||
		Utile.isEqual(detaile.getOrderStatus(), "TradeFinished")) {
			state.setText(R.string.myorderdetails_useed);
			imgstete.setVisibility(View.VISIBLE);
			imgstete.setImageResource(R.drawable.ticket_used);
		}
		else if (Utile.isEqual(detaile.getOrderStatus(), "TradeClosed")||
		Utile.isEqual(detaile.getOrderStatus(), "TradeClosedBySystem")||
		Utile.isEqual(detaile.getOrderStatus(), "RefundClosed")||
		Utile.isEqual(detaile.getOrderStatus(), "RefundSuccess")) {
			state.setText(R.string.myorderdetails_enable);
		}
		sureUse.setOnClickListener(this);
		addImg.setOnClickListener(this);
		subImg.setOnClickListener(this);
		
		ViewGroup.LayoutParams ImgParams=img.getLayoutParams();
		// Square image at 30% of screen width, e.g. 324 pixels on a 1080-pixel screen.
		ImgParams.width=screenWidth*3/10;
		ImgParams.height=screenWidth*3/10;
		img.setLayoutParams(ImgParams);
		ImageLoader.getInstance().displayImage("http://www.shop.example"+orderProduct.getImageUrl(), img, MyApplication.getInstance().getOptions());
	}
	
	/**
	 * Relies on onClick having set useCount just before; it is called only from the confirm
	 * branch.
	 */
	private void submit(){
		map=new HashMap<String, String>();
		map.put("OrderID", detaile.getOrderID());
		map.put("Type", "Shop");
		map.put("OrderStatus", "WaitBuyerConfirmGoods");
		map.put("ValidCode", code);
		map.put("QrCodeID", qrCodeId);
		map.put("ProductID", orderProduct.getProductID());
		map.put("SendGoodsQuantity", useCount.toString());
		Logger.e("dev", map.toString());
		submitTask=new SubmitTask(this,"http://www.shop.example/webapp/order/update_orderstatus.aspx", ParentBean.class,
				new OnMyOrderDetaileListSubmitListener(), R.string.refrestete,true);
		submitTask.execute(map);
	}



	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// BigDecimal throws NumberFormatException if the box is empty or not a number.
		useCount=new BigDecimal(useCountEdt.getText().toString());
		switch (v.getId()) {
		case R.id.myorderdetaile_sub:
			// Minus stops at 1: a value of 1 stays 1.
			if(useCount.doubleValue()>1)
				useCount=useCount.subtract(new BigDecimal("1"));
			useCountEdt.setText(useCount.toString());
			break;
		case R.id.myorderdetaile_add:
			// Plus is capped by realCount, not onlyCount: with 5 bought and 3 left it can reach 5,
			// but confirm then rejects anything above 3.
			if(realCount.compareTo(useCount)>0)
			useCount=useCount.add(new BigDecimal("1"));
			useCountEdt.setText(useCount.toString());
			break;
		case R.id.myorderdetaile_yanzhneg:
			// Accepts only 1 through onlyCount; e.g. with 3 left, 4 shows the number error toast.
			if(onlyCount.doubleValue()>=useCount.doubleValue()&&useCount.doubleValue()>=1){
				submit();
			}
			else{
				showToast(R.string.myorderdetails_number_error);
			}
			break;

		default:
			break;
		}
	}
	private class OnMyOrderDetaileListSubmitListener implements OnSubmitListener{

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			parentBean=(ParentBean) result.getObject();
			// Adds the new count to the quantity sent before this screen opened, e.g. 1 + 2 = 3.
			BigDecimal usedTotal=useCount.add(new BigDecimal(orderProduct.getSendGoodsQuantity()));
			if(Utile.isEqual(parentBean.getServerReturn(), "StatusSuccess")){
				// Fully used when the total reaches the amount: the code is cleared and the count
				// controls are hidden.
				if(realCount.doubleValue()<=usedTotal.doubleValue()){//全部使用完的情况
					code=null;
					state.setText(R.string.myorderdetails_useed);
					imgstete.setVisibility(View.VISIBLE);
					imgstete.setImageResource(R.drawable.ticket_used);
					useNumber.setText(usedTotal.toString());
					countLayout.setVisibility(View.GONE);
				}
				else{//部分使用的情况
					countLayout.setVisibility(View.VISIBLE);
					// In this branch the used-count view shows the remaining count instead, e.g. 5
					// − 3 = 2.
					useNumber.setText(realCount.subtract(usedTotal).toString());
					showToast("当前剩余："+realCount.subtract(usedTotal)+"张");
				}
			}
			else{
				// A failed reply is turned into a message by ServerReturnStatus, and the views are
				// left unchanged.
				showToast(ServerReturnStatus.checkReturn(parentBean.getServerReturn()));
			}
		}
		
	}

}
