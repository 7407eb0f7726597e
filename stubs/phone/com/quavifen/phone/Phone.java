/*
 * Runs the app's activities under Robolectric the way a phone and its user would. launch builds an
 * activity and pushes its controller onto stack. After every action, settle loops: it idles the
 * main looper, opens activities the app asked for (starts), pops finished ones and hands their
 * results to the recorded caller (finishes), and stops once no thread has com.quavifen frames
 * outside the phone and server packages and no delayed message is due soon, or after 20 seconds.
 * Intents for other packages go to outside, and image capture or pick intents started for a result
 * are answered at once by picture. find searches the shown windows from the top down by id name or
 * numeric id; tap, type, pick, swipe and back act on what it finds, and show and shot report the
 * screen as text or as a PNG.
 */
package com.quavifen.phone;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavifen.server.Backend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * 手机的替身：在 Robolectric 里启动后端替身和清单的启动界面，再从标准输入一行一行读命令：
 * tap ID [N]、type ID 文字、pick ID N、touch X Y、swipe X1 Y1 X2 Y2、back、start、show、shot 文件.png、camera [文件.png]、quit。
 * 每条命令后让应用的线程和主线程消息队列安定下来。测试也用它像用户一样操作应用。
 * 手机上有几个联系人（通讯录），相机和相册交回一张小图。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

	/** 打开的界面，最上面的在最后 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** 每个界面是谁为了结果打开的：[打开者, 请求的意图, 请求码] */
	private final Map<Activity, Object[]> callers = new java.util.HashMap<>();
	/** 不是本应用界面的意图（打电话、短信、相机……） */
	public final List<Intent> outside = new ArrayList<>();
	/** 相机和相册交回的图片文件（控制台 camera 文件.png，不给文件就不再用）；没设时交回一张纯色小图 */
	public String camera;

	/** 通讯录里的人：编号、名字、电话（空的没有电话） */
	private static final String[][] CONTACTS = { { "1", "张伟", "13912345678" }, { "2", "王芳", "13987654321" },
			{ "3", "李娜", "" }, { "4", "张小红", "15800001111" } };

	public Phone() {
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
	}

	public static void main(String[] args) {
		Backend.start();
		System.exit(JUnitCore.runClasses(Phone.class).wasSuccessful() ? 0 : 1);
	}

	/** 控制台 */
	@Test
	public void console() throws Exception {
		Backend.start();
		launch(launcher());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		System.out.println(show());
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String[] w = line.trim().split(" ", 3);
			try {
				switch (w[0]) {
				case "tap": tap(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0); break;
				case "type": type(w[1], w.length > 2 ? w[2] : ""); break;
				case "pick": pick(w[1], Integer.parseInt(w[2])); break;
				case "back": back(); break;
				case "start": launch(launcher()); break;
				case "show": break;
				case "shot": shot(w[1]); break;
				case "camera": camera = w.length > 1 ? w[1] : null; break;
				case "touch":
				case "swipe":
					String[] p = line.trim().split("\\s+");
					swipe(Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[p.length - 2]), Float.parseFloat(p[p.length - 1]));
					break;
				default: System.out.println("? tap ID [N] | type ID TEXT | pick ID N | touch X Y | swipe X1 Y1 X2 Y2 | back | start | show | shot FILE.png | camera [FILE.png] | quit");
				}
				System.out.println(show());
			} catch (Exception e) {
				System.out.println("! " + e);
			}
		}
	}

	/** 清单里的启动界面 */
	public static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
				RuntimeEnvironment.getApplication().getPackageName());
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** 最上面的界面；主界面时是当前标签页里的界面 */
	public Activity current() {
		Activity a = top();
		return a instanceof ActivityGroup && ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() != null
				? ((ActivityGroup) a).getLocalActivityManager().getCurrentActivity() : a;
	}

	public Phone launch(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(c, intent).setup());
		settle();
		return this;
	}

	/** 让后台线程、主线程消息、界面的打开和关闭都安定下来 */
	public void settle() throws Exception {
		long quiet = System.currentTimeMillis(), end = quiet + 20000, jumped = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric 自己回答 getParent()：标签页里的界面要知道它在主界面里
			if (current() != top() && current().getParent() == null) {
				shadowOf(current()).setParent(top());
			}
			boolean busy = starts() | finishes() | appBusy();
			if (busy) {
				quiet = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quiet > 300) {
				Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
				long wait = next.toMillis() - android.os.SystemClock.uptimeMillis();
				if (next.toMillis() == 0 || wait > 1100 || jumped + wait > 3000) {
					return;
				}
				// 一会儿就到的延时消息（如欢迎页的停留）提前走到
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(wait, 1)));
				jumped += wait;
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
	}

	/** 等应用的后台线程都做完，它们发给主线程的消息先不处理（回复到了，界面还没来得及接） */
	public void replies() throws Exception {
		long quiet = System.currentTimeMillis(), end = quiet + 20000;
		while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
			if (appBusy()) {
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
	}

	private static boolean appBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) {
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("com.quavifen.") && !c.startsWith("com.quavifen.phone.") && !c.startsWith("com.quavifen.server.")) {
					return true;
				}
			}
		}
		return false;
	}

	/** 应用要打开的界面，就替它打开 */
	private boolean starts() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return false;
		}
		Object[] caller = null;
		for (ActivityController<? extends Activity> c : stack) {
			List<Activity> all = new ArrayList<>();
			all.add(c.get());
			if (c.get() instanceof ActivityGroup) {
				all.add(((ActivityGroup) c.get()).getLocalActivityManager().getCurrentActivity());
			}
			for (Activity a : all) {
				ShadowActivity.IntentForResult r = a == null ? null : shadowOf(a).peekNextStartedActivityForResult();
				if (r != null && r.intent == intent) {
					caller = new Object[] { a, r.intent, r.requestCode };
				}
			}
		}
		// 请求记录是各界面共用的：算最上面的界面打开的；startActivity 的请求码是 -1，不要结果
		if (caller != null) {
			shadowOf((Activity) caller[0]).getNextStartedActivityForResult();
			caller = (Integer) caller[2] < 0 ? null : caller;
		}
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			outside.add(intent);
			if (caller != null) {
				picture((Activity) caller[0], intent);
			}
			return true;
		}
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
					while (stack.size() > i) {
						stack.remove(stack.size() - 1).pause().stop().destroy();
					}
				}
			}
		}
		launch(intent);
		if (caller != null) {
			callers.put(top(), caller);
		}
		return true;
	}

	/**
	 * 相机、相册：为结果打开的拍照或选图意图拿到一张小图，RESULT_OK。拍照写到 EXTRA_OUTPUT；
	 * 选图（或没给 EXTRA_OUTPUT 的拍照）把图片文件的地址作 data；要 return-data 的也把图放在 "data" 里。
	 */
	private void picture(Activity a, Intent request) throws Exception {
		String action = request.getAction();
		if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && !Intent.ACTION_GET_CONTENT.equals(action) && !Intent.ACTION_PICK.equals(action)) {
			return;
		}
		Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3388cc);
		if (camera != null) {
			try (java.io.FileInputStream in = new java.io.FileInputStream(camera)) {
				bmp = android.graphics.BitmapFactory.decodeStream(in);
			}
		}
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = out != null ? new File(out.getPath())
				: new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IMG_" + System.nanoTime() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		Intent data = new Intent();
		if (out == null) {
			data.setData(Uri.fromFile(file));
		}
		if (request.getBooleanExtra("return-data", false) || (out == null && MediaStore.ACTION_IMAGE_CAPTURE.equals(action))) {
			data.putExtra("data", bmp);
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}

	/** 通讯录：ContactsContract 的联系人表（_id、display_name）和电话表（contact_id、data1，按 contact_id=N 选） */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any path other than the phones table, including a single contact's URI, is answered
			// with all four contacts.
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (String[] p : CONTACTS) {
				if (!phones) {
					c.addRow(new Object[] { p[0], p[1] });
				} else if (!p[2].isEmpty() && (selection == null || selection.replace(" ", "").equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + p[0]))) {
					c.addRow(new Object[] { p[0], p[2] });
				}
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 关掉的界面出栈，下面的界面回到前台并收到结果 */
	private boolean finishes() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				if (!c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
				Object[] caller = callers.remove(c.get());
				if (caller != null) {
					shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				any = true;
			}
		}
		return any;
	}

	/** 当前所有窗口的根视图，最上面的在最后；只留最上面的界面和它上面的对话框、弹出框 */
	@SuppressWarnings("unchecked")
	public List<View> windows() throws Exception {
		Class<?> g = Class.forName("android.view.WindowManagerGlobal");
		Object wm = g.getMethod("getInstance").invoke(null);
		Field f = g.getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> all = new ArrayList<>((List<View>) f.get(wm));
		View decor = top() == null ? null : top().getWindow().getDecorView();
		int i = all.indexOf(decor);
		List<View> shown = new ArrayList<>();
		for (View v : all.subList(Math.max(i, 0), all.size())) {
			if (v.isShown()) {
				shown.add(v);
			}
		}
		return shown;
	}

	/** 按 id 名找看得见的第 n 个视图，最上面的窗口先找 */
	public View find(String id, int n) throws Exception {
		List<View> found = new ArrayList<>();
		List<View> roots = windows();
		boolean number = id.matches("\\d+");
		// 先找应用的 id，找不到再找系统的（如对话框的 button1）
		for (String pkg : new String[] { RuntimeEnvironment.getApplication().getPackageName(), "android" }) {
			// 代码里直接给的数字 id（如商品选项按钮）就按数字找
			int res = number ? Integer.parseInt(id) : RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", pkg);
			for (int i = roots.size() - 1; i >= 0 && found.size() <= n && (number || res != 0); i--) {
				collect(roots.get(i), res, found);
			}
		}
		if (found.size() <= n) {
			throw new IllegalArgumentException("看不到 " + id);
		}
		return found.get(n);
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** 像手指点一样：点到的视图自己不接点击，就交给接点击的上层；灰掉的（不可用的）点了没反应 */
	public void tap(String id, int n) throws Exception {
		View v = find(id, n);
		boolean enabled = v.isEnabled();
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (enabled && v.isEnabled()) {
			v.performClick();
		}
		settle();
	}

	public void tap(String id) throws Exception {
		tap(id, 0);
	}

	public void type(String id, String text) throws Exception {
		((TextView) find(id, 0)).setText(text);
		settle();
	}

	/** 点列表的第 n 行（含列表头） */
	public void pick(String id, int n) throws Exception {
		View v = find(id, 0);
		while (!(v instanceof AdapterView)) {
			// 下拉刷新列表等包着真正的列表
			v = ((ViewGroup) v).getChildAt(0);
		}
		AdapterView<?> list = (AdapterView<?>) v;
		list.setSelection(n);
		layout(list.getRootView());
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		if (row == null) {
			row = list.getAdapter().getView(n, null, list);
		}
		if (!((android.widget.ListAdapter) list.getAdapter()).isEnabled(n) && row instanceof ViewGroup) {
			// 列表头尾（如“查看更多”）：点它里面接点击的视图
			for (View c : row.getTouchables()) {
				c.performClick();
			}
		} else if (list instanceof ListView || list.getOnItemClickListener() != null) {
			list.performItemClick(row, n, list.getAdapter().getItemId(n));
		} else {
			list.setSelection(n);
		}
		settle();
	}

	/** 手指在屏幕上从 (x1,y1) 滑到 (x2,y2)；同一点就是轻点 */
	public void swipe(float x1, float y1, float x2, float y2) throws Exception {
		List<View> roots = windows();
		View root = roots.get(roots.size() - 1);
		if (root == top().getWindow().getDecorView()) {
			layout(root);
		}
		long t = android.os.SystemClock.uptimeMillis();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
		settle();
	}

	/** 返回键：先给最上面的对话框，再给当前标签页里的界面，它不要才给主界面 */
	public void back() throws Exception {
		List<View> roots = windows();
		View topWindow = roots.isEmpty() ? null : roots.get(roots.size() - 1);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		if (topWindow != null && topWindow != top().getWindow().getDecorView()) {
			topWindow.dispatchKeyEvent(down);
			topWindow.dispatchKeyEvent(up);
		} else {
			Activity a = current();
			if (a == top() || !(a.dispatchKeyEvent(down) | a.dispatchKeyEvent(up))) {
				top().dispatchKeyEvent(down);
				top().dispatchKeyEvent(up);
			}
		}
		settle();
	}

	/** 前台界面、看得见的文字和它们的 id 名、最近的提示和打开的对话框 */
	public String show() throws Exception {
		StringBuilder sb = new StringBuilder("== " + (top() == null ? "(应用已关闭)" : top().getClass().getSimpleName()));
		if (current() != top()) {
			sb.append(" / ").append(current().getClass().getSimpleName());
		}
		sb.append('\n');
		List<View> roots = windows();
		if (!roots.isEmpty()) {
			layout(roots.get(0));
		}
		for (View root : roots) {
			if (root != roots.get(0)) {
				sb.append("-- 对话框\n");
			}
			texts(root, sb);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("提示: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (Intent i : outside) {
			sb.append("外部: ").append(i.getAction()).append(' ').append(i.getData() == null ? "" : i.getData()).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v.getId() != View.NO_ID)) {
			String name = v.getId() == View.NO_ID ? "" : v.getId() < 0x01000000 ? String.valueOf(v.getId()) : v.getResources().getResourceEntryName(v.getId());
			sb.append('[').append(name).append("] ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	private static void layout(View root) {
		android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
	}

	/** 碎片换页的退场动画要一帧帧画才放完，这里没人画：截屏时当它已放完 */
	private static void still(View v) {
		if (v instanceof ViewGroup) {
			((ViewGroup) v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				still(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	/** 截屏：界面和它上面的窗口画到一张图上 */
	public void shot(String file) throws Exception {
		android.util.DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		Bitmap bmp = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xff000000);
		for (View root : windows()) {
			still(root);
			if (root == top().getWindow().getDecorView()) {
				layout(root);
			}
			canvas.save();
			canvas.translate((dm.widthPixels - root.getWidth()) / 2f, (dm.heightPixels - root.getHeight()) / 2f);
			root.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
