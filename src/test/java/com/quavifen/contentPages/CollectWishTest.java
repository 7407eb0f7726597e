/*
 * Robolectric tests for the collections and wishes reached from the member tab, checked against
 * Backend's collects, shops, goods and wishes tables. main() stores a city, logs in the seeded
 * user straight over HTTP and relaunches, and member() switches to tab 4. The row positions in the
 * collection list are worked out from the collects table: each group has a header, and shops come
 * before goods in the order they were collected. collects(), subscribed() and mine() count only
 * rows with uid 1, so their numbers match the screens only for the user that main() logs in.
 */
package com.quavifen.contentPages;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.bean.CityBean;
import com.quavifen.bean.NearbyListBean;
import com.quavifen.bean.ShopDetailsListBean;
import com.quavifen.phone.Phone;
import com.quavifen.server.Backend;
import com.quavifen.util.HttpTookit;
import com.quavifen.util.Parse;
import com.quavifen.util.UrlAddr;
import com.quavifen.widget.PullDownListView;
import com.quavifen.ytsl.App;
import com.quavifen.ytsl.MainActivity;
import com.quavifen.ytsl.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 收藏、许愿 */
@RunWith(RobolectricTestRunner.class)
public class CollectWishTest {
	/**
	 * A new Phone is built for every test in start(), after Backend.start().
	 */
	private Phone phone;

	@Before
	public void start() {
		Backend.start();
		phone = new Phone();
	}

	@Test
	public void shopAndGoodsCollectedOnTheirPagesAreListedAndOpenTheirPages() throws Exception {
		main(2001, "北京");
		// The first cell of the home grid opens a shop page, and its id is read back from that
		// page's intent.
		phone.pick("gridviw", 0);
		ShopDetailsActivity shopPage = (ShopDetailsActivity) phone.top();
		String shop = text("name");
		String shopId = shopPage.getIntent().getStringExtra("id");
		phone.tap("collect");
		// The goods bean is read from the adapter before its row is tapped, so its id is known for
		// later checks.
		ShopDetailsListBean goods = (ShopDetailsListBean) ((ListView) phone.find("list", 0)).getAdapter().getItem(0);
		phone.pick("list", 0);
		phone.tap("collect");
		// Two backs leave the goods page and then the shop page, before the member tab is opened.
		phone.back();
		phone.back();
		assertTrue(collects("shop").contains(shopId));
		assertTrue(collects("goods").contains(goods.id));

		member();
		// The collection count is formatted into user_collect from the number of uid 1 rows in
		// collects.
		assertEquals(phone.top().getString(R.string.user_collect, mine("collects") + ""), text("collectNum"));
		phone.tap("collect");
		// Position 0 is the shop group header; tapping it expands the group.
		phone.pick("list", 0);
		// Shop rows follow the header in collect order; for example, a shop collected second sits
		// at position 2.
		phone.pick("list", 1 + collects("shop").indexOf(shopId));
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
		assertEquals(shopId, phone.top().getIntent().getStringExtra("id"));
		assertEquals(shop, text("name"));
		phone.back();
		// The goods header comes after every shop row; with two shops it is at 3 and the first
		// goods item is at 4.
		int goodsGroup = 1 + collects("shop").size();
		phone.pick("list", goodsGroup);
		phone.pick("list", goodsGroup + 1 + collects("goods").indexOf(goods.id));
		assertEquals(GoodsDetailsActivity.class, phone.top().getClass());
		assertEquals(goods.id, phone.top().getIntent().getStringExtra("id"));
	}

	@Test
	public void rowButtonsSubscribeAndCancelAndTickedRowsAreRemovedWithTheMemberCount() throws Exception {
		// One shop and one goods item are collected for uid 1 over HTTP before the app starts, so
		// both groups are sure to have a row.
		HttpTookit.doGet(UrlAddr.collectShop("3", 1), true);
		HttpTookit.doGet(UrlAddr.collectGoods("5", 1), true);
		main(2001, "北京");
		member();
		int before = mine("collects");
		phone.tap("collect");
		phone.pick("list", 0);
		// With the shop group open, the goods header sits after the shop header and every shop
		// row.
		phone.pick("list", 1 + collects("shop").size());
		// The shop's name is looked up in the shops table, so its row can be found by text.
		String shop = name("shops", 3);
		// The book button is clicked on the row view itself, and settle() lets the subscribe
		// request finish.
		row(shop).findViewById(R.id.book).performClick();
		phone.settle();
		assertTrue(subscribed("shop", "3"));
		// After subscribing, the row must swap its book button for cancel.
		assertEquals(View.VISIBLE, row(shop).findViewById(R.id.cancel).getVisibility());
		assertEquals(View.GONE, row(shop).findViewById(R.id.book).getVisibility());
		row(shop).findViewById(R.id.cancel).performClick();
		phone.settle();
		assertFalse(subscribed("shop", "3"));

		// 编辑时点行只打勾，不打开页面；删掉打勾的商品
		phone.tap("edit");
		// The two group headers, then every shop row, then the goods item's place among collected
		// goods give its position.
		int goodsRow = 2 + collects("shop").size() + collects("goods").indexOf("5");
		phone.pick("list", goodsRow);
		// In edit mode a row tap only ticks it, so the collection screen stays on top.
		assertEquals(CollectActivity.class, phone.top().getClass());
		phone.tap("delete");
		assertFalse(collects("goods").contains("5"));
		assertTrue(collects("shop").contains("3"));
		assertEquals(before - 1, mine("collects"));
		// row() returns null because the deleted item's name is no longer among the list's
		// children.
		assertEquals(null, row(name("goods", 5)));
		phone.back();
		// Going back to the member tab must show the count that was lowered by the delete.
		assertEquals(phone.top().getString(R.string.user_collect, (before - 1) + ""), text("collectNum"));
	}

	@Test
	public void wishForAChosenShopShowsInMyWishesAndTheMemberCount() throws Exception {
		main(2001, "北京");
		member();
		int before = mine("wishes");
		// The first tap opens the wish list from the member tab, and the second tap on that
		// screen's wish button opens WishActivity.
		phone.tap("wish");
		phone.tap("wish");
		assertEquals(WishActivity.class, phone.top().getClass());
		String shop = pickShop(2);
		phone.type("message", "想要儿童套餐");
		phone.tap("submit");
		// A wish that is sent shows WishActivity3 and lands on the wish list, which shows the
		// chosen shop and the text.
		assertEquals(phone.top().getString(R.string.WishActivity3), ShadowToast.getTextOfLatestToast());
		assertEquals(WishListActivity.class, phone.top().getClass());
		assertEquals(shop, text("shop"));
		assertEquals("想要儿童套餐", text("content"));
		assertEquals(before + 1, mine("wishes"));
		phone.back();
		assertEquals(phone.top().getString(R.string.user_wish, (before + 1) + ""), text("wishNum"));
	}

	@Test
	public void wishListResumedWhileStillLoadingLeavesNoWaitOpen() throws Exception {
		main(2001, "北京");
		member();
		phone.tap("wish");
		// The controller of the top screen lets the test pause and resume it directly.
		ActivityController<? extends Activity> screen = phone.stack.get(phone.stack.size() - 1);
		// 关屏又亮屏两次，头一次的载入还没回来（回复很快，做三回）
		for (int i = 0; i < 3; i++) {
			screen.pause().resume();
			screen.pause().resume();
			phone.settle();
		}
		// A single window means no loading dialog was left over the wish list after the repeated
		// resumes.
		assertEquals(1, phone.windows().size());
	}

	@Test
	public void shopPickerPagesOnThroughOneList() throws Exception {
		// City 2005 has more than ten shops, so the picker has a second page.
		main(2005, "成都");
		member();
		phone.tap("wish");
		phone.tap("wish");
		ListView list = ((PullDownListView) phone.find("sreach_list", 0)).mListView;
		// The adapter count includes one header and one footer, so 10 shops fill the first page.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// 滚到底点“查看更多”
		View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ref);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		phone.settle();
		List<String> names = new ArrayList<String>();
		// The loop from 1 to count − 2 skips the header and the footer; 11 distinct names prove
		// that the second page was added without duplicates.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((NearbyListBean) list.getAdapter().getItem(i)).name);
		}
		assertEquals(11, names.size());
		assertEquals(names.toString(), 11, new HashSet<String>(names).size());
		assertEquals("春熙路龙抄手", names.get(0));
		// Row 11 is the single shop added by the second page.
		assertEquals("春熙路三大炮", pickShop(11));
		phone.type("message", "多开分店");
		phone.tap("submit");
		List<JSONObject> wishes = Backend.table("wishes");
		// The stored wish must name that picked shop's id.
		assertEquals(111, wishes.get(wishes.size() - 1).getInt("shopid"));
	}

	@Test
	public void wishIsRefusedWithoutAShopOrWithoutWords() throws Exception {
		main(2001, "北京");
		member();
		int before = mine("wishes");
		phone.tap("wish");
		phone.tap("wish");
		phone.type("message", "想要儿童套餐");
		// A wish without a chosen shop shows WishActivity1; after a shop is picked, a text of only
		// spaces shows WishActivity2.
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.WishActivity1), ShadowToast.getTextOfLatestToast());
		pickShop(1);
		phone.type("message", "  ");
		phone.tap("submit");
		assertEquals(phone.top().getString(R.string.WishActivity2), ShadowToast.getTextOfLatestToast());
		assertEquals(WishActivity.class, phone.top().getClass());
		// Neither refusal may store a wish.
		assertEquals(before, mine("wishes"));
	}

	/** 存好城市、种子用户登录，启动到主界面 */
	private void main(int cityid, String name) throws Exception {
		// Launching before and after setCity starts the second launch with the city stored.
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = cityid;
		city.abc = "X";
		city.name = name;
		App.getInstance().setCity(city);
		// The seeded account is logged in straight over HTTP and parsed into App, without the
		// login screen.
		App.getInstance().setUser(Parse.pLogin(HttpTookit.doGet(UrlAddr.login("13800000001", "123456"), true)));
		phone.launch(Phone.launcher());
	}

	private void member() throws Exception {
		((MainActivity) phone.top()).getTabHost().setCurrentTab(4);
		phone.settle();
	}

	/** 许愿页商家列表的第 n 行（从 1 数，列表头是 0），返回商家名 */
	private String pickShop(int n) throws Exception {
		ListView list = ((PullDownListView) phone.find("sreach_list", 0)).mListView;
		// The click passes the row view built for position n and uses n as its id too.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		phone.settle();
		// The row is built again after settling, so its tick shows the state after the click.
		View row = list.getAdapter().getView(n, null, list);
		// The tick must be checked, which proves the shop was selected before its name is
		// returned.
		assertTrue(((android.widget.CheckBox) row.findViewById(R.id.tick)).isChecked());
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	/** 收藏页里名字为 name 的行 */
	private View row(String name) throws Exception {
		// Only the list's current children are searched, so rows off screen or removed give null.
		ListView list = (ListView) phone.find("list", 0);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.name);
			if (t != null && t.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * This returns null when no row in the table has the given id.
	 */
	private static String name(String table, int id) throws Exception {
		for (JSONObject r : Backend.table(table)) {
			if (r.getInt("id") == id) {
				return r.getString("name");
			}
		}
		return null;
	}

	/** 用户 1 的某种收藏的对象编号，按收藏的先后 */
	private static List<String> collects(String kind) throws Exception {
		// Targets are returned in table order, which the row position sums in the tests rely on.
		List<String> out = new ArrayList<String>();
		for (JSONObject c : Backend.table("collects")) {
			if (c.getInt("uid") == 1 && c.getString("kind").equals(kind)) {
				out.add(c.getString("target"));
			}
		}
		return out;
	}

	/**
	 * A target that is missing fails the test with an AssertionError instead of counting as not
	 * subscribed.
	 */
	private static boolean subscribed(String kind, String target) throws Exception {
		for (JSONObject c : Backend.table("collects")) {
			if (c.getInt("uid") == 1 && c.getString("kind").equals(kind) && c.getString("target").equals(target)) {
				return c.getBoolean("subscribed");
			}
		}
		throw new AssertionError("没有收藏 " + target);
	}

	/**
	 * This counts rows with uid 1 in any table that has a uid column.
	 */
	private static int mine(String table) throws Exception {
		int n = 0;
		for (JSONObject r : Backend.table(table)) {
			n += r.getInt("uid") == 1 ? 1 : 0;
		}
		return n;
	}
}
