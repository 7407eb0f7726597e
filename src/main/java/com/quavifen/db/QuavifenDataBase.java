/*
 * Stores a shopping cart in one SQLite table, shop_car, where each row is one goods line with its
 * shop's fields copied in. getInstance hands out one shared helper, and the other methods lock on
 * it and query through it, so getInstance must run before any of them. AddGoods merges a repeat of
 * the same goods line by adding to its quantity, and ListGoods groups the rows by shop into
 * ShopcarBean objects. updateNum and deleteGoods address single rows by their id column.
 */
package com.quavifen.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavifen.bean.GoodsDetailsBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.util.Parse;

import java.util.ArrayList;

public class QuavifenDataBase extends SQLiteOpenHelper {
	/**
	 * Raising this runs onUpgrade, which drops the table, so any saved cart rows are lost.
	 */
	private final static int VERSION = 2;
	private final static String NAME = "quavifen.db";
	private static QuavifenDataBase my_db;

	public QuavifenDataBase(Context context) {
		super(context, NAME, null, VERSION);
	}

	/**
	 * The context from the first call is the one kept; contexts passed on later calls are ignored.
	 */
	public static QuavifenDataBase getInstance(Context context) {
		if (my_db == null) {
			my_db = new QuavifenDataBase(context);
		}
		return my_db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS shop_car("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, shop_id NVARCHAR,"
				+ "shop_name NVARCHAR, shop_discount NVARCHAR, shop_info NVARCHAR, goods_id NVARCHAR, "
				+ "goods_sku NVARCHAR, goods_num INTEGER, goods_detail NVARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS shop_car");
		onCreate(db);
	}

	/**
	 * A row counts as the same line only if shop_id, goods_id, goods_sku and goods_detail all
	 * match. The shop name, discount and info are neither compared nor changed when rows merge.
	 */
	public void AddGoods(String shop_id, String shop_name,
			String shop_discount, String shop_info, String goods_id,
			String goods_sku, int goods_num, String goods_detail) {
		synchronized (my_db) {
			Cursor curGoods = my_db
					.getWritableDatabase()
					.rawQuery(
							"SELECT * FROM shop_car WHERE shop_id=? AND goods_id=? AND goods_sku=? AND goods_detail=?",
							new String[] { shop_id, goods_id, goods_sku,
									goods_detail });

			if (curGoods.moveToFirst()) {
				int num = goods_num
						+ curGoods.getInt(curGoods.getColumnIndex("goods_num"));
				// Adds to the stored count, so a row holding 2 plus goods_num 3 becomes 5. Java
				// monitors are reentrant, so the lock that updateNum takes on my_db does not block
				// here.
				updateNum(curGoods.getInt(curGoods.getColumnIndex("id")), num);
			} else {
				my_db.getWritableDatabase()
						.execSQL(
								"INSERT INTO shop_car (shop_id, shop_name, shop_discount, shop_info, goods_id, goods_sku, goods_num, goods_detail) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] { shop_id, shop_name,
										shop_discount, shop_info, goods_id,
										goods_sku, goods_num, goods_detail });
			}
			curGoods.close();
		}
	}

	public ArrayList<ShopcarBean> ListGoods() {
		synchronized (my_db) {
			ArrayList<ShopcarBean> result = new ArrayList<ShopcarBean>();
			// Yields one row per shop_id, the one with the lowest id, so shop fields come from
			// the earliest added row.
			Cursor c_shop = my_db
					.getWritableDatabase()
					.rawQuery(
							"SELECT * FROM shop_car A WHERE id=(SELECT MIN(id) FROM shop_car WHERE shop_id=A.shop_id)",
							null);

			while (c_shop.moveToNext()) {
				ShopcarBean shopcar = new ShopcarBean();
				shopcar.shop_id = c_shop.getString(c_shop
						.getColumnIndex("shop_id"));
				shopcar.shop_name = c_shop.getString(c_shop
						.getColumnIndex("shop_name"));
				shopcar.shop_discount = c_shop.getString(c_shop
						.getColumnIndex("shop_discount"));
				shopcar.shop_info = c_shop.getString(c_shop
						.getColumnIndex("shop_info"));
				shopcar.goods = new ArrayList<GoodsDetailsBean>();

				// This second query returns all of the shop's rows, including the one that
				// supplied the shop fields.
				Cursor c_goods = my_db.getWritableDatabase().rawQuery(
						"SELECT * FROM shop_car WHERE shop_id=?",
						new String[] { shopcar.shop_id });

				// id, goods_id and goods are filled in the same loop, so index i in each list
				// refers to the same row.
				shopcar.id = new ArrayList<Integer>();
				shopcar.goods_id = new ArrayList<String>();
				while (c_goods.moveToNext()) {
					shopcar.id.add(c_goods.getInt(c_goods.getColumnIndex("id")));
					shopcar.goods_id.add(c_goods.getString(c_goods
							.getColumnIndex("goods_id")));
					GoodsDetailsBean goods = Parse.pGoodsDetails(c_goods
							.getString(c_goods.getColumnIndex("goods_detail")));
					goods.num = c_goods.getInt(c_goods
							.getColumnIndex("goods_num"));
					// goods_sku holds comma-separated integer positions, one for each
					// goodsproperty entry in order. For example, "1,0" sets the first property's
					// sku_position to 1 and the second's to 0.
					String[] sku = c_goods
							.getString(c_goods.getColumnIndex("goods_sku"))
							.split(",");
					for (int i = 0; i < goods.goodsproperty.size(); i++) {
						goods.goodsproperty.get(i).sku_position = Integer
								.parseInt(sku[i]);
					}
					shopcar.goods.add(goods);
				}

				c_goods.close();

				result.add(shopcar);
			}
			c_shop.close();
			return result;
		}
	}

	/**
	 * Sets an absolute quantity rather than adding to the current one.
	 */
	public void updateNum(int id, int num) {
		synchronized (my_db) {
			my_db.getWritableDatabase().execSQL(
					"UPDATE shop_car SET goods_num=? WHERE id=?",
					new Integer[] { num, id });
		}
	}

	/**
	 * Removes a single row. A shop stops appearing in ListGoods once its last row is deleted.
	 */
	public void deleteGoods(int id) {
		synchronized (my_db) {
			my_db.getWritableDatabase().execSQL(
					"DELETE FROM shop_car WHERE id=?", new Integer[] { id });
		}
	}
}
