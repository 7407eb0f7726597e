/*
 * Backs a two-group expandable list: shop rows in group 0 and goods rows in group 1, each row with
 * a tick box for edit mode and book/cancel buttons. Callers fill the lists through updateShops and
 * updateGoods, switch edit mode, tick rows, and then call DeleteSelect or BookSelect. These start
 * background tasks that read the ticked rows under the adapter's lock and send one GET per group
 * with comma-separated ids. On success the tasks change the row data on the UI thread and redraw.
 * The deleteTask and bookTask fields let only one task of each kind run at a time, and each task
 * clears its field when it finishes.
 */
package com.quavifen.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavifen.bean.CollectGoodsListBean;
import com.quavifen.bean.CollectShopListBean;
import com.quavifen.bean.RegistBean;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.LoadingDialog;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CollectAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * In edit mode every row shows its tick box and hides the book/cancel area; outside edit mode
     * it is the reverse.
     */
    private boolean edit;
    private ArrayList<CollectShopListBean> shops;
    private ArrayList<CollectGoodsListBean> goods;
    /**
     * Each flag becomes true on the first updateShops or updateGoods call, even for an empty list,
     * and nothing here sets it back to false.
     */
    private boolean shops_finished;
    private boolean goods_finished;
    /**
     * These lists run parallel to shops and goods: entry i is the tick state of row i, so each
     * must keep the same size as its rows. The update methods rebuild them and DeleteTask removes
     * from them.
     */
    private ArrayList<Boolean> shops_select;
    private ArrayList<Boolean> goods_select;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Non-null while a delete request is running; DeleteSelect ignores further calls until
     * onPostExecute clears it.
     */
    private DeleteTask deleteTask;

    public CollectAdapter(Activity activity) {
        super();
        this.activity = activity;
        edit = false;
        inflater = LayoutInflater.from(activity);
        shops = new ArrayList<CollectShopListBean>();
        goods = new ArrayList<CollectGoodsListBean>();
        shops_finished = false;
        goods_finished = false;
        shops_select = new ArrayList<Boolean>();
        goods_select = new ArrayList<Boolean>();

        // Loading, empty-URI and failed images all show no_pic. Bitmaps are cached in memory and
        // on disk, decoded as RGB_565 at two bytes per pixel, and drawn with a corner radius of
        // zero.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.no_pic)
                .showImageForEmptyUri(R.drawable.no_pic)
                .showImageOnFail(R.drawable.no_pic).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(0)).build();
    }

    @Override
    public int getGroupCount() {
        // There are always two groups: position 0 is shops and any other position is goods, a
        // split repeated by the group-dependent methods.
        return 2;
    }

    @Override
    public String getGroup(int groupPosition) {
        return groupPosition == 0 ? App.getInstance().getString(R.string.mycollectshanjia) : App
                .getInstance().getString(R.string.mycollectshanping);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The inflated root is cast to CheckBox, so the group layout's root must be a CheckBox.
        // Its checked state mirrors whether the group is expanded.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collect_group_list_item,
                    null);
        }

        ((CheckBox) convertView).setText(getGroup(groupPosition));
        ((CheckBox) convertView).setChecked(isExpanded);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition == 0 ? shops.size() : goods.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupPosition == 0 ? shops.get(childPosition) : goods
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        if (groupPosition == 0) {
            ShopsHolder holder;

            // Both groups share one pool of recycled views, so the tag must be checked. A view
            // built from the goods layout carries a GoodsHolder and must be inflated again rather
            // than cast.
            if (convertView == null || !(convertView.getTag() instanceof ShopsHolder)) {
                convertView = inflater.inflate(R.layout.collect_shop_list_item, null);
                holder = new ShopsHolder();
                holder.book = (Button) convertView.findViewById(R.id.book);
                holder.cancel = (Button) convertView.findViewById(R.id.cancel);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.yi = (ImageView) convertView.findViewById(R.id.yi);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tel = (TextView) convertView.findViewById(R.id.tel);
                holder.address = (TextView) convertView
                        .findViewById(R.id.address);
                holder.tick = (CheckBox) convertView.findViewById(R.id.tick);
                holder.bookL = (LinearLayout) convertView.findViewById(R.id.bookL);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ShopsHolder) convertView.getTag();
            }

            // Every field is rebound on each call because a recycled view keeps the previous row's
            // image, text and visibility.
            imageLoader.displayImage(shops.get(childPosition).pic, holder.pic,
                    options, new SimpleImageLoadingListener());
            holder.yi.setVisibility(View.GONE);
            holder.name.setText(shops.get(childPosition).name);
            holder.tel.setText(App.getInstance().getString(R.string.order04)
                    + shops.get(childPosition).tel);
            holder.address.setText(App.getInstance().getString(R.string.order05)
                    + shops.get(childPosition).address);

            holder.tick.setChecked(shops_select.get(childPosition));
            // New listeners are made on each bind so they capture this row's group and position,
            // not the row the view showed before.
            holder.book.setOnClickListener(new OnBookClickListener(true,
                    groupPosition, childPosition));
            holder.cancel.setOnClickListener(new OnBookClickListener(false,
                    groupPosition, childPosition));
            if (edit) {
                holder.tick.setVisibility(View.VISIBLE);
                holder.bookL.setVisibility(View.GONE);
            } else {
                holder.tick.setVisibility(View.GONE);
                holder.bookL.setVisibility(View.VISIBLE);
            }


            // A subscribed row offers only cancel, and an unsubscribed row offers only book.
            if (shops.get(childPosition).issubscription) {
                holder.cancel.setVisibility(View.VISIBLE);
                holder.book.setVisibility(View.GONE);
            }else{
                holder.book.setVisibility(View.VISIBLE);
                holder.cancel.setVisibility(View.GONE);
            }

            // The divider under the last row of the group is hidden.
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            GoodsHolder holder;

            if (convertView == null || !(convertView.getTag() instanceof GoodsHolder)) {
                convertView = inflater.inflate(R.layout.collect_goods_list_item, null);
                holder = new GoodsHolder();
                holder.book = (Button) convertView.findViewById(R.id.book);
                holder.cancel = (Button) convertView.findViewById(R.id.cancel);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.pic.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.eFunds = (TextView) convertView.findViewById(R.id.eFunds);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tick = (CheckBox) convertView.findViewById(R.id.tick);
                holder.bookL = (LinearLayout) convertView.findViewById(R.id.bookL);
                holder.line = (ImageView) convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (GoodsHolder) convertView.getTag();
            }

            imageLoader.displayImage(goods.get(childPosition).imgurl, holder.pic, options, new SimpleImageLoadingListener());
            holder.name.setText(goods.get(childPosition).name);

            String str = App.getInstance().getString(R.string.xiaoshoujia) + goods.get(childPosition).salePirce;
            SpannableString ss = new SpannableString(str);
            // The first four characters are gray and the rest orange, so the split matches the
            // label only when the xiaoshoujia prefix is four characters long. The eFunds line
            // below splits after five characters in the same way.
            ss.setSpan(new ForegroundColorSpan(0xFF959595), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFFEE7300), 4, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.price.setText(ss);

            str = App.getInstance().getString(R.string.kehuodeyibi) + goods.get(childPosition).eFunds;
            ss = new SpannableString(str);
            ss.setSpan(new ForegroundColorSpan(0xFF959595), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFFEE7300), 5, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.eFunds.setText(ss);

            holder.tick.setChecked(goods_select.get(childPosition));
            holder.book.setOnClickListener(new OnBookClickListener(true, groupPosition, childPosition));
            holder.cancel.setOnClickListener(new OnBookClickListener(false, groupPosition, childPosition));
            if (edit) {
                holder.tick.setVisibility(View.VISIBLE);
                holder.bookL.setVisibility(View.GONE);
            } else {
                holder.tick.setVisibility(View.GONE);
                holder.bookL.setVisibility(View.VISIBLE);
            }

            if (goods.get(childPosition).issubscription) {
                holder.cancel.setVisibility(View.VISIBLE);
                holder.book.setVisibility(View.GONE);
            }else{
                holder.book.setVisibility(View.VISIBLE);
                holder.cancel.setVisibility(View.GONE);
            }

            if (childPosition == getChildrenCount(groupPosition) - 1) {
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean isShopsFinished() {
        return shops_finished;
    }

    public boolean isGoodsFinished() {
        return goods_finished;
    }

    /**
     * Marks shops as loaded even for an empty list. The incoming rows are copied into the
     * adapter's own list and every tick is reset to unticked. The adapter's lock keeps the
     * delete and book tasks from reading the lists while they are replaced.
     */
    public synchronized void updateShops(ArrayList<CollectShopListBean> shops) {
        shops_finished = true;
        this.shops.clear();
        this.shops.addAll(shops);
        shops_select.clear();
        for (int i = 0; i < shops.size(); i++) {
            shops_select.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Works like updateShops for the goods group: it marks goods as loaded, replaces the rows and
     * resets every tick to false under the adapter lock.
     */
    public synchronized void updateGoods(ArrayList<CollectGoodsListBean> goods) {
        goods_finished = true;
        this.goods.clear();
        this.goods.addAll(goods);
        goods_select.clear();
        for (int i = 0; i < goods.size(); i++) {
            goods_select.add(false);
        }
        notifyDataSetChanged();
    }

    public boolean isEdit() {
        return edit;
    }

    /**
     * Entering edit mode clears every tick so a new selection starts empty. Leaving edit mode
     * keeps the ticks, but their boxes are no longer visible.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
        if (edit) {
            for (int i = 0; i < shops.size(); i++) {
                shops_select.set(i, false);
            }
            for (int i = 0; i < goods.size(); i++) {
                goods_select.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one tick. childPosition must lie within the group's row count, or the list access
     * throws.
     */
    public void SelectChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            shops_select
                    .set(childPosition, !shops_select.get(childPosition));
        } else {
            goods_select.set(childPosition,
                    !goods_select.get(childPosition));
        }
        notifyDataSetChanged();
    }

    /**
     * Ticks every row in both groups, whichever group is expanded.
     */
    public void SelectAll() {
        for (int i = 0; i < shops.size(); i++) {
            shops_select.set(i, true);

        }
        for (int i = 0; i < goods.size(); i++) {
            goods_select.set(i, true);
        }

        notifyDataSetChanged();
    }

    /**
     * A call made while a delete is running does nothing and is not queued.
     */
    public void DeleteSelect() {
        if (deleteTask == null) {
            deleteTask = new DeleteTask();
            deleteTask.execute();
        }
    }

    /**
     * Passing true sends code 1 for the ticked rows and false sends code 2. This method shares
     * bookTask with the row buttons, so only one book request runs at a time.
     */
    public void BookSelect(boolean book) {
        if (bookTask == null) {
            bookTask = new BookTask(book);
            bookTask.execute();
        }
    }

    private class ShopsHolder {
        private Button book;
        private Button cancel;
        private ImageView pic;
        private ImageView yi;
        private TextView name;
        private TextView tel;
        private TextView address;
        private CheckBox tick;
        private LinearLayout bookL;
        private ImageView line;
    }

    private class GoodsHolder {
        private Button book;
        private Button cancel;
        private ImageView pic;
        private TextView price;
        private TextView eFunds;
        private TextView name;
        private CheckBox tick;
        private LinearLayout bookL;
        private ImageView line;
    }

    /**
     * Result slot 0 holds the shops outcome and slot 1 the goods outcome. Each group sends a
     * request only if it has ticked rows; otherwise its slot is false.
     */
    private class DeleteTask extends AsyncTask<Object, Integer, Boolean[]> {
        private LoadingDialog dialog;

        private ArrayList<Integer> shops_position;
        private ArrayList<Integer> goods_position;

        /**
         * Runs on the UI thread before doInBackground, and onPostExecute cancels this dialog at
         * the end.
         */
        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(activity);
            dialog.show();
        }


        @Override
        protected Boolean[] doInBackground(Object... params) {
            Boolean[] result = new Boolean[2];
            //商家
            shops_position = new ArrayList<Integer>();
            String shops_ids = "";
            // Rows and ticks are read under the adapter lock, and the request is sent after the
            // lock is released. Scanning from the last index down stores positions in descending
            // order: ticks on rows 0 and 2 of three rows give positions [2, 0] and ids "sid of row
            // 2,sid of row 0".
            synchronized (CollectAdapter.this) {
                for (int i = shops.size() - 1; i > -1; i--) {
                    if (shops_select.get(i)) {
                        shops_position.add(i);
                        if (!TextUtils.isEmpty(shops_ids)) {
                            shops_ids += ",";
                        }
                        shops_ids += shops.get(i).sid;
                    }
                }
            }

            if (shops_position.size() > 0) {
                RegistBean rb = Parse.pRegist(HttpTookit.doGet(
                        UrlAddr.deleteShopsCollection(App.getInstance().getUser_2().uid, shops_ids),
                        true));

                // A group counts as done only if the response parses and its total is above zero.
                // A failed or empty parse leaves that group's rows in place.
                if (rb != null && rb.total > 0) {
                    result[0] = true;
                } else {
                    result[0] = false;
                }
            } else {
                result[0] = false;
            }

            //商品
            goods_position = new ArrayList<Integer>();
            String goods_ids = "";
            synchronized (CollectAdapter.this) {
                for (int i = goods.size() - 1; i > -1; i--) {
                    if (goods_select.get(i)) {
                        goods_position.add(i);
                        if (!TextUtils.isEmpty(goods_ids)) {
                            goods_ids += ",";
                        }
                        goods_ids += goods.get(i).cid;
                    }
                }
            }

            if (goods_position.size() > 0) {
                RegistBean rb = Parse.pRegist(HttpTookit.doGet(
                        UrlAddr.deleteGoodsCollection(App.getInstance().getUser_2().uid, goods_ids),
                        true));

                if (rb != null && rb.total > 0) {
                    result[1] = true;
                } else {
                    result[1] = false;
                }
            } else {
                result[1] = false;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean[] result) {
            // Runs on the UI thread. Each row is looked up by its stored index before removal. The
            // indexes go from highest to lowest, so removing a later row does not shift the
            // earlier rows still to be looked up.
            if (result[0]) {
                for (int i = 0; i < shops_position.size(); i++) {
                    shops.remove(shops.get(shops_position.get(i)));
                    shops_select.remove(shops_select.get(shops_position.get(i)));
                }
            }

            if (result[1]) {
                for (int i = 0; i < goods_position.size(); i++) {
                    goods.remove(goods.get(goods_position.get(i)));
                    goods_select.remove(goods_select.get(goods_position.get(i)));
                }
            }

            notifyDataSetChanged();
            // Clearing the field lets the next DeleteSelect start a new task.
            deleteTask = null;
            dialog.cancel();
        }
    }

    /**
     * Non-null while a book or cancel request runs. BookSelect and every row button share it.
     */
    private BookTask bookTask;

    /**
     * Uses either positions fixed at construction (one row, from a button) or, when built without
     * them, every ticked row. For each group it sends the ids and a code, 1 to book or 2 to
     * cancel, and on success sets issubscription on those rows.
     */
    private class BookTask extends AsyncTask<Object, Integer, Boolean[]> {
        private LoadingDialog dialog;
        private boolean book;

        //商家
        private ArrayList<Integer> shops_position;
        //商品
        private ArrayList<Integer> goods_position;

        /**
         * Leaves both position lists null, which tells doInBackground to collect the ticked rows
         * instead.
         */
        private BookTask(boolean book) {
            super();
            this.book = book;
        }

        /**
         * A position of -1 leaves that group's list empty, so that group sends no request and
         * reports false.
         */
        private BookTask(boolean book, int shops_position, int goods_position) {
            super();
            this.book = book;
            this.shops_position = new ArrayList<Integer>();
            if (shops_position > -1) {
                this.shops_position.add(shops_position);
            }
            this.goods_position = new ArrayList<Integer>();
            if (goods_position > -1) {
                this.goods_position.add(goods_position);
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = new LoadingDialog(activity);
            dialog.show();
        }


        @Override
        protected Boolean[] doInBackground(Object... params) {
            Boolean[] result = new Boolean[2];

            //商家
            String shops_ids = "";

            // A null list means the rows are taken from the ticks. A non-null list, even an empty
            // one, is used as given. The ids here come from the id field, while DeleteTask sends
            // sid for shops and cid for goods.
            synchronized (CollectAdapter.this) {
                if (shops_position == null) {
                    shops_position = new ArrayList<Integer>();

                    for (int i = shops.size() - 1; i > -1; i--) {
                        if (shops_select.get(i)) {
                            shops_position.add(i);
                            if (!TextUtils.isEmpty(shops_ids)) {
                                shops_ids += ",";
                            }
                            shops_ids += shops.get(i).id;
                        }

                    }
                } else {
                    for (int i = 0; i < shops_position.size(); i++) {
                        if (!TextUtils.isEmpty(shops_ids)) {
                            shops_ids += ",";
                        }
                        shops_ids += shops.get(shops_position.get(i)).id;
                    }
                }
            }

            if (shops_position.size() > 0) {
                RegistBean rb = Parse.pRegist(HttpTookit.doGet(
                        UrlAddr.bookShops(App.getInstance().getUser_2().uid, shops_ids, book?1:2),
                        true));

                if (rb != null && rb.total > 0) {
                    result[0] = true;
                } else {
                    result[0] = false;
                }
            } else {
                result[0] = false;
            }

            //商品
            String goods_ids = "";
            synchronized (CollectAdapter.this) {
                if (goods_position == null) {
                    goods_position = new ArrayList<Integer>();
                    for (int i = goods.size() - 1; i > -1; i--) {
                        if (goods_select.get(i)) {
                            goods_position.add(i);
                            if (!TextUtils.isEmpty(goods_ids)) {
                                goods_ids += ",";
                            }
                            goods_ids += goods.get(i).id;
                        }
                    }
                } else {
                    for (int i = 0; i < goods_position.size(); i++) {
                        if (!TextUtils.isEmpty(goods_ids)) {
                            goods_ids += ",";
                        }
                        goods_ids += goods.get(goods_position.get(i)).id;
                    }
                }
            }

            if (goods_position.size() > 0) {
                RegistBean rb = Parse.pRegist(HttpTookit.doGet(
                        UrlAddr.bookGoods(App.getInstance().getUser_2().uid, goods_ids, book ? 1 : 2),
                        true));

                if (rb != null && rb.total > 0) {
                    result[1] = true;
                } else {
                    result[1] = false;
                }
            } else {
                result[1] = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean[] result) {
            // Sets each affected row's flag to the requested state, which getChildView shows as a
            // book or cancel button on the next redraw.
            if (result[0]) {
                for (int i = 0; i < shops_position.size(); i++) {
                    shops.get(shops_position.get(i)).issubscription = book;
                }
            }

            if (result[1]) {
                for (int i = 0; i < goods_position.size(); i++) {
                    goods.get(goods_position.get(i)).issubscription = book;
                }
            }

            notifyDataSetChanged();
            // Clearing the field lets the next book or cancel tap start a task.
            bookTask = null;
            dialog.cancel();
        }
    }

    /**
     * Handles a tap on one row's book or cancel button: true books the row and false cancels it.
     */
    private class OnBookClickListener implements View.OnClickListener {

        private boolean book;
        private int groupPosition;
        private int childPosition;

        public OnBookClickListener(boolean book, int groupPosition,
                                   int childPosition) {
            this.book = book;
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            // A tap while any book task runs is dropped. The row position goes into its own
            // group's slot and -1 into the other. For example, a tap on goods row 3 builds
            // BookTask(book, -1, 3), which gives shop positions [] and goods positions [3].
            if (bookTask == null) {
                bookTask = new BookTask(book, groupPosition == 0 ? childPosition : -1,
                        groupPosition == 0 ? -1 : childPosition);
                bookTask.execute();
            }
        }
    }
}
