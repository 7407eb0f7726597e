/*
 * Lets the user pick a shop category in two levels on two wheels: the first wheel lists the
 * entries of the shared App.shopType1 list, and the second lists the children of the selected
 * entry. Children are loaded lazily. When a parent whose filterClassifyBeans list is empty is
 * selected, a MyThread2 downloads the children, stores them in that parent and posts a message to
 * handler2, which fills the second wheel on the dialog's thread. The public typeID/typeName and
 * typeID2/typeName2 fields hold the current choice for the caller to read after the dialog closes.
 * A child id of 0 with an empty name means no child is chosen.
 */
package com.quavifen.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.quavifen.adapter.ArrayWheelShopAdapter;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.zxing.view.OnWheelChangedListener;
import com.zxing.view.WheelView;

public class ShopTypeDialog extends Dialog {
	
	private WheelView shopType1;
	private WheelView shopType2;
	/**
	 * Parent choice. It is set from the first entry when onCreate finds App.shopType1 non-null,
	 * and is updated on every first-wheel change and every accepted handler2 reply.
	 */
	public int typeID = 0;
	public int typeID2 = 0;
	public String typeName = "";
	public String typeName2 = "";
	/**
	 * Position shown on the first wheel. changedListener2 and handler2 both index App.shopType1
	 * with it, so it must be written before any fetch is started for a new parent.
	 */
	private int parentViewIndex;
	public ShopTypeDialog(Activity context, View.OnClickListener onClickListener) {
		super(context, R.style.popupDialog);
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoptypedialog);
		
		Button button=(Button)findViewById(R.id.shop_type_sure);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the confirm and back buttons only close the dialog; the choice stays in the
				// public fields either way.
				cancel();
			}
		});
		
		 findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		 shopType1 = (WheelView) findViewById(R.id.shoptype1);
		 // With App.shopType1 null, the first wheel stays empty and the fields keep 0 and empty
		 // names. A non-null list must have at least one entry, because get(0) is read here.
		 if(App.shopType1!=null){
			 shopType1.setAdapter(new ArrayWheelShopAdapter(App.shopType1));
			 shopType1.setCurrentItem(0);
			 typeName=App.shopType1.get(0).name;
			 typeID=App.shopType1.get(0).id;				
			 shopType1.addChangingListener(changedListener);	
			 // The fetch for entry 0 always starts, even if its children are cached. Its reply is
			 // accepted because parentViewIndex starts at 0.
			 MyThread2 myThread2=new MyThread2(0);
			 myThread2.start();
			 typeName=App.shopType1.get(0).name;
			 typeID=App.shopType1.get(0).id;

		 }
		 shopType2 = (WheelView) findViewById(R.id.shoptype2);
		 // The second wheel has no adapter yet; it gets one later, from changedListener or from
		 // handler2.
		 shopType2.addChangingListener(changedListener2);	
	}
	
	OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		    // Stored first, so that a handler2 reply for a parent the user has already left is
		    // dropped.
		    parentViewIndex=newValue;
			if(App.shopType1.get(newValue).filterClassifyBeans.size()==0){
				// No child is chosen until this parent's children arrive.
				typeID2=0;
				typeName2="";
				MyThread2 myThread2 =new MyThread2(newValue);
				myThread2.start();
			}else{
				// Cached children are shown at once with entry 0 selected. For example, moving to
				// a parent holding three children sets typeID2 to the first child's id without a
				// network call.
				shopType2.setAdapter(new ArrayWheelShopAdapter(App.shopType1.get(newValue).filterClassifyBeans));	
				shopType2.setCurrentItem(0);
				typeID2=App.shopType1.get(newValue).filterClassifyBeans.get(0).id;
				typeName2=App.shopType1.get(newValue).filterClassifyBeans.get(0).name;

			}		
			typeName=App.shopType1.get(newValue).name;
			 typeID=App.shopType1.get(newValue).id;

		}
	};
	
	OnWheelChangedListener changedListener2 = new OnWheelChangedListener() {
		
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Until the new parent's children arrive, the second wheel can still show the previous
			// list; turning it then leaves typeID2 at 0.
			if(App.shopType1.get(parentViewIndex).filterClassifyBeans.size()!=0){
				typeID2=App.shopType1.get(parentViewIndex).filterClassifyBeans.get(newValue).id;
				typeName2=App.shopType1.get(parentViewIndex).filterClassifyBeans.get(newValue).name;
			}
		}
	};
	
	  @SuppressLint("HandlerLeak")
	     Handler handler2 = new Handler(){
		      @Override
			  public void handleMessage(Message msg) {
		    	  // Children of a parent left before they arrived are kept in App.shopType1 only.
		    	  if(msg.arg1!=parentViewIndex){
		    		  return;
		    	  }
		    	  // This runs on the dialog's thread, so the wheel can be touched. msg.arg1 equals
		    	  // parentViewIndex by the check above, so the parent fields are rewritten with
		    	  // the same entry.
		    	  shopType2.setAdapter(new ArrayWheelShopAdapter(App.shopType1.get(msg.arg1).filterClassifyBeans));	
		    	  shopType2.setCurrentItem(0);
		    	  typeName=App.shopType1.get(msg.arg1).name;
				  typeID=App.shopType1.get(msg.arg1).id;
		    	  // An empty downloaded list leaves the second wheel empty and the child fields
		    	  // unchanged, which is 0 and an empty name after a first-wheel change.
		    	  if(App.shopType1.get(msg.arg1).filterClassifyBeans.size()!=0){
		    	  typeID2=App.shopType1.get(msg.arg1).filterClassifyBeans.get(0).id;
		    	  typeName2=App.shopType1.get(msg.arg1).filterClassifyBeans.get(0).name;
		    	  }
			}	   
		 };
	  
	     
	      /**
	       * Worker that loads one parent's children, identified by its position in App.shopType1.
	       */
	      private class MyThread2 extends Thread {
	    	  int index;  
	          public  MyThread2(int index){
	        	  this.index=index;
	          }
	          
	          @Override
	          public void run() {
	              // Blocking GET built from the parent's id and the saved city's id; App.getCity()
	              // returns null when no city is stored.
	              String result = HttpTookit.doGet(UrlAddr.shopClass(App.shopType1.get(index).id, 0, App.getInstance().getCity().cityid),true);
	              // A null result sends no message, so the second wheel keeps whatever it showed.
	              if(result!=null){
	            	  Message msg=new Message();
	            	  // The list is written into the shared entry before the message is sent, so
	            	  // later first-wheel changes find it cached and skip the download.
	            	  App.shopType1.get(index).filterClassifyBeans=Parse.pShopClassifyList(result);
	            	  msg.arg1=index;
	            	  handler2.sendMessage(msg);
	              }
	          }
	   }
}
