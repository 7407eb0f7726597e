/*
 * Robolectric tests for the nearby list, its map, the shop page and the goods page, checked
 * against view text, outgoing intents, Backend tables and the local cart database. nearby() stores
 * a city and switches to tab 1. shop() opens a shop from that list by id, and goods() launches the
 * goods page with only a goods id, optionally with parsed shop details. In the list adapter,
 * position 0 is a header and the last entry is a footer, so rowBean and pickRow add one and rows()
 * stops two short of the count. The map helpers get screen points from MapView's private toX and
 * toY and treat the map's child views as marker labels.
 */
package com.quavifen.contentPages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavifen.bean.CityBean;
import com.quavifen.bean.NearbyListBean;
import com.quavifen.bean.ShopcarBean;
import com.quavifen.db.QuavifenDataBase;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 附近列表、地图、商家页、商品页 */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopGoodsTest {
	private Phone phone;

	@Before
	public void start() {
		Backend.start();
		phone = new Phone();
	}

	@Test
	public void nearbyListSearchesByGoodsFiltersByClassAndOpensTheShop() throws Exception {
		nearby(2001, "北京");
		// rows() is passed as the failure message, so a wrong order prints the whole list.
		assertTrue(rows(), rows().startsWith("老北京涮肉,鲜果甜品屋,西单数码广场,"));
		assertEquals("0.61KM", text("distance"));
		phone.tap("search");
		phone.tap("searchType");
		// Switching the search type to goods makes the term match goods names, so only the shop
		// that sells 羊肉 is left.
		phone.tap("goods");
		phone.type("searchEt", "羊肉");
		phone.tap("searchBtn");
		assertEquals("老北京涮肉,", rows());
		phone.tap("classify");
		// Item 2 of the first list with its first sub-item gives the 购物 class.
		phone.pick("filter_list01", 2);
		phone.pick("filter_list02", 0);
		assertEquals("购物", text("classify"));
		assertEquals("西单数码广场,三里屯潮流服饰,国贸便利超市,", rows());
		// pickRow(1) taps adapter position 2, the second shop in the filtered list.
		pickRow(1);
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
		assertEquals("三里屯潮流服饰", text("name"));
	}

	@Test
	public void areaSortAndDistanceFiltersNarrowAndReorderTheList() throws Exception {
		nearby(2001, "北京");
		phone.tap("area");
		// Item 3 of the area list with its first sub-item gives 朝阳区.
		phone.pick("filter_list01", 3);
		phone.pick("filter_list02", 0);
		assertEquals("朝阳区", text("area"));
		assertEquals("三里屯潮流服饰,国贸便利超市,", rows());
		phone.tap("area");
		// Area item 0 is chosen so the sort below is checked on the whole list instead of only
		// 朝阳区.
		phone.pick("filter_list01", 0);
		phone.tap("sort");
		phone.pick("filter_list02", 1);
		assertEquals("距离最近", text("sort"));
		assertTrue(rows(), rows().startsWith("天安门快餐,老北京涮肉,东单美发沙龙,鲜果甜品屋,"));
		// 距离第二档（1000米内）：在刻度上从左拖到第二格
		phone.tap("area");
		phone.tap("filter02");
		View content = phone.find("content02", 0);
		ViewGroup ticks = (ViewGroup) content.findViewById(R.id.distance);
		// The press lands one pixel inside the left edge of tick child 3 and five pixels below the
		// tick row's top; after it, only the two nearest shops remain.
		int x = ticks.getChildAt(3).getLeft() + 1;
		touch(content, x, ticks.getTop() + 5);
		phone.settle();
		assertEquals("天安门快餐,老北京涮肉,", rows());
	}

	@Test
	public void moreLoadsTheNextPageAndPullToRefreshStartsOverFromPageOne() throws Exception {
		nearby(2005, "成都");
		// split drops the trailing empty string, so 10 names give a length of 10.
		assertEquals(10, rows().split(",").length);
		// 列表尾的“查看更多”
		phone.pick("list", rowsList().getAdapter().getCount() - 1);
		assertEquals(11, rows().split(",").length);
		PullDownListView list = (PullDownListView) phone.find("list", 0);
		View more = list.findViewById(R.id.ref);
		// After the last page the "more" button is hidden; the pull below must bring it back.
		assertEquals(View.GONE, more.getVisibility());
		// 回到顶上往下拉
		rowsList().setSelection(0);
		long t = SystemClock.uptimeMillis();
		// Pressing at y 20, moving to 260 and lifting there is a 240-pixel pull from the top,
		// which reloads page one.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 260, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 260, 0));
		phone.settle();
		assertEquals(10, rows().split(",").length);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void mapShowsTheSameShopsAndTheMarkerLabelOpensTheShop() throws Exception {
		nearby(2001, "北京");
		NearbyListBean first = rowBean(0);
		// The header and footer are left out, so shops is the number of shop markers.
		int shops = rowsList().getAdapter().getCount() - 2;
		phone.tap("map");
		MapView map = (MapView) phone.find("map", 1);
		ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) map.getOverlays().get(0);
		GeoPoint p = overlay.getItem(0).getPoint();
		// Multiplying by 1e6 and casting to int gives the E6 latitude the marker must hold.
		assertEquals((int) (first.lat * 1e6), p.getLatitudeE6());
		// 自己的位置在最后一个标记上
		GeoPoint me = overlay.getItem(shops).getPoint();
		assertEquals((int) (App.getInstance().lng * 1e6), me.getLongitudeE6());
		tapMarker(map, me);
		assertEquals(phone.top().getString(R.string.mylocation), label(map).getText().toString());
		// Clicking the label for the user's own position must open nothing, so the main screen
		// stays on top.
		label(map).performClick();
		phone.settle();
		assertEquals(MainActivity.class, phone.top().getClass());
		tapMarker(map, p);
		// One child means the label of the earlier marker was replaced, not added to.
		assertEquals(1, labels(map));
		assertEquals("老北京涮肉", label(map).getText().toString());
		label(map).performClick();
		phone.settle();
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
		assertEquals("老北京涮肉", text("name"));
	}

	@Test
	public void shopPageShowsDetailsDistanceUnderOneKmGoodsRouteCallAndShare() throws Exception {
		shop("1");
		assertEquals("老北京涮肉", text("name"));
		assertEquals("电话：010-65120001", text("tel"));
		assertEquals("0.61KM", text("distance"));
		ListView goods = (ListView) phone.find("list", 0);
		assertEquals(3, goods.getAdapter().getCount());
		phone.tap("go");
		assertEquals(DrivingMapActivity.class, phone.top().getClass());
		// The route screen gets the shop's coordinates as extras, compared with a tolerance of
		// 1e-9.
		assertEquals(116.411, phone.top().getIntent().getDoubleExtra("lng", 0), 1e-9);
		assertEquals(39.914, phone.top().getIntent().getDoubleExtra("lat", 0), 1e-9);
		assertTrue(((MapView) phone.find("bmapView", 0)).getOverlays().get(0) instanceof RouteOverlay);
		phone.tap("back");
		phone.tap("tel");
		// phone.outside records intents sent out of the app; the newest must be a direct call to
		// the shop's number.
		Intent call = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65120001", call.getData().toString());
		phone.tap("share");
		assertEquals(InviterActivity.class, phone.top().getClass());
		// The share screen is opened with type 2 for a shop.
		assertEquals(2, phone.top().getIntent().getIntExtra("type", 0));
	}

	@Test
	public void collectingAShopNeedsLoginAndIsRecordedOnce() throws Exception {
		shop("2");
		phone.tap("collect");
		// Without a user, collect shows a loginfirt dialog instead of sending anything.
		assertEquals(phone.top().getString(R.string.loginfirt), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestDialog().dismiss();
		int uid = login();
		phone.tap("collect");
		assertEquals("收藏商家成功", ShadowToast.getTextOfLatestToast());
		phone.tap("collect");
		assertEquals("您已经收藏过该商家", ShadowToast.getTextOfLatestToast());
		int n = 0;
		for (JSONObject c : Backend.table("collects")) {
			// Counting this user's rows for shop 2 proves that the second tap stored no duplicate.
			if (c.getInt("uid") == uid && c.getString("kind").equals("shop") && c.getInt("target") == 2) n++;
		}
		assertEquals(1, n);
	}

	@Test
	public void goodsPageShowsPicturesSharesOptionChangesPriceAndAddToCartStoresTheChoice() throws Exception {
		shop("1");
		phone.pick("list", 0);
		assertEquals(GoodsDetailsActivity.class, phone.top().getClass());
		assertEquals("商品价格：￥68.00", text("price"));
		assertEquals(2, ((android.widget.AdapterView<?>) phone.find("fancyCoverFlow", 0)).getAdapter().getCount());
		phone.tap("share");
		assertEquals(InviterActivity.class, phone.top().getClass());
		assertEquals("手切鲜羊肉", phone.top().getIntent().getStringExtra("name"));
		phone.back();
		phone.tap("addShopCar");
		// Adding to the cart before a portion is chosen is refused.
		assertEquals("请选择份量", ShadowToast.getTextOfLatestToast());
		option(1);
		// Option 1 changes the price from 68.00 to 128.00.
		assertEquals("商品价格：￥128.00", text("price"));
		phone.tap("plus");
		phone.tap("addShopCar");
		// The cart is read from the local database, where the shop, a quantity of 2 and the chosen
		// SKU position must be stored.
		ArrayList<ShopcarBean> cart = QuavifenDataBase.getInstance(phone.top()).ListGoods();
		assertEquals(1, cart.size());
		assertEquals("1", cart.get(0).shop_id);
		assertEquals(2, cart.get(0).goods.get(0).num);
		assertEquals(1, cart.get(0).goods.get(0).goodsproperty.get(0).sku_position);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.settle();
		assertEquals(MainActivity.class, phone.top().getClass());
		assertEquals(3, ((MainActivity) phone.top()).getTabHost().getCurrentTab());
	}

	@Test
	public void buyNowNeedsLoginThenOpensCheckoutWithTheGoodsAndTotal() throws Exception {
		shop("1");
		phone.pick("list", 0);
		option(0);
		phone.tap("plus");
		phone.tap("bugNow");
		// Buying without a user keeps the goods page and shows a dialog, which is dismissed before
		// login.
		assertEquals(GoodsDetailsActivity.class, phone.top().getClass());
		ShadowAlertDialog.getLatestDialog().dismiss();
		login();
		phone.tap("collect");
		assertEquals("收藏商品成功", ShadowToast.getTextOfLatestToast());
		phone.tap("bugNow");
		assertEquals(WriteOrderActivity.class, phone.top().getClass());
		Intent order = phone.top().getIntent();
		@SuppressWarnings("unchecked")
		ArrayList<ShopcarBean> goods = (ArrayList<ShopcarBean>) order.getSerializableExtra("goods");
		// Items bought at once carry −1 as their cart id in the extra passed to checkout.
		assertEquals(-1, (int) goods.get(0).id.get(0));
		assertEquals("1", goods.get(0).goods_id.get(0));
		// 136.0 is two of the 68.00 item chosen with option 0 and one tap on plus.
		assertEquals(136.0, order.getDoubleExtra("totalpay", 0), 1e-9);
	}

	@Test
	public void commentsAndReviewsTabsListThemAndAReviewOpensItsPage() throws Exception {
		goods("1", true);
		phone.tap("rb2");
		// The rb2 label must end with a count of 1 in brackets, matching the single comment row.
		assertTrue(text("rb2"), text("rb2").endsWith("1)"));
		assertEquals(1, ((ListView) phone.find("comment", 0)).getAdapter().getCount());
		phone.tap("rb3");
		phone.pick("show", 0);
		assertEquals(GoodsShowActivity.class, phone.top().getClass());
		assertEquals("周末涮肉", text("showTitle"));
		assertEquals(2, ((ViewGroup) phone.find("pics", 0)).getChildCount());
	}

	@Test
	public void quantityStaysBetweenOneAndTheStock() throws Exception {
		goods("3", true);
		// Two taps on plus stop at 2 and disable plus, so typing 9 snaps back to 2 and typing 0
		// rises to 1.
		phone.tap("plus");
		phone.tap("plus");
		assertEquals("2", text("num"));
		assertFalse(phone.find("plus", 0).isEnabled());
		phone.type("num", "9");
		assertEquals("2", text("num"));
		phone.type("num", "0");
		assertEquals("1", text("num"));
	}

	@Test
	public void goodsOpenedFromCollectionsWithoutShopShowsAndPricesButCannotGoToCart() throws Exception {
		login();
		// Goods 4 is collected for this user over HTTP, so the collection screen has it as the
		// first child of group 1.
		HttpTookit.doGet(UrlAddr.collectGoods("4", App.getInstance().getUser_2().uid), true);
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), CollectActivity.class));
		ExpandableListView list = (ExpandableListView) phone.find("list", 0);
		list.expandGroup(1);
		phone.settle();
		// The flat position comes from the packed position of group 1, child 0, because the
		// expandable list counts header rows too.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		phone.settle();
		assertEquals(GoodsDetailsActivity.class, phone.top().getClass());
		assertEquals("商品名称：杨枝甘露", text("name"));
		assertEquals("商品价格：￥28.00", text("price"));
		option(1);
		assertEquals("商品价格：￥33.00", text("price"));
		option(2);
		phone.tap("addShopCar");
		// Opened without shop details, the page can show and price the goods but shows
		// no_shop_info when adding to the cart.
		assertEquals(phone.top().getString(R.string.no_shop_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goodsAndShopPagesThatFailedToLoadIgnoreCountCartRouteAndShare() throws Exception {
		// 收藏里的商品和商家已经没有了
		goods("999", false);
		// Goods 999 fails to load, so the page shows the error toast.
		assertEquals(phone.top().getString(R.string.error), ShadowToast.getTextOfLatestToast());
		phone.tap("plus");
		phone.type("num", "3");
		phone.tap("addShopCar");
		phone.tap("share");
		assertEquals(GoodsDetailsActivity.class, phone.top().getClass());
		// Typing still sets the count to 3, while plus, add to cart and share leave the page as it
		// is.
		assertEquals("3", text("num"));
		// A shop page for 999 must also ignore route and share and stay on top.
		phone.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class).putExtra("id", "999"));
		phone.tap("go");
		phone.tap("share");
		assertEquals(ShopDetailsActivity.class, phone.top().getClass());
	}

	/** 存好城市，启动后点“附近”标签 */
	private void nearby(int cityid, String name) throws Exception {
		phone.launch(Phone.launcher());
		CityBean city = new CityBean();
		city.cityid = cityid;
		city.abc = "X";
		city.name = name;
		App.getInstance().setCity(city);
		phone.launch(Phone.launcher());
		((MainActivity) phone.top()).getTabHost().setCurrentTab(1);
		phone.settle();
	}

	/** 像附近列表那样打开商家页 */
	private void shop(String id) throws Exception {
		nearby(2001, "北京");
		ListView list = ((PullDownListView) phone.find("list", 0)).mListView;
		// If no row has the id, the method returns without opening anything, and the test's next
		// assertions fail.
		for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
			if ((rowBean(i).id + "").equals(id)) {
				pickRow(i);
				return;
			}
		}
	}

	/** 像收藏那样只带商品编号打开商品页；withShop 时像商家页那样再带上商家 */
	private void goods(String pid, boolean withShop) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("id", pid);
		if (withShop) {
			// The shop details are fetched for shop 1 with coordinates 0, 0 and passed in the form
			// the shop page sends.
			intent.putExtra("shop", Parse.pShopDetails(HttpTookit.doGet(UrlAddr.shopdetial("1", 0, 0), true)));
		}
		phone.launch(intent);
	}

	/** 新注册一个邮箱用户并登录，返回 uid */
	private int login() throws Exception {
		// nanoTime keeps the address unique, so each call registers a new account.
		String mail = "nearby" + System.nanoTime() + "@example.com";
		HttpTookit.doGet(UrlAddr.registEmail(mail, "123456", "", "", "", "", "", "", "", "1"), true);
		App.getInstance().setUser(Parse.pLogin(HttpTookit.doGet(UrlAddr.login(mail, "123456"), true)));
		return App.getInstance().getUser_2().uid;
	}

	/** 点第一组属性的第 n 个选项 */
	private void option(int n) throws Exception {
		// Each child of goodsproperty holds its option buttons as child 1; n counts options across
		// all groups in order. For example, with group sizes 2 and 3, n = 3 picks child 1 of the
		// second group.
		ViewGroup groups = (ViewGroup) phone.find("goodsproperty", 0);
		int seen = 0;
		for (int i = 0; i < groups.getChildCount(); i++) {
			ViewGroup group = (ViewGroup) ((ViewGroup) groups.getChildAt(i)).getChildAt(1);
			// If n is past the last option nothing is clicked, but settle() still runs.
			if (n < seen + group.getChildCount()) {
				((RadioButton) group.getChildAt(n - seen)).performClick();
				break;
			}
			seen += group.getChildCount();
		}
		phone.settle();
	}

	private String text(String id) throws Exception {
		return ((TextView) phone.find(id, 0)).getText().toString();
	}

	private ListView rowsList() throws Exception {
		return ((PullDownListView) phone.find("list", 0)).mListView;
	}

	private NearbyListBean rowBean(int n) throws Exception {
		// The + 1 skips the list header at adapter position 0.
		return (NearbyListBean) rowsList().getAdapter().getItem(n + 1);
	}

	/** 附近列表的第 n 行（不算列表头） */
	private void pickRow(int n) throws Exception {
		phone.pick("list", n + 1);
	}

	private String rows() throws Exception {
		// Each name is followed by a comma, so the expected strings in the tests end with one too.
		String s = "";
		for (int i = 0; i < rowsList().getAdapter().getCount() - 2; i++) {
			s += rowBean(i).name + ",";
		}
		return s;
	}

	/** 按地图的投影点在标记上（标记的底边中点在位置上，点它中间偏下一点） */
	private void tapMarker(MapView map, GeoPoint p) throws Exception {
		// toX and toY are private MapView methods, reached by reflection, that return the marker
		// point in view pixels as Float.
		Method toX = MapView.class.getDeclaredMethod("toX", GeoPoint.class);
		Method toY = MapView.class.getDeclaredMethod("toY", GeoPoint.class);
		toX.setAccessible(true);
		toY.setAccessible(true);
		touch(map, (Float) toX.invoke(map, p), (Float) toY.invoke(map, p) - 4);
		phone.settle();
	}

	private static void touch(View v, float x, float y) {
		// A down event and an up event at the same point 50 ms apart make a tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int labels(MapView map) {
		// Every child view of the map is counted as a marker label.
		return map.getChildCount();
	}

	private static TextView label(MapView map) {
		// The label added last is the map's last child.
		return (TextView) map.getChildAt(map.getChildCount() - 1);
	}
}
