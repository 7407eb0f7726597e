/*
 * Binds a list of goods to rows of the shopdetails_item layout, showing each good's image, name,
 * discounted sale price, eFunds value and discount label. The adapter keeps the caller's list and
 * reads it on every getView call, so changes to that list appear once the caller refreshes the
 * view. Each row's price is salePirce times a factor chosen from the good's rebate and the
 * shop-wide discount given to the constructor.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.bean.ShopDetailsListBean;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ShopDetailsListAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView pic;
		TextView  name;
		TextView  price;
		TextView  eFunds;
		TextView  rebate;
	}

	private ImageLoader					imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by all rows: missing, empty or failed images show no_pic, loaded bitmaps are cached
	 * in memory and on disc as RGB_565, and the rounded displayer uses a radius of 0.
	 */
	private DisplayImageOptions			options;

	private double						shop_discount;

	private Context						mContext;
	private ArrayList<ShopDetailsListBean>	arrayList;

	public ShopDetailsListAdapter(Context context, ArrayList<ShopDetailsListBean> arrayList, double shop_discount) {
		this.mContext = context;
		this.arrayList = arrayList;
		this.shop_discount = shop_discount;

		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.no_pic)
		.showImageForEmptyUri(R.drawable.no_pic)
		.showImageOnFail(R.drawable.no_pic)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(0))
		.build();
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
		// per inflated row.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopdetails_item, null);
			holder = new ViewHolder();

			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.eFunds = (TextView) convertView.findViewById(R.id.eFunds);
			holder.rebate = (TextView) convertView.findViewById(R.id.rebate);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		imageLoader.displayImage(arrayList.get(position).pics, holder.pic, options, new SimpleImageLoadingListener());
		holder.name.setText(arrayList.get(position).name);
		// Both values are parsed from strings on every bind; a non-numeric or null field throws
		// out of getView.
		double _price = Double.parseDouble(arrayList.get(position).salePirce);
		double _discount = Double.parseDouble(arrayList.get(position).rebate);
		// Goods without own discount fall back to the shop's discount, if that one is valid
		if(_discount <= 0.0) _discount = 10.0;
		else if(_discount >= 10.0) {
			if(shop_discount <= 0.0 || shop_discount >= 10.0) _discount = 10.0;
			else _discount = shop_discount;
		}
		// Only a rebate of 10 or more falls back to the shop discount, and only when that lies
		// strictly between 0 and 10; a rebate of 0 or less means full price. For example, rebate
		// 10 with shop_discount 8.5 gives 0.85 here, so a salePirce of 200 shows 170.00.
		_discount /= 10.0;
		String str = App.getInstance().getString(R.string.xiaoshoujia)+String.format("%.2f", _price * _discount);
		SpannableString ss = new SpannableString(str);
		// The first four characters take one color and the rest, the formatted price, the other;
		// the eFunds line below splits at five instead.
		ss.setSpan(new ForegroundColorSpan(0xff959595), 0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffee7300), 4, str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.price.setText(ss);

		str = App.getInstance().getString(R.string.kehuodeyibi)+arrayList.get(position).eFunds;
		ss = new SpannableString(str);
		ss.setSpan(new ForegroundColorSpan(0xff959595), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(0xffee7300), 5, str.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.eFunds.setText(ss);

		// The cast truncates, so only a factor of exactly 1.0 clears the label; 0.95 gives 9.5 and
		// shows 9.5 followed by the suffix.
		if((int)(_discount * 10.0) == 10) holder.rebate.setText("");
		else holder.rebate.setText(String.format("%.1f", _discount * 10.0)+"折");
		return convertView;
	}
}
