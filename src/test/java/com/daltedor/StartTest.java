/*
 * A single test whose steps depend on their order: each back press acts on the state the previous
 * one left, so the first closes the drawer, the second only shows a toast and the third finishes
 * the activity.
 */
package com.daltedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.daltedor.activity.MenuActivity;
import com.daltedor.activity.R;
import com.daltedor.fragment.MenuFragment;
import com.daltedor.residemenu.DragLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start: the launcher opens the main screen, its drawer, and a double back press leaves. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensMainScreenWithDrawerAndDoubleBackLeaves() {
		MenuActivity activity = launch().get();
		assertEquals(MenuActivity.class.getName(), activity.getIntent().getComponent().getClassName());
		DragLayout drawer = activity.findViewById(R.id.dl);
		assertFalse(drawer.isOpened());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.menu_activity) instanceof MenuFragment);
		assertFalse(text(activity, R.id.title).isEmpty());

		activity.findViewById(R.id.index_back).performClick();
		assertTrue(drawer.isOpened());
		ListView menu = activity.findViewById(R.id.menu_listview);
		// The adapter holds five rows but only four texts are checked; row 0 is skipped, so the
		// loop reads rows 1 to 4 through i + 1.
		assertEquals(5, menu.getAdapter().getCount());
		String[] rows = { "我的关注", "我的订单", "优惠券", "设置" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], text(menu.getAdapter().getView(i + 1, null, menu), R.id.menu_text));
		}

		// One ACTION_DOWN event is reused for all three presses and no ACTION_UP is ever sent, so
		// the test expects the activity to react on key down alone.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertFalse(drawer.isOpened());
		activity.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The second press only warns, which is why the activity is not yet finishing here.
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(back);
		assertTrue(activity.isFinishing());
	}
}
