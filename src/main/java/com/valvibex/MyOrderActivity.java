/*
 * Shows a paged list of the shop's orders for the stored branch and shop, filtered by product type
 * (Normal or Ticket) and by an order status picked from a dialog. Every load goes through
 * submit(), which reads page, orderStatus and orderType from fields, so callers set those first.
 * Callers also set tag, which tells OnMyOrderListSubmitListener how to merge the reply into
 * myOrders: 1 replaces on pull-to-refresh, 2 appends on load-more, 3 replaces after a type or
 * status switch, and 0 is the first load. The adapter reports a tapped row to handler as an index
 * into myOrders.
 */
package com.valvibex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvibex.adapter.MyOrderAdapter;
import com.valvibex.bean.MyOrder;
import com.valvibex.bean.MyOrderList;
import com.valvibex.http.ApiResponse;
import com.valvibex.impl.OnSubmitListener;
import com.valvibex.submit.SubmitTask;
import com.valvibex.util.Logger;
import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.ServerReturnStatus;
import com.valvibex.util.Utile;
import com.valvibex.view.PullToRefreshLayout;
import com.valvibex.view.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * @Title: MyOrderActivity.java
 * @Package com.valvibex
 * @Description: 我的订单列表
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	private LinearLayout emptyView;
	/**
	 * One-based page sent as "Page"; reset to 1 on refresh, type switch and status change, and
	 * raised only by onLoadMore.
	 */
	private int page=1;
	/**
	 * Parsed from the first data entry of each non-empty reply; onLoadMore stops asking once page
	 * reaches it.
	 */
	private int pageTotal;
	private HashMap<String, String> map;
	private String orderType;
	private String orderStatus;
	private PullToRefreshLayout refreLayout;
	private SubmitTask submitTask;
	private PullableListView refreView;
	private MyOrderList orderList;
	private List<MyOrder> myOrders;
	private MyOrderAdapter adapter;
	private TextView normalOrderText;
	private TextView ticketOrderText;
	/**
	 * Merge mode read by the listener; it stays 0 only until the first refresh, load-more or
	 * switch.
	 */
	private int tag=0;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Parallel to statesEn: the dialog shows statesCn[i] and the request sends statesEn[i] for the
	 * same index.
	 */
	private String [] statesCn=new String[7];
	private String [] statesEn=new String[7];
	/**
	 * Checked item in the status dialog, so reopening it highlights the last choice.
	 */
	private int position;
	/**
	 * False for the first request and for pull actions; set true after a successful reply, so only
	 * later type or status switches show the loading dialog.
	 */
	private boolean isShowDialog=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initTopView(this);
		startTimerCheckOrder();
		setMyTitle(R.string.myorder_title);
		initMyView();
		myOrders = new ArrayList<MyOrder>();
		statesCn[0]=getString(R.string.all);
		statesCn[1]=getString(R.string.waitbuyerpay);
		statesCn[2]=getString(R.string.waitsellersendgoods);
		statesCn[3]=getString(R.string.waitbuyerconfirmgoods);
		statesCn[4]=getString(R.string.tradefinished);
		statesCn[5]=getString(R.string.tradeclosed);
		statesCn[6]=getString(R.string.tradeclosedbysystem);
		statesEn[0]="";
		statesEn[1]="WaitBuyerPay";
		statesEn[2]="WaitSellerSendGoods";
		statesEn[3]="WaitBuyerConfirmGoods";
		statesEn[4]="TradeFinished";
		statesEn[5]="TradeClosed";
		statesEn[6]="TradeClosedBySystem";
		// When the caller passes a status, the label is set to index 2 and position is set to
		// match, whatever value was passed; the passed value itself is still what gets sent.
		orderStatus=getIntent().getStringExtra("myOrderStatusInfo");//一进来就设置状态
		if(orderStatus!=null){//下面的设置当前的状态显示
			position=2;
			more.setText(statesCn[2]);
		}
		// Null becomes an empty string so the request map always holds a string for OrderStatus.
		orderStatus=(orderStatus==null)?"":orderStatus;
		Logger.e("MyOrderActivity", "orderStatus:"+orderStatus);
		
		// tag is still 0 here, so the listener takes its first-load branch and builds the adapter.
		submit();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("-->MyOrderActivity", "onResume");
		onResumTimer();
		MyApplication.getInstance().setCurrentActivity(this);
		// Rebuilt on each resume so the title shows the stored branch name.
		setMyTitle(getString(R.string.myorder_title)+" "+
				PreferencesUtils.getString(this, "Branch_Name", ""));
	}

	private void initMyView() {
		normalOrderText=(TextView) findViewById(R.id.normal_order);
		normalOrderText.setSelected(true);
		normalOrderText.setOnClickListener(this);
		ticketOrderText=(TextView) findViewById(R.id.ticket_order);
		ticketOrderText.setOnClickListener(this);
		orderType="Normal";
		setMyTitle(getString(R.string.myorder_title)+" "+PreferencesUtils.getString(this, "Branch_Name", ""));
		refreLayout=(PullToRefreshLayout) findViewById(R.id.myorder_refrelayout);
		refreView=(PullableListView) findViewById(R.id.myorder_list);
		emptyView=(LinearLayout) findViewById(R.id.emptyview);
		// The list shows emptyView whenever the adapter has no rows.
		refreView.setEmptyView(emptyView);
		refreLayout.setOnRefreshListener(this);
		more.setOnClickListener(new OnMyOrderClickListener());
		more.setVisibility(View.VISIBLE);
		initLoading();
	}
	
	
	
	
	
    /**
     * Builds a new map each call and keeps it in a field so a failed reply can write the same
     * parameters to a log file.
     */
    private void submit() {
    	map=new HashMap<String, String>();
    	map.put("Page", String.valueOf(page));
    	map.put("OrderStatus",orderStatus);
    	map.put("Type", "Shop");
    	map.put("ProductType", orderType);
    	map.put("attrID", PreferencesUtils.getString(this, "Branch_ID", ""));
    	map.put("ShopID", PreferencesUtils.getString(this, "UserSelectShopID", ""));    	
    	submitTask=new SubmitTask(this,"http://www.shop.example/webapp/order/list.aspx", MyOrderList.class, 
    			new OnMyOrderListSubmitListener(), R.string.loading,isShowDialog);
    	submitTask.execute(map);
	}
	
    /*下拉刷新加载*/
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout=pullToRefreshLayout;
		isShowDialog=false;
		page=1;
		tag=1;//标志作用,标志为下拉刷新
		submit();
	}
	
     /*上拉加载更多*/
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout=pullToRefreshLayout;
		isShowDialog=false;
		// With pageTotal 3 and page 3, no request is sent; the footer is finished with code 1 and
		// a last-page toast appears.
		if(page<pageTotal){
			page+=1;
			tag=2;//标记上拉加载
			submit();
		}
		else{//加载到最后一页时不再请求网络
			pullToRefreshLayout.refreshFinish(1);
			showToast(R.string.error_last);
		}
	}
	
	

	@Override
	public void onClick(View v) {
		if(v==normalOrderText){
			normalOrderText.setSelected(true);
			ticketOrderText.setSelected(false);
			orderType="Normal";
			page=1;
		}
		else if (v==ticketOrderText) {
			normalOrderText.setSelected(false);
			ticketOrderText.setSelected(true);
			orderType="Ticket";
			page=1;
		}
		// Set even if neither tab matched, so any call here reloads and replaces the list.
		tag=3;
		if(adapter!=null){
			// Keeps the adapter's type in step before the reply arrives.
			adapter.setOrderTyper(orderType);
		}
		submit();
		
	}
	
	
	
	private class OnMyOrderListSubmitListener implements OnSubmitListener{

		@Override
		public void onSubmitSuccess(ApiResponse<Object> result) {
			orderList=(MyOrderList) result.getObject();
			Logger.i("-->MyorderActivity", "orderList:"+orderList);
			isShowDialog=true;
			destroyLoading();
			if ((orderList.getOrderList()!=null)
					&&(!orderList.getOrderList().isEmpty())) {//有数据时的情况
				// pageTotal is taken only from replies that have rows, so an empty page leaves the
				// previous value.
				pageTotal=Integer.parseInt(orderList.getData().get(0).getPageTotal());
				if(tag==1){//下拉刷新
					myOrders.clear();
					myOrders.addAll(orderList.getOrderList());
					// Ends the pull animation; the tag 3 branch skips this because no pull started
					// it.
					pullToRefreshLayout.refreshFinish(0);//设置完成状态，以结束动画
					if(adapter==null){
						adapter=new MyOrderAdapter(MyOrderActivity.this, myOrders, orderType,handler);
						refreView.setAdapter(adapter);
					}
					else {
						adapter.notifyDataSetChanged();
					}
					
				}
				else if (tag==2) {//上拉加载更多
					// Appends to the same list the adapter holds, so notifying it is enough.
					myOrders.addAll(orderList.getOrderList());
					pullToRefreshLayout.refreshFinish(0);
					adapter.notifyDataSetChanged();
				}else if(tag==3){//切换订单类型或状态时执行
					myOrders.clear();
					myOrders.addAll(orderList.getOrderList());
					if(adapter==null){
						adapter=new MyOrderAdapter(MyOrderActivity.this, myOrders, orderType,handler);
						refreView.setAdapter(adapter);
					}
					else {
						adapter.notifyDataSetChanged();
					}
									
				}
				else {
					// First load: always creates a new adapter on the accumulated list.
					myOrders.addAll(orderList.getOrderList());
					adapter=new MyOrderAdapter(MyOrderActivity.this, myOrders, orderType,handler);
					refreView.setAdapter(adapter);
					
				}
				refreView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}
				});
				
			} 
			else{
				// A reply with no rows and no ServerReturn counts as an empty result; clearing the
				// list lets the empty view show.
				if(orderList.getServerReturn()==null){//加载为空的情况
					myOrders.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
				else{
					// Any ServerReturn with no rows closes the screen, shows the mapped message
					// and writes the request parameters to a log file.
					finish();
					showToast(ServerReturnStatus.checkReturn(orderList.getServerReturn()));
					Utile.writeLog(map.toString(), "Shop_OrderParams.txt");
				}
			}
			
		}
		
	}
	
	
	private class OnMyOrderClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_more:
				// Picking a status updates the label and orderStatus, goes back to page 1 with tag
				// 3, reloads, and then closes the dialog.
				new AlertDialog.Builder(MyOrderActivity.this).setTitle(getString(R.string.selectstate))
				.setSingleChoiceItems(statesCn,position,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						position=which;
						more.setText(statesCn[position]);
						orderStatus=statesEn[position];
						page=1;
						tag=3;
						submit();
						dialog.dismiss();
					}
				}).show();
				break;

			default:
				break;
			}
		}
		
		
	}

	/**
	 * msg.what is used as an index into myOrders; only Normal orders open a detail screen, started
	 * with request code 1.
	 */
	private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	if(Utile.isEqual(orderType, "Normal")){
        		Intent intent=new Intent(MyOrderActivity.this,MyNormalOrderDetailsActivity.class);
        		Bundle bundle=new Bundle();
    			bundle.putSerializable("MyNormalOrderDetatils", myOrders.get(msg.what));
    			intent.putExtras(bundle);
    			startActivityForResult(intent, 1);
        	}
        	
        };
	};


	
	
}
