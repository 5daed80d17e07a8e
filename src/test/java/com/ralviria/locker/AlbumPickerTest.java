/*
 * Tests the first steps of locking. The album list groups gallery files by folder. An album opens
 * the picker, and the files chosen there come back through both screens as a "files" extra. The
 * test makes four gallery files with set times and drives the screens through the Screens helpers.
 * It checks album counts, titles, the selected/total subtitle, dialogs and the result intents.
 */
package com.ralviria.locker;

import static com.ralviria.locker.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The album and picker steps of locking, from the main screen's FAB. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

    @Test
    public void albumsOfPhotosAndVideosLeadToAPickerThatReturnsTheChosenFiles() throws Exception {
        // The times are file modification times; in Holiday, newest first, the order is clip
        // (3,000,000), sea (2,000,000), then beach (1,000,000).
        File beach = media("Pictures/Holiday", "beach.jpg", 1_000_000L);
        File clip = media("Pictures/Holiday", "clip.mp4", 3_000_000L);
        File sea = media("Pictures/Holiday", "sea.png", 2_000_000L);
        File cat = media("DCIM/Camera", "cat.jpg", 4_000_000L);
        Activity main = mainScreen();
        click(main, R.id.fab);
        Activity albums = next(main);
        GridView albumGrid = albums.findViewById(R.id.icons_grid);
        // Albums load in the background, so the grid is checked only once both folders' albums are
        // there.
        waitFor(() -> albumGrid.getAdapter() != null && albumGrid.getAdapter().getCount() == 2);
        View camera = albumGrid.getAdapter().getView(0, null, albumGrid);
        View holiday = albumGrid.getAdapter().getView(1, null, albumGrid);
        assertEquals("Camera", text(camera, R.id.folder_name));
        // Counts show in parentheses: DCIM/Camera holds one file and Pictures/Holiday holds three.
        assertEquals("(1)", text(camera, R.id.image_count));
        assertEquals("Holiday", text(holiday, R.id.folder_name));
        assertEquals("(3)", text(holiday, R.id.image_count));
        // The newest item, a video, is the cover: it shows the video outline.
        assertEquals(clip.getAbsolutePath(), ((MyApplication) albums.getApplication()).mPhotoAlbumsList.get(1).data);
        assertEquals(View.VISIBLE, holiday.findViewById(R.id.outline).getVisibility());

        albumGrid.performItemClick(holiday, 1, 0);
        Activity picker = next(albums);
        click(picker, R.id.fab);
        // The picker is recreated as by a rotation; the title and subtitle checked next come from
        // the recreated activity.
        picker = rotate(picker);
        Toolbar toolbar = picker.findViewById(R.id.toolbar);
        GridView grid = picker.findViewById(R.id.icons_grid);
        assertEquals("Holiday", picker.getTitle().toString());
        // The subtitle reads selected/total.
        assertEquals("0/3", toolbar.getSubtitle().toString());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.outline).getVisibility());

        // With nothing selected, the FAB asks the user to pick something instead of locking.
        click(picker, R.id.fab);
        assertEquals(picker.getString(R.string.select_image_message), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        shadowOf(picker).clickMenuItem(R.id.action_select_all);
        assertEquals("3/3", toolbar.getSubtitle().toString());
        shadowOf(picker).clickMenuItem(R.id.action_deselect);
        assertEquals("0/3", toolbar.getSubtitle().toString());
        // Trace: position 0 and then 2 are selected; position 1 is selected and then cleared by
        // the second click, so 2 of 3 remain.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 1, 0);
        grid.performItemClick(null, 1, 0);
        assertEquals("2/3", toolbar.getSubtitle().toString());
        // Position 2 shows "2", matching its place in the selection: it was picked second.
        assertEquals("2", text(grid.getAdapter().getView(2, null, grid), R.id.sel_count));

        click(picker, R.id.fab);
        // The confirmation puts the number of selected items, 2, into the string.
        assertEquals(String.format(picker.getString(R.string.confirm_lock), 2), dialogMessage());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker.isFinishing());
        List<String> files = Arrays.asList(shadowOf(picker).getResultIntent().getStringArrayExtra("files"));
        // Position 0 is the clip and position 2 is the beach photo, so the returned order follows
        // the order of picking.
        assertEquals(Arrays.asList(clip.getAbsolutePath(), beach.getAbsolutePath()), files);
        // The album screen gets the picker's result, passes the same files on as its own result
        // and finishes.
        returnResult(albums, picker);
        assertTrue(albums.isFinishing());
        assertArrayEquals(files.toArray(), shadowOf(albums).getResultIntent().getStringArrayExtra("files"));
        // Files that were not picked stay where they were.
        assertTrue(sea.exists() && cat.exists());
    }
}
