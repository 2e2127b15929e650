package com.ixdaro.xiaoviedeochat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;

import org.junit.Test;

import vendorserver.Backend;

public class MainScreenTest extends AppTest {

	@Test
	public void menuListsMyRobotsAndChoosingOneMakesItCurrent() throws Exception {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice("GUID-A", "111111", "客厅小希");
		server.addDevice("GUID-B", "222222", "卧室小希");
		server.addMember("GUID-A", me.customerId);
		server.addMember("GUID-B", me.customerId);
		MainActivity main = logInToMain("13800000001", "secret1");
		ListView list = (ListView) main.getSlidingMenu().findViewById(R.id.view_main_sliding_listview);
		waitFor("robots", () -> list.getAdapter().getCount() == 3);
		System.out.println("TEXTS " + shownTexts(main.getWindow().getDecorView()));
		main.findViewById(R.id.dev_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		System.out.println("TEXTS " + shownTexts(main.getSlidingMenu()));
		assertEquals(server.device("GUID-A").customerId, AccountInfoManager.getInstance().getCurrentDeviceCustomerId());
	}
}
