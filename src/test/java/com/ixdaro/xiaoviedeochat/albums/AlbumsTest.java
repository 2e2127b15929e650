package com.ixdaro.xiaoviedeochat.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vendorserver.Backend;

public class AlbumsTest extends AppTest {

	private static final String GUID = "GUID-ALBUM";

	/** An admin (the first member) of one robot, logged in, on the albums tab. */
	private MainActivity albumsTab(String phone) throws Exception {
		MainActivity main = logInToMain(phone, "secret1");
		waitFor("current robot", () -> AccountInfoManager.getInstance().getCurrentDeviceInfo() != null);
		main.findViewById(R.id.rb_albums).performClick();
		waitFor("album list", () -> rows(list(main)).contains("全部照片"));
		return main;
	}

	private Backend.Account admin() {
		Backend.Account me = server.addUser("13800000001", "secret1", "爸爸");
		server.addDevice(GUID, "111111", "客厅小希");
		server.addMember(GUID, me.customerId);
		return me;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.fragment_albums_listview);
	}

	/** The texts of a list's rows, laid out as the screen shows them. */
	private static List<String> rows(AbsListView list) {
		shadowOf(list).populateItems();
		return shownTexts(list);
	}

	@Test
	public void createAnAlbumAndSeeItListed() throws Exception {
		admin();
		MainActivity main = albumsTab("13800000001");
		main.findViewById(R.id.fragment_albums_add_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("春游");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("new album", () -> rows(list(main)).contains("春游"));
		assertEquals(Arrays.asList("全部照片", "春游", "0张"), rows(list(main)));
		assertEquals(Collections.singletonList("春游"), server.albumNames(GUID));
		assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
	}
}
