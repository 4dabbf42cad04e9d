/*
 * Shows a dialog that lets the user browse directories and pick one, reporting the choice to a
 * listener. Builder stores the start path and title as fragment arguments. onCreate resolves the
 * start directory, falling back to external storage. onViewCreated wires the buttons and lists it.
 * getFileList is the single path for every navigation: tapping a row descends into it, Up moves to
 * the parent, and both refresh the list, the path label and the Up button's state. currentDir is
 * the shared state that Select hands to the listener, which is resolved in onAttach from the
 * target fragment or else the activity.
 */
package to.qc.forgot.select_file;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileSelectDialog extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Bundle keys written by Builder and read back in onCreate and onCreateDialog.
     */
    private static final String ARG_FILE_PATH = "file_path";
    private static final String ARG_TITLE = "title";

    private TextView currentDirView;
    private OnFileSelectDialogListener listener;
    private Button btnUpView;
    /**
     * Last directory that listed successfully; stays null until a listing succeeds.
     */
    private File currentDir;
    private AbsListView listView;
    private FileAdapter adapter;
    /**
     * Kept only so setCurrentDir can label the storage root specially.
     */
    private File sdDirFile;
    private File startFile;

    /**
     * The target fragment takes precedence over the activity, so a dialog shown from a fragment
     * reports there even when the host activity also implements the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof OnFileSelectDialogListener) {
            listener = (OnFileSelectDialogListener) targetFragment;
        } else if (activity instanceof OnFileSelectDialogListener) {
            listener = (OnFileSelectDialogListener) activity;
        } else {
            throw new IllegalArgumentException("Activity "
                                               + activity.getClass().getSimpleName()
                                               + " must implements "
                                               + OnFileSelectDialogListener.class.getName()
                                               + " or set target fragment that implements "
                                               + OnFileSelectDialogListener.class.getName());
        }

    }

    /**
     * Clearing the listener makes btnSelect and btnCancel skip their callbacks once the dialog is
     * detached.
     */
    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Arguments are required, so the dialog must come from Builder.getDialogFragment. A null,
     * empty or nonexistent path, for example "/no/such/dir", falls back to the external storage
     * root.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            throw new IllegalStateException("Use "
                                            + Builder.class.getName()
                                            + " to create dialog.");
        } 
        sdDirFile = Environment.getExternalStorageDirectory();
        
        String path = getArguments().getString(ARG_FILE_PATH);
        if (TextUtils.isEmpty(path)) {
            startFile = Environment.getExternalStorageDirectory();
        } else {
            startFile = new File(path);
            if (!startFile.exists()) {
                startFile = Environment.getExternalStorageDirectory();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_fileitem, container, false);
    }

    /**
     * listView is assigned before getFileList runs, because updateAdapter sets the adapter on it.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (AbsListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(view.findViewById(android.R.id.empty));
        currentDirView = (TextView) view.findViewById(R.id.current_dir);
        btnUpView = (Button) view.findViewById(R.id.btn_up);
        btnUpView.setOnClickListener(this);
        View btn = view.findViewById(R.id.btn_select);
        btn.setOnClickListener(this);
        btn = view.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(this);
        getFileList(startFile);
    }

    /**
     * An empty or absent title removes the dialog's title area rather than showing a blank one.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        CharSequence title = getArguments().getCharSequence(ARG_TITLE);
        if (TextUtils.isEmpty(title)) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        return dialog;
    }

    /**
     * Rows only ever hold directories, so a tap always tries to descend into the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = adapter.getItem(position);
        getFileList(file);
    }

    /**
     * Lists only subdirectories. If listFiles returns null, because the path is unreadable or is
     * not a directory, the list is emptied but currentDir and its label keep their previous value.
     */
    private void getFileList(File directory) {
        File[] array = directory.listFiles();
        List<File> files;
        if (array != null) {
            setCurrentDir(directory);
            files = new ArrayList<>(array.length);
            for (File file : array) {
                if (file.isDirectory()) {
                    files.add(file);
                }
            }
        } else {
            files = new ArrayList<>(0);
        }

        updateAdapter(files);
        // This uses currentDir rather than directory, so after a failed listing the Up state still
        // reflects the last good directory.
        checkHasParent(currentDir);
    }

    /**
     * A fresh adapter is built on each navigation instead of mutating the old one.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void updateAdapter(List<File> newData) {
        adapter = new FileAdapter(getActivity(), newData);
        listView.setAdapter(adapter);
    }

    /**
     * The storage root is shown as "/SdCard"; any other directory shows only its last name, e.g.
     * ".../Books" becomes "/Books".
     */
    private void setCurrentDir(File directory) {
        currentDir = directory;
        String dir;
        if (directory.equals(sdDirFile)) {
            dir = "SdCard";
        } else {
            dir = directory.getName();
        }
        currentDirView.setText(File.separator + dir);
    }

    /**
     * Only valid after onViewCreated, since listView is null before then.
     */
    public void setEmptyText(CharSequence sequence) {
        View view = listView.getEmptyView();
        if (view instanceof TextView) {
            ((TextView) view).setText(sequence);
        }
    }

    /**
     * Any clicked view other than the three buttons is treated as a wiring error and throws.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select) {
            btnSelect();

        } else if (id == R.id.btn_cancel) {
            btnCancel();

        } else if (id == R.id.btn_up) {
            btnUpDir();

        } else {
            String text;
            // Views without an id get no name suffix, since there is no resource name to look up.
            if (id == View.NO_ID) {
                text = "";
            } else {
                text = " with id '" + v.getResources().getResourceEntryName(id) + "'";
            }
            throw new IllegalArgumentException("No case for view " + text);
        }
    }

    /**
     * The dialog dismisses even when there is no listener or no directory to report.
     */
    private void btnSelect() {
        if (listener != null && currentDir != null) {
            listener.onSelectFileSelectDialog(this, currentDir);
        }
        dismiss();
    }

    private void btnCancel() {
        if (listener != null) {
            listener.onCancelFileSelectDialog(this);
        }
        dismiss();
    }

    /**
     * Up is disabled while currentDir is null or has no parent, which keeps the getParentFile call
     * here from seeing a null currentDir.
     */
    private void btnUpDir() {
        File parent = currentDir.getParentFile();
        if (parent != null) {
            getFileList(parent);
        }
    }

    /**
     * A root such as "/" has no parent, so Up is disabled there.
     */
    private void checkHasParent(File newDir) {
        if (newDir == null) {
            btnUpView.setEnabled(false);
        } else {
            File parent = newDir.getParentFile();
            btnUpView.setEnabled(parent != null);
        }
    }

    public interface OnFileSelectDialogListener {
        void onSelectFileSelectDialog(DialogFragment dialog, File select);

        void onCancelFileSelectDialog(DialogFragment dialog);
    }

    /**
     * Arguments are attached only in getDialogFragment; a dialog obtained only through
     * setTargetFragment has none and fails in onCreate, so getDialogFragment must also be called.
     */
    public static class Builder {
        private final FileSelectDialog f = new FileSelectDialog();
        private final Bundle args = new Bundle();

        /**
         * @param file Directory, all subdirectory and parent are available.
         */
        public Builder setInitFilePath(String file) {
            args.putString(ARG_FILE_PATH, file);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public FileSelectDialog getDialogFragment() {
            f.setArguments(args);
            return f;
        }

        /**
         * Returns the same instance as getDialogFragment, so the two calls can be chained in
         * either order.
         */
        public FileSelectDialog setTargetFragment(Fragment fragment, int requestCode) {
            f.setTargetFragment(fragment, requestCode);
            return f;
        }
    }

    /**
     * Rows use the platform simple_list_item_1 layout, whose text1 view holds the text.
     */
    class FileAdapter extends ArrayAdapter<File> {

        private final int folderPadding;

        public FileAdapter(Context context, List<File> objects) {
            super(context, android.R.layout.simple_list_item_1, android.R.id.text1, objects);
            folderPadding = getResources().getDimensionPixelSize(R.dimen.folder_padding);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public View getView(int position, View convertView, ViewGroup parent) {
            // Replaces the default text with the file name only, and adds a folder icon to
            // directories.
            TextView view = (TextView) super.getView(position, convertView, parent);
            File file = getItem(position);
            view.setText(file.getName());
            view.setCompoundDrawablePadding(folderPadding);
            if (file.isDirectory()) {
                // On API 17 and up the icon goes on the start side, which follows right-to-left
                // layouts; older versions place it on the left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    view.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
                } else {
                    view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder, 0, 0, 0);
                }
            }
            return view;
        }

        /**
         * On API 11 and up this uses addAll in one call; older versions add each file in a loop.
         */
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void addFiles(File[] newFiles) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addAll(newFiles);
            } else {
                for (File newFile : ListUtils.nullSafe(newFiles)) {
                    add(newFile);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void addFiles(Collection<File> newFiles) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                addAll(newFiles);
            } else {
                for (File newFile : ListUtils.nullSafe(newFiles)) {
                    add(newFile);
                }
            }
        }
    }

}
