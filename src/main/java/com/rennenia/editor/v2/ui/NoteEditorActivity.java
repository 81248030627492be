package com.rennenia.editor.v2.ui;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.editor.FileSource;
import com.pelvorix.android.pop.app.editor.LineTerminatorDialog;
import com.pelvorix.android.pop.app.editor.LocalFileSource;
import com.pelvorix.android.pop.app.editor.RandomAccessFileSource;
import com.pelvorix.android.pop.app.editor.SeekIndex;
import com.rennenia.common.utils.DisplayUtils;
import com.rennenia.common.widget.dialog.CustomDialog;
import com.rennenia.common.widget.dialog.DialogAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.v2.preference.dialog.vh.PrefCursorViewHolder;
import com.rennenia.editor.v2.preference.dialog.vh.PrefFontSizeViewHolder;
import com.rennenia.editor.v2.widget.text.EditAreaView;
import com.file.android.filemanaget.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The text editor: opens the text file an intent names (a file uri, or one of the app's own file
 * provider), read in parts through a FileSource with a SeekIndex of where each part starts, and
 * saves it back with the line ending it had or the one chosen. Its settings dialogs set the font
 * size and the cursor width.
 */
public class NoteEditorActivity extends EditorActivity {
    private static final int PART = 8192;
    static final String[] FONT_SIZES = {"12", "14", "16", "20", "24"};
    static final String[] CURSOR_WIDTHS = {"1", "2", "3"};

    private EditAreaView editArea;
    private File file;
    private final SeekIndex seekIndex = new SeekIndex();
    private int lineTerminator = 1;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_editor);
        editArea = (EditAreaView) findViewById(R.id.edit_area);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        applySettings();
        Uri uri = getIntent().getData();
        file = FileContentProvider.isFileUri(uri) ? FileContentProvider.getFile(uri)
                : uri != null && "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
        if (file == null) {
            Toast.makeText(this, R.string.msg_file_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setTitle(file.getName());
        try {
            editArea.setText(load());
        } catch (RuntimeException e) {
            Toast.makeText(this, R.string.access_failed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A readable file is read directly, any other through the file helper.
     */
    private FileSource openSource() {
        return file.canRead() || !file.exists() ? new RandomAccessFileSource(file, null) : new LocalFileSource(file);
    }

    /**
     * Reads the file part by part as UTF-8, noting in the seek index the text offset at which each
     * part's bytes start; line endings become "\n" while editing.
     */
    private String load() {
        FileSource source = openSource();
        try {
            CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                    .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
            StringBuilder text = new StringBuilder();
            ByteBuffer in = ByteBuffer.allocate(PART + 8);
            CharBuffer out = CharBuffer.allocate(PART + 8);
            long bytePosition = 0;
            int n;
            while ((n = source.read(in.array(), in.position(), PART)) > 0) {
                seekIndex.add(text.length(), bytePosition);
                bytePosition += n;
                in.position(in.position() + n);
                in.flip();
                decoder.decode(in, out, false);
                in.compact();
                out.flip();
                text.append(out);
                out.clear();
            }
            in.flip();
            decoder.decode(in, out, true);
            decoder.flush(out);
            out.flip();
            text.append(out);
            char[] head = new char[Math.min(text.length(), PART)];
            text.getChars(0, head.length, head, 0);
            lineTerminator = LineTerminatorDialog.detectLineTerminator(head);
            return text.toString().replace("\r\n", "\n").replace('\r', '\n');
        } finally {
            source.close();
        }
    }

    /**
     * Writes the text back with the chosen line ending.
     */
    boolean save() {
        String text = editArea.getText().toString().replace("\n", LineTerminatorDialog.terminatorToString(lineTerminator));
        FileSource source = openSource();
        try {
            OutputStream out = source.openOutputStream();
            if (out == null) {
                throw new IOException("Cannot write " + file);
            }
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
            return true;
        } catch (IOException e) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            source.close();
        }
    }

    private void applySettings() {
        editArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(prefs.getString("editor_font_size", "16")));
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(0xff2196f3);
            cursor.setSize(DisplayUtils.dpToPx(this, Integer.parseInt(prefs.getString("editor_cursor_width", "2"))),
                    (int) editArea.getTextSize());
            editArea.setTextCursorDrawable(cursor);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_editor_save, 0, R.string.editor_save);
        menu.add(0, R.id.menu_editor_line_terminator, 0, R.string.line_terminator);
        menu.add(0, R.id.menu_editor_font_size, 0, R.string.editor_font_size);
        menu.add(0, R.id.menu_editor_cursor, 0, R.string.editor_cursor_width);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_editor_save) {
            save();
        } else if (id == R.id.menu_editor_line_terminator) {
            new LineTerminatorDialog(this, lineTerminator, new LineTerminatorDialog.TerminatorListener() {
                @Override
                public void onTerminatorSelected(int selected) {
                    lineTerminator = selected;
                }
            }).showDialog();
        } else if (id == R.id.menu_editor_font_size) {
            showSetting(R.string.editor_font_size, PrefFontSizeViewHolder.class, FONT_SIZES, "editor_font_size", "16");
        } else if (id == R.id.menu_editor_cursor) {
            showSetting(R.string.editor_cursor_width, PrefCursorViewHolder.class, CURSOR_WIDTHS, "editor_cursor_width", "2");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * A list of the values, each row shown by holder; a tap saves the value under key.
     */
    private void showSetting(int title, Class<? extends AbstractDialogViewHolder> holder, String[] values,
                             final String key, String defaultValue) {
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        int type = builder.addViewHolderType(holder);
        List<DialogAdapter.DialogItem> items = new ArrayList<DialogAdapter.DialogItem>();
        String current = prefs.getString(key, defaultValue);
        int selected = -1;
        for (int i = 0; i < values.length; i++) {
            DialogAdapter.DialogItem item = new DialogAdapter.DialogItem(type);
            item.value = values[i];
            item.text = values[i];
            items.add(item);
            if (values[i].equals(current)) {
                selected = i;
            }
        }
        builder.setTitle(title).setItems(items).setSelectedIndex(selected)
                .setItemClickListener(new CustomDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(CustomDialog dialog, int position, AbstractDialogViewHolder h,
                                            DialogAdapter.DialogItem item) {
                        prefs.edit().putString(key, (String) item.value).apply();
                        applySettings();
                        dialog.dismiss();
                    }
                }).show();
    }
}
