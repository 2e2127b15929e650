/*
 * Robolectric tests of the robot's photo albums, each seeding the test backend `server`, driving
 * the real screens and checking both the UI and what the backend then holds. Most tests begin with
 * `admin()` and `albumsTab()`, which create the device and its first member, log in and wait for
 * the album list. `openAlbum()` taps a row, then builds the `PhotoListActivity` itself from the
 * intent the main screen started, because Robolectric starts no activity on its own. It returns
 * the controller so a test can later stop that screen or hand it a new intent. Every test picture
 * is 37 pixels wide, and `loaded()` treats that width as proof that a real picture, not a
 * placeholder, was drawn.
 */
package com.ixdaro.xiaoviedeochat.albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.AppTest;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.MainActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoDisplayActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoDisplayGalleryActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoListActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoLocalGalleryActivity;
import com.ixdaro.xiaoviedeochat.activity.PhotoUploadActivity;
import com.ixdaro.xiaoviedeochat.activity.SelectLocalAlbumActivity;
import com.ixdaro.xiaoviedeochat.domain.AlbumInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import vendorserver.Backend;

public class AlbumsTest extends AppTest {

	/**
	 * Device id used by every test here; `admin()` registers it and each backend query reads it
	 * back.
	 */
	private static final String GUID = "GUID-ALBUM";

	/** The first member of the robot, so its admin. */
	private void admin() {
		server.addDevice(GUID, "111111", "客厅小希");
		// The user's phone number is what `albumsTab()` logs in with. Its password must be
		// "secret1", since that is the only password `albumsTab()` sends.
		server.addMember(GUID, server.addUser("13800000001", "secret1", "爸爸").customerId);
	}

	/** Logs in and opens the albums tab of the current robot. */
	private MainActivity albumsTab(String phone) throws Exception {
		MainActivity main = logInToMain(phone, "secret1");
		// The album list belongs to the current robot, so the tab is opened only once one is
		// selected.
		waitForCurrentRobot();
		main.findViewById(R.id.rb_albums).performClick();
		// The "全部照片" row is the list's first row, child 0, ahead of the albums. Its presence shows
		// the list has loaded.
		waitFor("album list", () -> rows(albums(main)).contains("全部照片"));
		return main;
	}

	private static ListView albums(MainActivity main) {
		return (ListView) main.findViewById(R.id.fragment_albums_listview);
	}

	/** Opens an album from the albums tab, keeping the screen's controller to hand it later intents. */
	private ActivityController<PhotoListActivity> openAlbum(MainActivity main, String name) throws Exception {
		// Albums arrive asynchronously, so the method polls until the named row exists before it
		// scans the adapter.
		waitFor(name, () -> rows(albums(main)).contains(name));
		ListView albums = albums(main);
		// Every adapter item, row 0 included, is cast to `AlbumInfo`. Each row whose name matches
		// is tapped, because the loop does not stop at the first match.
		for (int i = 0; i < albums.getAdapter().getCount(); i++) {
			if (name.equals(((AlbumInfo) albums.getAdapter().getItem(i)).getAlbumName())) {
				tapRow(albums, i);
			}
		}
		Intent intent = nextStarted();
		assertEquals(PhotoListActivity.class.getName(), intent.getComponent().getClassName());
		// `setup()` carries the screen through create, start and resume, so its views and first
		// load are ready when the caller gets it.
		return Robolectric.buildActivity(PhotoListActivity.class, intent).setup();
	}

	private static ListView photoList(PhotoListActivity screen) {
		return (ListView) screen.findViewById(R.id.activity_photolist_photoview);
	}

	/** A PNG of a size that no placeholder has. */
	private static byte[] png(int rgb) {
		return png(37, 23, rgb);
	}

	private static boolean loaded(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 37;
	}

	private static String today() {
		// Uses the default time zone, as the photo list's date rows do for photos posted during
		// the test.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void createAnAlbumAndSeeItListed() throws Exception {
		admin();
		MainActivity main = albumsTab("13800000001");
		main.findViewById(R.id.fragment_albums_add_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The name field is still empty at this press; as the member test shows, that leaves the
		// dialog open, so the same dialog then takes the name.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(500);
		((EditText) shadowOf(dialog).getView()).setText("春游");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("new album", () -> rows(albums(main)).contains("春游"));
		assertFalse(dialog.isShowing());
		// `rows` flattens every visible text in order: the all-photos row, then the new album's
		// name and its count of zero.
		assertEquals(Arrays.asList("全部照片", "春游", "0张"), rows(albums(main)));
		assertEquals(Collections.singletonList("春游"), server.albumNames(GUID));
		assertEquals("相册创建成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadTwoPicturesAndSeeThemUnderTodaysDate() throws Exception {
		admin();
		server.addAlbum(GUID, "春游");
		onThePhone("DCIM/a.png", png(0xCC3333));
		onThePhone("DCIM/b.png", png(0x3333CC));
		MainActivity main = albumsTab("13800000001");
		PhotoListActivity list = openAlbum(main, "春游").get();
		assertEquals("春游", ((TextView) list.findViewById(R.id.activity_photolist_title)).getText().toString());
		// A new album has no posts, so the screen reports that it has no data.
		waitForToast("暂无数据");

		list.findViewById(R.id.activity_photolist_uploadbtn).performClick();
		SelectLocalAlbumActivity pick = waitForScreen(SelectLocalAlbumActivity.class);
		GridView grid = (GridView) pick.findViewById(R.id.activity_select_localbum_gridview);
		// Only the two pictures placed on the phone above are found.
		waitFor("local pictures", () -> grid.getAdapter().getCount() == 2);
		tapRow(grid, 0);
		tapRow(grid, 1);
		TextView ok = (TextView) pick.findViewById(R.id.activity_select_localbum_ok_btn);
		// The confirm button's label counts the ticked pictures.
		assertEquals("确定(2)", ok.getText().toString());
		ok.performClick();

		PhotoUploadActivity upload = waitForScreen(PhotoUploadActivity.class);
		GridView preview = (GridView) upload.findViewById(R.id.activity_photo_upload_preview_gridview);
		// The preview holds one more cell than the two chosen pictures.
		assertEquals(3, preview.getAdapter().getCount());
		tapRow(preview, 1);
		PhotoLocalGalleryActivity gallery = waitForScreen(PhotoLocalGalleryActivity.class);
		TextView galleryTitle = (TextView) gallery.findViewById(R.id.activity_photo_locall_gallery_title_text);
		// Cell 1 opens the local gallery at its second picture, so the title reads position 2 of
		// 2.
		waitFor("preview title", () -> "2/2".equals(galleryTitle.getText().toString()));
		// Finishing the gallery returns the test to the upload screen, where the caption is typed.
		gallery.finish();

		((EditText) upload.findViewById(R.id.activity_photo_upload_edit)).setText("公园");
		upload.findViewById(R.id.activity_photo_upload_sendbtn).performClick();
		// The upload screen finishes itself once sending is done. The test waits for that before
		// it reads the backend.
		waitFor("upload", upload::isFinishing);
		List<Backend.Photo> photos = server.photos(GUID);
		assertEquals(2, photos.size());
		assertNotNull(server.file(photos.get(0).url));
		waitFor("album count", () -> rows(albums(main)).contains("2张"));
		// Robolectric does not lay out list rows, so children are created by hand. Child 1 is then
		// the album's row.
		shadowOf(albums(main)).populateItems();
		waitFor("album cover", () -> loaded((ImageView) albums(main).getChildAt(1).findViewById(R.id.list_item_album_cover_image)));

		// Closes the first album screen, so the album is reopened and reloaded from the backend.
		list.onBack(null);
		PhotoListActivity again = openAlbum(main, "春游").get();
		waitFor("today", () -> rows(photoList(again)).contains(today()));
		ImageView cover = (ImageView) photoList(again).findViewById(R.id.list_item_photolist_cover_image);
		waitFor("cover image", () -> loaded(cover));
		// The first seven characters of the date, year and month, are the label once the list is
		// grouped by month.
		String month = today().substring(0, 7);
		// The date label toggles the grouping. The first tap switches to months and the second
		// switches back to days.
		photoList(again).findViewById(R.id.list_item_photolist_date_text).performClick();
		waitFor("by month", () -> rows(photoList(again)).contains(month));
		photoList(again).findViewById(R.id.list_item_photolist_date_text).performClick();
		waitFor("by day", () -> rows(photoList(again)).contains(today()));
		((View) cover.getParent()).performClick();
		waitFor("the day's posts", () -> rows(photoList(again)).contains("公园"));
		GridView day = (GridView) photoList(again).findViewById(R.id.list_item_photolist_photogrid);
		assertEquals(2, day.getAdapter().getCount());
		shadowOf(day).populateItems();
		// Child 1 is the second uploaded photo; waiting for it shows the whole grid loads, not
		// just its first cell.
		waitFor("photos", () -> loaded((ImageView) day.getChildAt(1).findViewById(R.id.grid_item_photodisplay_image)));
	}

	/** Opens the album, then the day's posts (139), then the gallery at a photo of the first post. */
	private PhotoDisplayGalleryActivity openPhoto(ActivityController<PhotoListActivity> album, int photo) throws Exception {
		ListView list = photoList(album.get());
		waitFor("today", () -> rows(list).contains(today()));
		// The list shows the day's row only after loading, so the wait above must come first.
		list.findViewById(R.id.list_item_photolist_cover_layout).performClick();
		waitFor("the day's posts", () -> rows(list).contains("公园"));
		GridView day = (GridView) list.findViewById(R.id.list_item_photolist_photogrid);
		tapRow(day, photo);
		PhotoDisplayGalleryActivity gallery = waitForScreen(PhotoDisplayGalleryActivity.class);
		// Stops the album screen as the system would once the gallery covers it. A later
		// `newIntent` then follows a real stop.
		album.pause().stop();
		return gallery;
	}

	private static String title(PhotoDisplayGalleryActivity gallery) {
		return ((TextView) gallery.findViewById(R.id.activity_photo_display_gallery_title_text)).getText().toString();
	}

	@Test
	public void openAPhotoAndDeleteIt() throws Exception {
		admin();
		int albumId = server.addAlbum(GUID, "春游");
		// `storeFile` returns the URL under which the backend serves the picture; a post refers to
		// photos by these URLs.
		String first = server.storeFile("a.png", png(0xCC3333)), second = server.storeFile("b.png", png(0x3333CC));
		server.addPost(GUID, albumId, "公园", first, second);
		MainActivity main = albumsTab("13800000001");
		// Photo 1 of the post is the second of two, hence the title "2/2".
		PhotoDisplayGalleryActivity gallery = openPhoto(openAlbum(main, "春游"), 1);
		waitFor("title", () -> "2/2".equals(title(gallery)));
		waitFor("photo", () -> loaded((ImageView) gallery.findViewById(R.id.pager_item_photodisplay_content_image)));
		gallery.findViewById(R.id.activity_photo_display_gallery_deletebtn).performClick();
		waitFor("deleted", () -> server.photos(GUID).size() == 1);
		assertEquals(first, server.photos(GUID).get(0).url);
		// One photo remains, so the gallery stays open and renumbers to "1/1".
		waitFor("title", () -> "1/1".equals(title(gallery)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.isFinishing());
	}

	@Test
	public void deletingTheLastPhotoOfADateClosesTheGalleryAndReloadsTheList() throws Exception {
		admin();
		int albumId = server.addAlbum(GUID, "春游");
		// A single post with one photo, so deleting it empties the day.
		server.addPost(GUID, albumId, "公园", server.storeFile("a.png", png(0xCC3333)));
		MainActivity main = albumsTab("13800000001");
		ActivityController<PhotoListActivity> album = openAlbum(main, "春游");
		PhotoDisplayGalleryActivity gallery = openPhoto(album, 0);
		waitFor("title", () -> "1/1".equals(title(gallery)));
		gallery.findViewById(R.id.activity_photo_display_gallery_deletebtn).performClick();
		waitFor("gallery closed", gallery::isFinishing);
		assertTrue(server.photos(GUID).isEmpty());
		// The gallery's last start is the album screen, reached after deleting the day's only
		// photo.
		Intent back = nextStarted();
		assertEquals(PhotoListActivity.class.getName(), back.getComponent().getClassName());
		// the album's screen below takes the intent (its onNewIntent), as it has no AlbumInfo for a new one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
		// Delivers the intent to the stopped album screen and brings it back to the front, as the
		// system does for a single-task screen.
		album.newIntent(back).start().resume();
		// The reloaded album is empty again.
		waitForToast("暂无数据");
	}

	@Test
	public void deleteTheCheckedAlbums() throws Exception {
		admin();
		server.addAlbum(GUID, "春游");
		server.addAlbum(GUID, "生日");
		server.addAlbum(GUID, "毕业");
		MainActivity main = albumsTab("13800000001");
		waitFor("albums", () -> rows(albums(main)).contains("毕业"));
		View delete = main.findViewById(R.id.fragment_albums_delete_compile);
		// The delete control is hidden until edit mode is turned on.
		assertFalse(delete.isShown());
		main.findViewById(R.id.fragment_albums_add_compile).performClick();
		assertTrue(delete.isShown());
		ListView albums = albums(main);
		// Children 1 to 3 are the albums in the order they were added, behind the all-photos row
		// at child 0.
		shadowOf(albums).populateItems();
		((CheckBox) albums.getChildAt(1).findViewById(R.id.list_item_album_compile_checkbox)).performClick();
		((CheckBox) albums.getChildAt(3).findViewById(R.id.list_item_album_compile_checkbox)).performClick();
		CheckBox unticked = (CheckBox) albums.getChildAt(2).findViewById(R.id.list_item_album_compile_checkbox);
		unticked.performClick();
		// Ticking and unticking child 2 checks that a second click removes the album from the
		// selection.
		unticked.performClick();
		delete.performClick();
		// Children 1 and 3 held "春游" and "毕业"; both must vanish while "生日" stays.
		waitFor("deleted", () -> !rows(albums(main)).contains("毕业") && !rows(albums(main)).contains("春游"));
		assertEquals(Collections.singletonList("生日"), server.albumNames(GUID));
		assertTrue(rows(albums(main)).contains("生日"));
		shadowOf(albums).populateItems();
		// After the reload, the row now at child 1 is shown unticked.
		assertFalse(((CheckBox) albums.getChildAt(1).findViewById(R.id.list_item_album_compile_checkbox)).isChecked());
	}

	@Test
	public void aMemberCannotUploadAndAnAlbumNeedsAName() throws Exception {
		admin();
		server.addAlbum(GUID, "春游");
		// A second user joins after the admin, so this member is not the admin.
		Backend.Account member = server.addUser("13800000002", "secret1", "妈妈");
		server.addMember(GUID, member.customerId);
		MainActivity main = albumsTab("13800000002");
		main.findViewById(R.id.fragment_albums_add_btn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(500);
		// An empty name is refused with a toast, and the dialog stays open.
		assertEquals("相册名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(500);
		assertFalse(dialog.isShowing());
		// The backend still has only the seeded album.
		assertEquals(Collections.singletonList("春游"), server.albumNames(GUID));

		PhotoListActivity album = openAlbum(main, "春游").get();
		// For this non-admin member the album screen hides its upload button.
		assertFalse(album.findViewById(R.id.activity_photolist_uploadbtn).isShown());
	}

	@Test
	public void thePhotoScreenOpensByItsIntent() throws Exception {
		File file = onThePhone("a.png", png(0xCC3333));
		String url = server.storeFile("b.png", png(0x3333CC));
		// One intent gives the backend URL. The other gives the local file's path with `isLoack`
		// set; the loop runs the same checks on both.
		for (Intent intent : Arrays.asList(new Intent().putExtra("url", url),
				new Intent().putExtra("url", file.getPath()).putExtra("isLoack", true))) {
			PhotoDisplayActivity screen = start(intent.setClass(app, PhotoDisplayActivity.class));
			waitFor("photo", () -> loaded((ImageView) screen.findViewById(R.id.activity_photo_display_image)));
			screen.findViewById(R.id.activity_photo_display_deletebtn).performClick();
			assertTrue(screen.isFinishing());
			// Pressing delete finishes the screen with `result` set true in its result intent.
			assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("result", false));
		}
	}
}
