/*
 * Robolectric tests that open a text file from the main window's list in the editor, change it
 * through the edit area and the editor's menu, and read the file back from storage. makeFiles
 * writes a two-line file with CRLF endings before each test. openInEditor then turns the main
 * window's tap into a started editor activity. menu drives the editor's options items the way a
 * tap would.
 */
package com.pelvorix.android.pop;

import static com.pelvorix.android.pop.TasksFileOpsTest.open;
import static com.pelvorix.android.pop.TasksFileOpsTest.read;
import static com.pelvorix.android.pop.TasksFileOpsTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.file.android.filemanaget.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.rennenia.editor.v2.ui.NoteEditorActivity;
import com.rennenia.editor.v2.widget.text.EditAreaView;
import com.zenberix.runtime.PermissionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/** The text editor, opened on a text file the main window lists. */
@RunWith(RobolectricTestRunner.class)
public class UiEditorTest {
    private File root;

    /**
     * Runs before each test so every test opens the same file. The CRLF endings are what the save
     * test checks are kept.
     */
    @Before
    public void makeFiles() throws IOException {
        // Set before any activity is built in openInEditor.
        PermissionState.getInstance().setState(-1);
        root = Environment.getExternalStorageDirectory();
        new File(root, "notes").mkdirs();
        write(new File(root, "notes/todo.txt"), "milk\r\nbread\r\n");
    }

    /** Taps the file in the main window and starts the editor as the system would for the intent. */
    private NoteEditorActivity openInEditor() {
        FileExplorerActivity main = open(new File(root, "notes"));
        StartPath.tap(main, "todo.txt");
        // Under Robolectric a started activity is only recorded, not launched, so the intent the
        // tap produced is read back here.
        Intent view = shadowOf(main).getNextStartedActivity();
        ResolveInfo editor = null;
        // Several activities may answer the intent, so the loop keeps the one whose class is
        // NoteEditorActivity. If none matches, editor stays null and the next line throws a
        // NullPointerException.
        for (ResolveInfo info : main.getPackageManager().queryIntentActivities(view, 0)) {
            if (NoteEditorActivity.class.getName().equals(info.activityInfo.name)) {
                editor = info;
            }
        }
        // Pinning the class name makes the intent explicit, as if the system had resolved it to
        // the editor.
        view.setClassName(editor.activityInfo.packageName, editor.activityInfo.name);
        return Robolectric.buildActivity(NoteEditorActivity.class, view).setup().get();
    }

    /**
     * Selects the item as a tap would, then calls StartPath.idle before returning, so the caller
     * asserts only after that step.
     */
    private static void menu(NoteEditorActivity editor, int id) {
        editor.onOptionsItemSelected(new RoboMenuItem(id));
        StartPath.idle();
    }

    @Test
    public void editedTextIsSavedWithTheFilesLineEnding() throws IOException {
        NoteEditorActivity editor = openInEditor();
        EditAreaView area = editor.findViewById(R.id.edit_area);
        // The area shows LF endings only: the file's "milk\r\nbread\r\n" is loaded as
        // "milk\nbread\n".
        assertEquals("milk\nbread\n", area.getText().toString());
        area.getText().append("eggs\n");
        menu(editor, R.id.menu_editor_save);
        // Every saved line gets CRLF back, the appended one included, because the file's own
        // ending is kept.
        assertEquals("milk\r\nbread\r\neggs\r\n", read(new File(root, "notes/todo.txt")));

        // Unix line endings chosen in the line ending dialog.
        menu(editor, R.id.menu_editor_line_terminator);
        android.app.Dialog choice = ShadowDialog.getLatestDialog();
        android.widget.ListView list = TasksFileOpsTest.find(choice.getWindow().getDecorView(),
                android.widget.ListView.class, l -> true);
        android.widget.TextView unix = TasksFileOpsTest.find(list, android.widget.TextView.class,
                t -> "Unix (LF)".contentEquals(t.getText()));
        // The row index comes from the found view, so the click does not depend on the order of
        // the choices.
        int row = list.getPositionForView(unix);
        list.performItemClick(unix, row, row);
        TasksFileOpsTest.click(choice, editor.getString(R.string.confirm_ok));
        menu(editor, R.id.menu_editor_save);
        assertEquals("milk\nbread\neggs\n", read(new File(root, "notes/todo.txt")));
    }

    @Test
    public void fontSizeChosenInItsDialogApplies() {
        NoteEditorActivity editor = openInEditor();
        menu(editor, R.id.menu_editor_font_size);
        RecyclerView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.contentRecyclerView);
        // The dialog's RecyclerView has no view holders until it is measured and laid out. A 1000
        // by 2000 layout makes the holder for position 4 exist.
        sizes.measure(0, 0);
        sizes.layout(0, 0, 1000, 2000);
        sizes.findViewHolderForAdapterPosition(4).itemView.performClick();
        EditAreaView area = editor.findViewById(R.id.edit_area);
        // Choice 4 is expected to be 24 sp. Multiplying by scaledDensity gives pixels, so a
        // scaledDensity of 2 expects 48 px, give or take 0.5.
        assertEquals(24 * editor.getResources().getDisplayMetrics().scaledDensity, area.getTextSize(), 0.5f);
    }
}
