/*
 * Tests the main screen's grid of locked folders and items, locking from the FAB, and what the
 * viewer does with an item: paging, unlock, delete, move, share and play. The helper locked makes
 * a file as locking leaves it: a reversed-extension name in the image folder, an empty .thmb
 * beside a video, and a database row linking it to an original path under Pictures/Holiday. Each
 * test unlocks through Screens.mainScreen, drives screens by clicks and menu items, and waits on
 * background work with waitFor. It then checks files on disk, the database rows and the
 * application's shared lists.
 */
package com.ralviria.locker;

import static com.ralviria.locker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** The main screen, locking, and what the viewer does with a locked item. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** A photo or video that the app locked earlier from Pictures/Holiday, with its table row. */
    static File locked(String folder, String name, long time) throws Exception {
        // A null folder puts the file at the top level of the locker; otherwise it goes in the
        // named sub folder.
        File dir = folder == null ? Utils.getImageFolder() : new File(Utils.getImageFolder(), folder);
        dir.mkdirs();
        // For example, beach.jpg is stored as beach.gpj, the name the locking test expects.
        File file = new File(dir, Utils.reverseFileExtension(name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is the text "locked " plus the name, so later checks can tell a restored
            // or shared copy by its bytes.
            out.write(("locked " + name).getBytes());
        }
        // The time sets the order: the grid lists folders first, then items newest first.
        file.setLastModified(time);
        if (name.endsWith(".mp4")) {
            // Only a video gets a preview file, named after the locked file with the thmb
            // extension, such as clip.thmb.
            new File(Utils.changeFileExtension(file.getPath(), "thmb")).createNewFile();
        }
        String original = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/" + name).getPath();
        // The row links the original place to the locked file, so unlocking has a path to put it
        // back to.
        new DBManager(app()).addMapping(original, file.getPath());
        return file;
    }

    static Activity viewer(Activity main, int position) {
        GridView grid = main.findViewById(R.id.icons_grid);
        grid.performItemClick(null, position, 0);
        return next(main);
    }

    static String subtitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    @Test
    public void mainScreenShowsFoldersThenItemsAndOpensThem() throws Exception {
        // One sub folder, Trips, holding one item, plus two items at the top level.
        locked("Trips", "pier.jpg", 1_000_000L);
        locked(null, "beach.jpg", 2_000_000L);
        locked(null, "clip.mp4", 3_000_000L);
        Activity main = mainScreen();
        GridView grid = main.findViewById(R.id.icons_grid);
        Adapter adapter = grid.getAdapter();
        // The grid holds the folder and both top-level items, so 3 entries.
        assertEquals(3, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every view type must be below getViewTypeCount, as the adapter contract requires for
            // reusing views.
            assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
        }
        View folder = adapter.getView(0, null, grid);
        assertEquals("Trips", text(folder, R.id.folder_name));
        assertEquals("(1)", text(folder, R.id.image_count));

        // Clicking the folder opens it in the same grid, which then holds only Trips' one item.
        grid.performItemClick(null, 0, 0);
        assertEquals(1, adapter.getCount());
        Intent opened = viewer(main, 0).getIntent();
        assertEquals("Trips", opened.getStringExtra("folder"));
        assertEquals(0, opened.getIntExtra("position", -1));
        // Back inside a folder returns to the top level instead of closing the screen.
        main.onBackPressed();
        assertEquals(3, adapter.getCount());
        assertFalse(main.isFinishing());

        // Trace: position 0 is Trips, 1 is the clip (the newest) and 2 is the beach photo. The
        // viewer therefore gets folder "" and position 1 among the top-level items.
        opened = viewer(main, 2).getIntent();
        assertEquals("", opened.getStringExtra("folder"));
        assertEquals(1, opened.getIntExtra("position", -1));
    }

    @Test
    public void lockingMovesThePickedFilesIntoTheLockerAndShowsThem() throws Exception {
        File photo = media("Pictures/Holiday", "beach.jpg", 1_000_000L);
        File video = media("Pictures/Holiday", "clip.mp4", 2_000_000L);
        // Gives the video a frame at time 1, so a real thumbnail can be made; the .thmb length
        // check below depends on it.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity main = mainScreen();
        click(main, R.id.fab);
        // The FAB starts the album list for a result; the test answers it directly with the two
        // paths instead of going through that screen.
        Intent albums = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AlbumListActivity.class.getName(), albums.getComponent().getClassName());
        Intent result = new Intent().putExtra("files", new String[] {photo.getPath(), video.getPath()});
        shadowOf(main).receiveResult(albums, Activity.RESULT_OK, result);
        GridView grid = main.findViewById(R.id.icons_grid);
        // Locking runs in the background, so the grid is checked once both items show.
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // Locking reverses the extension: .jpg becomes .gpj and .mp4 becomes .4pm.
        File lockedPhoto = new File(Utils.getImageFolder(), "beach.gpj");
        File lockedVideo = new File(Utils.getImageFolder(), "clip.4pm");
        assertTrue(lockedPhoto.exists() && lockedVideo.exists());
        assertTrue(new File(Utils.getImageFolder(), "clip.thmb").length() > 0);
        assertFalse(photo.exists() || video.exists());
        // loadMappings(false) is keyed by locked path, with the original path as the value, as the
        // two lookups show.
        HashMap<String, String> rows = new DBManager(main).loadMappings(false);
        assertEquals(photo.getPath(), rows.get(lockedPhoto.getPath()));
        assertEquals(video.getPath(), rows.get(lockedVideo.getPath()));
        // The album list cached in the application is dropped after locking.
        assertNull(((MyApplication) main.getApplication()).mPhotoAlbumsList);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerPagesThroughTheItemsAndHidesTheEmptyBanner() throws Exception {
        File photo = locked(null, "beach.jpg", 1_000_000L);
        // Replaces the text with a real 40x30 JPEG, so the viewer can decode the photo and show
        // it.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Writing changed the modification time; setting it back keeps the photo older than the
        // clip.
        photo.setLastModified(1_000_000L);
        locked(null, "clip.mp4", 2_000_000L);
        // Position 0 is the clip, the newer of the two items.
        Activity viewer = viewer(mainScreen(), 0);
        assertEquals("1/2", subtitle(viewer));
        HackyViewPager pager = viewer.findViewById(R.id.view_pager);
        // The pager's children need not be in page order, so whichever of the first two is a
        // PhotoView is used.
        PhotoView page = (PhotoView) (pager.getChildAt(0) instanceof PhotoView ? pager.getChildAt(0) : pager.getChildAt(1));
        waitFor(() -> page.getDrawable() != null);
        // The video's page carries the play indicator.
        assertNotNull(pager.findViewById(R.id.image_indicator));
        pager.setCurrentItem(1);
        idle();
        assertEquals("2/2", subtitle(viewer));
        assertEquals(View.GONE, viewer.findViewById(R.id.ad_holder).getVisibility());
    }

    @Test
    public void unlockPutsTheFileBackAtItsOriginalPath() throws Exception {
        // The clip is older, so it sits at position 1, after the beach photo.
        File locked = locked(null, "clip.mp4", 1_000_000L);
        locked(null, "beach.jpg", 2_000_000L);
        Activity main = mainScreen();
        Activity viewer = viewer(main, 1);
        click(viewer, R.id.fab);
        assertEquals(viewer.getString(R.string.confirm_unlock), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        File original = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/clip.mp4");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast ends with the path the file was put back to.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(original.getPath()));
        // The restored file holds the locked file's bytes, so it was moved back rather than made
        // anew.
        assertEquals("locked clip.mp4", new String(java.nio.file.Files.readAllBytes(original.toPath())));
        assertFalse(locked.exists() || new File(Utils.changeFileExtension(locked.getPath(), "thmb")).exists());
        assertFalse(new DBManager(main).loadMappings(false).containsKey(locked.getPath()));
        // Only the beach photo is left in the viewer.
        assertEquals("1/1", subtitle(viewer));

        // Neither the original place nor Pictures takes a copy: the item stays locked.
        File beach = new File(Utils.getImageFolder(), "beach.gpj");
        // Folders now sit at both possible target paths, so the file can be written to neither.
        new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday/beach.jpg").mkdirs();
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg").mkdirs();
        click(viewer, R.id.fab);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(viewer::isFinishing);
        // The photo stays in the locker, and its row stays in the database.
        assertTrue(beach.exists());
        assertTrue(new DBManager(main).loadMappings(false).containsKey(beach.getPath()));
    }

    @Test
    public void deleteRemovesTheFileItsPreviewAndItsRow() throws Exception {
        File locked = locked(null, "clip.mp4", 1_000_000L);
        Activity main = mainScreen();
        Activity viewer = viewer(main, 0);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        // Delete is chosen before and after a rotation; the confirm message is checked on the
        // recreated viewer.
        viewer = rotate(viewer);
        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        assertEquals(viewer.getString(R.string.confirm_delete), dialogMessage());
        // The task's worker is done with the item before the pager lays out its pages again.
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are collected instead of run, so the test decides when the deletion's
        // worker runs.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // join waits at most one second for the worker.
        Thread worker = new Thread(tasks.get(0));
        worker.start();
        worker.join(1000);
        View pager = viewer.findViewById(R.id.view_pager);
        // Measuring at an exact 480x800 makes the pager lay out its pages again before the
        // deletion's result reaches the main thread.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        waitFor(viewer::isFinishing);
        assertFalse(locked.exists() || new File(Utils.changeFileExtension(locked.getPath(), "thmb")).exists());
        assertTrue(new DBManager(main).loadMappings(false).isEmpty());
        // The application's item map is empty once the only item is deleted.
        assertTrue(((MyApplication) main.getApplication()).mImageMap.isEmpty());
        // The recreated main screen loads again and finds nothing to show.
        main.recreate();
        assertEquals(0, ((GridView) main.findViewById(R.id.icons_grid)).getAdapter().getCount());
    }

    @Test
    public void newFolderThenMoveAnItemIntoItAndBackToTheTop() throws Exception {
        File locked = locked(null, "beach.jpg", 1_000_000L);
        Activity main = mainScreen();
        shadowOf(main).clickMenuItem(R.id.action_new_folder);
        // The first attempt has an empty name and is refused with a toast.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.folder_name_empty), ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.action_new_folder);
        ((android.widget.EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Trips");
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        GridView grid = main.findViewById(R.id.icons_grid);
        // The new folder is listed first.
        assertEquals("Trips", text(grid.getAdapter().getView(0, null, grid), R.id.folder_name));

        // Position 1 is the photo, since the folder is at 0.
        Activity viewer = viewer(main, 1);
        shadowOf(viewer).clickMenuItem(R.id.action_move);
        // Item 0 is Trips, the only folder there is to move into.
        shadowOf(dialog()).clickOnItem(0);
        waitFor(viewer::isFinishing);
        File moved = new File(Utils.getImageFolder(), "Trips/beach.gpj");
        assertTrue(moved.exists() && !locked.exists());
        assertTrue(new DBManager(main).loadMappings(false).containsKey(moved.getPath()));

        // Resumes the main screen, as on coming back from the viewer, before its grid is used
        // again.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        grid.performItemClick(null, 0, 0);
        viewer = viewer(main, 0);
        shadowOf(viewer).clickMenuItem(R.id.action_move);
        // Inside a folder, the first choice is ".", which stands for the top level.
        assertEquals(".", shadowOf(dialog()).getItems()[0].toString());
        shadowOf(dialog()).clickOnItem(0);
        waitFor(viewer::isFinishing);
        assertTrue(locked.exists() && !moved.exists());
        assertTrue(new DBManager(main).loadMappings(false).containsKey(locked.getPath()));
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws Exception {
        locked(null, "beach.jpg", 1_000_000L);
        Activity viewer = viewer(mainScreen(), 0);
        shadowOf(viewer).clickMenuItem(R.id.action_share);
        Intent[] sent = new Intent[1];
        // The copy is made in the background, so the test waits for the started activity.
        waitFor(() -> (sent[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        Uri uri = sent[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared copy keeps the original name, beach.jpg, not the locked name, under the
        // provider's share path.
        assertEquals("content://com.ralviria.locker/share/beach.jpg", uri.toString());
        // The copy in files/share holds the locked file's bytes.
        assertEquals("locked beach.jpg", new String(java.nio.file.Files.readAllBytes(
                new File(viewer.getFilesDir(), "share/beach.jpg").toPath())));
    }

    @Test
    public void playOpensAVideoCopyThroughTheFileProvider() throws Exception {
        locked(null, "clip.mp4", 1_000_000L);
        Activity viewer = viewer(mainScreen(), 0);
        // Clicking the play indicator on a video's page opens the video.
        viewer.findViewById(R.id.image_indicator).performClick();
        Intent[] played = new Intent[1];
        waitFor(() -> (played[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, played[0].getAction());
        assertTrue(played[0].getType().startsWith("video/"));
        // The video copy lands in the same share folder, named clip.mp4 again.
        assertEquals("content://com.ralviria.locker/share/clip.mp4", played[0].getData().toString());
    }
}
