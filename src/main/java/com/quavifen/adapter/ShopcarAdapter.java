/*
 * Drives an expandable shopping-cart list where each group is a shop and each child is one of its
 * goods, plus one summary row after the goods. Per-shop and per-good check states live in
 * groupSelect and childSelect, which must stay index-aligned with list and with each shop's goods,
 * id and goods_id lists; the mutating methods rebuild or trim them together. Every change to
 * selection, quantity or contents calls count(), which totals the checked goods and hands quantity
 * and price to the OnChangeCountListener, and then refreshes the views. Quantity changes and
 * deletions are also written through QuavifenDataBase using the ids kept in each shop's id list.
 */
package com.quavifen.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavifen.bean.GoodsDetailsBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.db.QuavifenDataBase;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Locale;

public class ShopcarAdapter extends BaseExpandableListAdapter {

	private class ParentHolder {
		private CheckBox	select;
		private TextView	title;
	}

	private class ChildHolder {
		private CheckBox		select;
		private View			edit_view;
		private ImageView		img;
		private ImageView		plus;
		private ImageView		minus;
		private TextView		title;
		private TextView		price;
		private TextView		coin;
		private TextView		num_text;
		private EditText		num;
	}

	private class CountHolder {
		private TextView	tips;
		private TextView	count;
		private TextView	coin;
		private TextView	num;
	}

	/**
	 * Bound to both the plus and minus buttons of one row and told apart by view id; it captures
	 * the row's positions at bind time, so getChildView makes a new one on every bind to keep a
	 * recycled row pointing at its current good.
	 */
	private class OnChangeNumListener implements View.OnClickListener {

		private int groupPosition;
		private int childPosition;

		private OnChangeNumListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plus:
				// Quantity has no upper limit here; the new count is stored in the database row
				// whose id sits at the same index as the good in the shop's id list.
				getChild(groupPosition, childPosition).num++;
				count();
				QuavifenDataBase.getInstance(context).updateNum(getGroup(groupPosition).id.get(childPosition), getChild(groupPosition, childPosition).num);
				notifyDataSetChanged();
				break;
			case R.id.minus:
				// Minus never takes a quantity below 1; a press at 1 changes nothing and writes
				// nothing.
				if(getChild(groupPosition, childPosition).num > 1) {
					getChild(groupPosition, childPosition).num--;
					count();
					QuavifenDataBase.getInstance(context).updateNum(getGroup(groupPosition).id.get(childPosition), getChild(groupPosition, childPosition).num);
					notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Receives the total quantity and price of the checked goods each time count() runs.
	 */
	public interface OnChangeCountListener {

		public void onChangeCount(int num, double count);
	}

	private Context							context;
	private LayoutInflater					inflater;
	private ImageLoader						imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions				options;

	private ArrayList<ShopcarBean>			list;
	/**
	 * One flag per shop, true when all its goods are checked or right after the shop itself was
	 * toggled on.
	 */
	private ArrayList<Boolean>				groupSelect;
	/**
	 * One list of flags per shop with one flag per good, at the same indices as the shop's goods,
	 * id and goods_id lists; the summary row has no flag.
	 */
	private ArrayList<ArrayList<Boolean>>	childSelect;

	private OnChangeCountListener			onChangeCountListener;

	/**
	 * In edit mode rows show the plus/minus editor instead of the plain quantity text.
	 */
	private boolean							isEdit;

	public ShopcarAdapter(Context context, OnChangeCountListener onChangeCountListener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		list = new ArrayList<ShopcarBean>();
		groupSelect = new ArrayList<Boolean>();
		childSelect = new ArrayList<ArrayList<Boolean>>();
		isEdit = false;
		this.onChangeCountListener = onChangeCountListener;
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

	/**
	 * Both getters return the live lists, so a caller that changes them alters the adapter's state
	 * without count() or a view refresh.
	 */
	public ArrayList<Boolean> getGroupSelect() {
		return groupSelect;
	}

	public ArrayList<ArrayList<Boolean>> getGroupChildSelect() {
		return childSelect;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public ShopcarBean getGroup(int groupID) {
		return list.get(groupID);
	}

	@Override
	public long getGroupId(int groupID) {
		return groupID;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ParentHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.shopcar_item1, null);
			holder = new ParentHolder();

			holder.select = (CheckBox) convertView.findViewById(R.id.select);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(holder);
		}
		else {
			holder = (ParentHolder) convertView.getTag();
		}

		ShopcarBean bean = getGroup(groupPosition);
		holder.select.setChecked(groupSelect.get(groupPosition));
		holder.title.setText(bean.shop_name);

		return convertView;
	}

	// One extra child per group: the summary row at the end
	@Override
	public int getChildrenCount(int groupID) {
		// A shop with 3 goods reports 4 children, so every loop over goods below stops at
		// getChildrenCount - 1.
		return getGroup(groupID).goods.size() + 1;
	}

	@Override
	public GoodsDetailsBean getChild(int groupID, int childID) {
		// The summary row's index, getChildrenCount - 1, yields null, so callers must check the
		// position before using the result.
		return childID < getChildrenCount(groupID) - 1 ? getGroup(groupID).goods.get(childID) : null;
	}

	@Override
	public long getChildId(int groupID, int childID) {
		return childID;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		CountHolder holder_count;
		// Every child but the last is a good; the last takes the summary branch below.
		if(childPosition != getChildrenCount(groupPosition) - 1) {
			// A recycled view may come from the other row type, so its tag is checked before
			// reuse; casting a summary row's CountHolder to ChildHolder would throw.
			if(convertView == null || !(convertView.getTag() instanceof ChildHolder)) {
				convertView = inflater.inflate(R.layout.shopcar_item2, null);
				holder = new ChildHolder();

				holder.select = (CheckBox) convertView.findViewById(R.id.select);
				holder.edit_view = convertView.findViewById(R.id.edit_view);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.plus = (ImageView) convertView.findViewById(R.id.plus);
				holder.minus = (ImageView) convertView.findViewById(R.id.minus);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.coin = (TextView) convertView.findViewById(R.id.coin);
				holder.num_text = (TextView) convertView.findViewById(R.id.num_text);
				holder.num = (EditText) convertView.findViewById(R.id.num);

				convertView.setTag(holder);
			}
			else {
				holder = (ChildHolder) convertView.getTag();
			}

			GoodsDetailsBean bean = getChild(groupPosition, childPosition);
			holder.select.setChecked(childSelect.get(groupPosition).get(childPosition));
			if(isEdit) {
				holder.edit_view.setVisibility(View.VISIBLE);
				holder.num_text.setVisibility(View.GONE);
			}
			else {
				holder.edit_view.setVisibility(View.GONE);
				holder.num_text.setVisibility(View.VISIBLE);
			}
			// A good with no image URLs passes an empty URI instead of indexing past the array.
			imageLoader.displayImage(bean.ImgUrl.length > 0 ? bean.ImgUrl[0] : "", holder.img, options, new SimpleImageLoadingListener());
			OnChangeNumListener listener = new OnChangeNumListener(groupPosition, childPosition);
			holder.plus.setOnClickListener(listener);
			holder.minus.setOnClickListener(listener);
			holder.title.setText(bean.Name);
			double shop_discount = Double.parseDouble(getGroup(groupPosition).shop_discount);
			double good_discount = bean.rebate;
			if(good_discount <= 0.0) good_discount = 10.0;
			else if(good_discount >= 10.0) {
				if(shop_discount <= 0.0 || shop_discount >= 10.0) good_discount = 10.0;
				else good_discount = shop_discount;
			}
			good_discount /= 10.0;
			double _price = Double.parseDouble(bean.GroupPrice);
			// Add the surcharge of each chosen property option
			for(int i = 0; i < bean.goodsproperty.size(); i++) {
				// Only an index inside the option list counts, so a negative or out-of-range
				// sku_position adds nothing. For example, a GroupPrice of 50 with one chosen
				// option priced 5 gives 55, and a factor of 0.8 makes that 44.00.
				if(bean.goodsproperty.get(i).sku_position > -1 && bean.goodsproperty.get(i).sku_position < bean.goodsproperty.get(i).goodsproperty.size()) {
					_price += Double.parseDouble(bean.goodsproperty.get(i).goodsproperty.get(bean.goodsproperty.get(i).sku_position).price);
				}
			}
			holder.price.setText("￥"+String.format("%.2f", _price * good_discount));
			// The coin value is the discounted unit price times ranglirate and magnification, e.g.
			// 44 × 0.05 × 2 = 4.40, shown for one unit regardless of num.
			holder.coin.setText(String.format("%.2f", _price * good_discount * bean.ranglirate * bean.magnification));
			holder.num_text.setText("X"+bean.num);
			holder.num.setText(""+bean.num);
			return convertView;
		}
		else {
			if(convertView == null || !(convertView.getTag() instanceof CountHolder)) {
				convertView = inflater.inflate(R.layout.shopcar_item3, null);
				holder_count = new CountHolder();

				holder_count.tips = (TextView) convertView.findViewById(R.id.tips);
				holder_count.count = (TextView) convertView.findViewById(R.id.count);
				holder_count.coin = (TextView) convertView.findViewById(R.id.coin);
				holder_count.num = (TextView) convertView.findViewById(R.id.num);

				convertView.setTag(holder_count);
			}
			else {
				holder_count = (CountHolder) convertView.getTag();
			}

			// This local list shadows the field. The summary totals every good in the shop,
			// checked or not, unlike count(), which adds only checked goods.
			ArrayList<GoodsDetailsBean> list = getGroup(groupPosition).goods;
			double shop_discount = Double.parseDouble(getGroup(groupPosition).shop_discount);
			double count = 0;
			double coin = 0;
			int num = 0;
			for(int i = 0; i < list.size(); i++) {
				GoodsDetailsBean bean = list.get(i);
				double good_discount = bean.rebate;
				if(good_discount <= 0.0) good_discount = 10.0;
				else if(good_discount >= 10.0) {
					if(shop_discount <= 0.0 || shop_discount >= 10.0) good_discount = 10.0;
					else good_discount = shop_discount;
				}
				good_discount /= 10.0;
				double _price = Double.parseDouble(bean.GroupPrice);
				for(int j = 0; j < bean.goodsproperty.size(); j++) {
					if(bean.goodsproperty.get(j).sku_position > -1 && bean.goodsproperty.get(j).sku_position < bean.goodsproperty.get(j).goodsproperty.size()) {
						_price += Double.parseDouble(bean.goodsproperty.get(j).goodsproperty.get(bean.goodsproperty.get(j).sku_position).price);
					}
				}
				// The price total is summed unrounded and rounded only when formatted for display.
				count += _price * good_discount * bean.num;
				// Each unit's coin is rounded to 2 decimals before multiplying by num, so the
				// total matches the rows. For example, 1.234 per unit for 3 units sums to 3.69,
				// not 3.70. Formatted with Locale.CHINA so the text parses back under any locale.
				coin += Double.parseDouble(String.format(Locale.CHINA, "%.2f", _price * good_discount * bean.ranglirate * bean.magnification)) * bean.num;
				num += bean.num; 
			}
			holder_count.tips.setText(getGroup(groupPosition).shop_info);
			holder_count.count.setText("￥"+String.format("%.2f", count));
			holder_count.coin.setText(String.format("%.2f", coin));
			holder_count.num.setText("X"+num);
			return convertView;
		}
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which shift when goods or shops are deleted.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupID, int childID) {
		// Returning true for every child, summary row included, lets child clicks reach the list's
		// listeners.
		return true;
	}

	/**
	 * Only flips the flag; rows pick up the new visibility when the refresh rebinds them.
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Copies the shops into the adapter's own list, keeping the caller's list separate while
	 * sharing its bean objects, and resets every check to false, so count() reports 0 items and
	 * 0.0. Rebuilding the flags here keeps childSelect sized to the new goods lists.
	 */
	public void notifyDataSetChanged(ArrayList<ShopcarBean> list) {
		this.list.clear();
		this.list.addAll(list);
		groupSelect.clear();
		childSelect.clear();
		for(int i = 0; i < getGroupCount(); i++) {
			groupSelect.add(false);
			childSelect.add(new ArrayList<Boolean>());
			for(int j = 0; j < getChildrenCount(i) - 1; j++) childSelect.get(i).add(false);
		}
		count();
		notifyDataSetChanged();
	}

	public void onGroupSelect(int groupPosition) {
		// Toggling a shop sets all its goods to the shop's new state; for a shop with 3 unchecked
		// goods, one toggle checks all three.
		groupSelect.set(groupPosition, !groupSelect.get(groupPosition));
		childSelect.get(groupPosition).clear();
		for(int i = 0; i < getChildrenCount(groupPosition) - 1; i++) childSelect.get(groupPosition).add(groupSelect.get(groupPosition));
		count();
		notifyDataSetChanged();
	}

	public void onChildSelect(int groupPosition, int childPosition) {
		// The bounds check ignores clicks on the summary row and any out-of-range index.
		if(childPosition > -1 && childPosition < getChildrenCount(groupPosition) - 1) {
			childSelect.get(groupPosition).set(childPosition, !childSelect.get(groupPosition).get(childPosition));
			boolean group_select = true;
			// The shop is checked only while every one of its goods is; with 2 of 3 checked, the
			// AND leaves it false.
			for(int i = 0; i < getChildrenCount(groupPosition) - 1; i++) group_select &= childSelect.get(groupPosition).get(i);
			groupSelect.set(groupPosition, group_select);
			count();
			notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds both flag lists from scratch, all true, sized to the current goods.
	 */
	public void selectAll() {
		groupSelect.clear();
		childSelect.clear();
		for(int i = 0; i < getGroupCount(); i++) {
			groupSelect.add(true);
			childSelect.add(new ArrayList<Boolean>());
			for(int j = 0; j < getChildrenCount(i) - 1; j++) childSelect.get(i).add(true);
		}
		count();
		notifyDataSetChanged();
	}

	/**
	 * Each removal is mirrored across the database, the id, goods_id and goods lists and the
	 * flags, so they stay aligned.
	 */
	public void deleteSelect() {
		for(int i = 0; i < getGroupCount(); i++) {
			for(int j = 0; j < getChildrenCount(i) - 1; j++) {
				if(childSelect.get(i).get(j)) {
					// The id is read for the database delete before it is removed from the list at
					// index j.
					QuavifenDataBase.getInstance(context).deleteGoods(getGroup(i).id.get(j));
					getGroup(i).id.remove(j);
					getGroup(i).goods_id.remove(j);
					getGroup(i).goods.remove(j);
					childSelect.get(i).remove(j);
					// Stepping back re-examines index j, where the next good has shifted; with
					// goods a and b both checked, a is removed, b moves to 0 and is removed on the
					// next pass.
					j--;
				}
			}
			// A shop left with no goods is dropped together with its flags, and i steps back for
			// the same reason.
			if(getChildrenCount(i) - 1 == 0) {
				list.remove(i);
				groupSelect.remove(i);
				childSelect.remove(i);
				i--;
			}
		}
		count();
		notifyDataSetChanged();
	}

	/**
	 * Returns only the checked goods; shops with none checked are left out. It works on copies of
	 * the shops and their lists, so the cart shown keeps every good.
	 */
	public ArrayList<ShopcarBean> getSelect() {
		ArrayList<ShopcarBean> list = new ArrayList<ShopcarBean>();
		ArrayList<Boolean> groupSelect = new ArrayList<Boolean>();
		groupSelect.addAll(this.groupSelect);
		ArrayList<ArrayList<Boolean>> childSelect = new ArrayList<ArrayList<Boolean>>();
		for(int i = 0; i < this.list.size(); i++) {
			ShopcarBean bean = new ShopcarBean();
			bean.shop_id = this.list.get(i).shop_id;
			bean.shop_name = this.list.get(i).shop_name;
			bean.shop_discount = this.list.get(i).shop_discount;
			bean.shop_info = this.list.get(i).shop_info;
			bean.id = new ArrayList<Integer>(this.list.get(i).id);
			bean.goods_id = new ArrayList<String>(this.list.get(i).goods_id);
			// These are new lists, but the GoodsDetailsBean objects in them are the cart's own, so
			// changing one changes the cart.
			bean.goods = new ArrayList<GoodsDetailsBean>(this.list.get(i).goods);
			list.add(bean);
			childSelect.add(new ArrayList<Boolean>(this.childSelect.get(i)));
		}
		for(int i = 0; i < list.size(); i++) {
			for(int j = 0; j < list.get(i).goods.size(); j++) {
				// Unchecked goods are removed from the copies, stepping j back after each removal
				// as in deleteSelect; shops left empty are dropped.
				if(!childSelect.get(i).get(j)) {
					list.get(i).id.remove(j);
					list.get(i).goods_id.remove(j);
					list.get(i).goods.remove(j);
					childSelect.get(i).remove(j);
					j--;
				}
			}
			if(list.get(i).goods.size() == 0) {
				list.remove(i);
				groupSelect.remove(i);
				childSelect.remove(i);
				i--;
			}
		}
		return list;
	}

	// Sums quantity and price of all selected goods and reports them to the listener
	private void count() {
		int num = 0;
		double count = 0;
		for(int i = 0; i < getGroupCount(); i++) {
			// The shop discount is parsed once per shop; an unparseable shop_discount throws here
			// even when none of its goods are checked.
			double shop_discount = Double.parseDouble(getGroup(i).shop_discount);
			for(int j = 0; j < getChildrenCount(i) - 1; j++) {
				if(childSelect.get(i).get(j)) {
					GoodsDetailsBean bean = getChild(i, j);
					double good_discount = bean.rebate;
					if(good_discount <= 0.0) good_discount = 10.0;
					else if(good_discount >= 10.0) {
						if(shop_discount <= 0.0 || shop_discount >= 10.0) good_discount = 10.0;
						else good_discount = shop_discount;
					}
					good_discount /= 10.0;
					double _price = Double.parseDouble(bean.GroupPrice);
					for(int k = 0; k < bean.goodsproperty.size(); k++) {
						if(bean.goodsproperty.get(k).sku_position > -1 && bean.goodsproperty.get(k).sku_position < bean.goodsproperty.get(k).goodsproperty.size()) {
							_price += Double.parseDouble(bean.goodsproperty.get(k).goodsproperty.get(bean.goodsproperty.get(k).sku_position).price);
						}
					}
					// Each checked good adds its discounted unit price, option surcharges
					// included, times num, using the same discount rule as getChildView.
					count += _price * good_discount * bean.num;
					num += bean.num; 
				}
			}
		}
		// The listener is called even when nothing is checked, with 0 and 0.0; a null listener is
		// skipped.
		if(onChangeCountListener != null) onChangeCountListener.onChangeCount(num, count);
	}
}
