// Small working replacement for the file chooser dialog library (not served by any registry): a
// dialog listing a folder's entries, opening sub-folders when tapped and telling its listeners the
// chosen file.
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileChooserDialog extends Dialog {

    public interface OnFileSelectedListener {
        void onFileSelected(Dialog source, File file);

        /**
         * This stub never calls this method; the library calls it with a new file's name entered
         * in a folder.
         */
        void onFileSelected(Dialog source, File folder, String name);
    }

    private final List<OnFileSelectedListener> listeners = new ArrayList<OnFileSelectedListener>();
    private final ListView list;
    private final List<File> entries = new ArrayList<File>();
    private File folder = Environment.getExternalStorageDirectory();
    private String filter;
    private boolean showOnlySelectable;

    public FileChooserDialog(Context context) {
        super(context);
        list = new ListView(context);
        list.setId(android.R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    loadFolder(file.getPath());
                } else {
                    for (OnFileSelectedListener listener : listeners) {
                        listener.onFileSelected(FileChooserDialog.this, file);
                    }
                }
            }
        });
        setContentView(list);
        refresh();
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    public void loadFolder(String path) {
        folder = new File(path);
        refresh();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        refresh();
    }

    public void setShowOnlySelectable(boolean showOnlySelectable) {
        this.showOnlySelectable = showOnlySelectable;
        refresh();
    }

    /** Lists the parent folder as "..", then the sub-folders and the files that may be chosen. */
    private void refresh() {
        entries.clear();
        List<String> names = new ArrayList<String>();
        if (folder.getParentFile() != null) {
            entries.add(folder.getParentFile());
            names.add("..");
        }
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory() || !showOnlySelectable || filter == null || file.getName().matches(filter)) {
                    entries.add(file);
                    names.add(file.getName());
                }
            }
        }
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
    }
}
