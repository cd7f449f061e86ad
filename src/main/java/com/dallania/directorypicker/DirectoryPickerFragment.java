/*
 * A view-less fragment attached to the Unity activity that launches Storage Access Framework
 * pickers and acts on their results: saving text into a new document, reading a text file,
 * deleting a document or keeping access to a directory tree. Unity code calls Get to find or add
 * the fragment, registers result callbacks through UnityCallSetSaveDataAction and
 * UnityCallSetSelectDataAction, then calls one of the UnityCall launch methods. Each launch passes
 * its own request code, and onActivityResult switches on that code to dispatch. The file name and
 * text for a save are kept in fields between the launch and the result. A launch made before the
 * fragment is attached is stored and replayed from onAttach.
 */
package com.dallania.directorypicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

public class DirectoryPickerFragment extends Fragment {

    private static final String TAG = "DirectoryPickerFragment";
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult and
     * handleCancelOrError; each must differ from the others.
     */
    private static final int CHOOSE_DIR = 4650000;
    private static final int CREATE_FILE = 4650001;
    private static final int SELECT_FILE_SHOW = 4650002;
    private static final int SELECT_FILE_DELETE = 4650003;
    private static final int OPEN_DOCUMENT_TREE = 4650004;

    /**
     * Save outcome sent to Unity: (true, display name of the saved document) or (false, ""). Stays
     * null until UnityCallSetSaveDataAction runs, and every use checks for null first.
     */
    public IAction2Par<Boolean, String> SaveDataAction;
    /**
     * Read outcome sent to Unity: (true, file text) or (false, "").
     */
    public IAction2Par<Boolean, String> SelectDataAction;


    private Activity activity;
    /**
     * Set by the two save launchers and read only when the picker result arrives. A second save
     * launched before that result replaces both values.
     */
    private String fileName;
    private String textData;


    private static final String fragmentTag = TAG;
    /**
     * Holds at most one pending launch. A later launch made before attach replaces the earlier
     * one.
     */
    private IAction<Void> afterAttachAction;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "onAttach: ");
        // A fragment that the system recreates was not made by Create, so it takes its activity here.
        activity = getActivity();
        // Cleared right after running so the stored launch happens only once.
        if(afterAttachAction != null)
        {
            afterAttachAction.Invoke(null);
            afterAttachAction = null;
        }
    }

    /**
     * Reuses the fragment found under fragmentTag in the current activity, otherwise creates one.
     * Because FragmentTransaction.commit runs asynchronously, a fragment returned from Create is
     * not yet added, which is why each launch method checks isAdded and defers itself.
     */
    public static DirectoryPickerFragment Get()
    {
        android.app.FragmentManager fragmentManager = UnityPlayer.currentActivity.getFragmentManager();

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null && fragment instanceof DirectoryPickerFragment) {
            Log.i(TAG, "Get: 1");
            return (DirectoryPickerFragment) fragment;
        }
        Log.i(TAG, "Get: 2");

        return Create(UnityPlayer.currentActivity);
    }

    private static DirectoryPickerFragment Create(Activity activity)
    {
        DirectoryPickerFragment pickerFragment = new DirectoryPickerFragment();
        pickerFragment.activity = activity;
        FragmentManager fragmentManager = activity.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Container id 0 adds the fragment with no view; it exists only for its lifecycle and to
        // receive activity results.
        transaction.add(0, pickerFragment, fragmentTag);
        transaction.commit();
        return pickerFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        
        Log.i(TAG, "onActivityResult: " + requestCode + "," + resultCode);

        // A cancelled picker returns RESULT_CANCELED, often with null data; both cases, and a
        // missing URI below, go to handleCancelOrError.
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            handleCancelOrError(requestCode);
            return;
        }

        Uri uri = resultData.getData();
        if (uri == null) {
            handleCancelOrError(requestCode);
            return;
        }

        // Request codes not listed here are ignored.
        switch (requestCode) {
            case OPEN_DOCUMENT_TREE:
                Log.i(TAG, "OPEN_DOCUMENT_TREE URI: " + uri);
                takePersistableUriPermission(uri);
                Toast.makeText(activity, "Directory access granted: " + uri, Toast.LENGTH_SHORT).show();
                break;
            case CHOOSE_DIR:
                Log.i(TAG, "CHOOSE_DIR URI: " + uri);
                // Uses the fileName and textData stored when the save was launched.
                createFileInDirectory(uri, fileName, textData);
                break;
            case CREATE_FILE:
                Log.i(TAG, "CREATE_FILE URI: " + uri);
                writeTextToUri(uri, textData, true);
                break;
            case SELECT_FILE_SHOW:
                Log.i(TAG, "SELECT_FILE_SHOW URI: " + uri);
                readTextFromUri(uri);
                break;
            case SELECT_FILE_DELETE:
                Log.i(TAG, "SELECT_FILE_DELETE URI: " + uri);
                deleteDocument(uri);
                break;
        }
    }

    /**
     * Only save and read requests report failure to Unity; the delete and directory-tree requests
     * just log.
     */
    private void handleCancelOrError(int requestCode) {
        Log.i(TAG, "Operation cancelled or failed for request: " + requestCode);
        switch (requestCode) {
            case CHOOSE_DIR:
            case CREATE_FILE:
                if (SaveDataAction != null) SaveDataAction.Invoke(false, "");
                break;
            case SELECT_FILE_SHOW:
                if (SelectDataAction != null) SelectDataAction.Invoke(false, "");
                break;
        }
    }

    /**
     * Creates a text/plain document named fileName in the picked directory and writes the stored
     * text into it. Any failure, including a null URI from the provider, reports (false, "")
     * through SaveDataAction.
     */
    private void createFileInDirectory(Uri treeUri, String fileName, String textData) 
    {
        try {
            // A tree URI from ACTION_OPEN_DOCUMENT_TREE names a tree, not a document;
            // createDocument needs the parent's document URI, so the tree's root document id is
            // turned into one here.
            Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(
                    treeUri, 
                    DocumentsContract.getTreeDocumentId(treeUri)
            );
            
            Uri fileUri = DocumentsContract.createDocument(
                    activity.getContentResolver(),
                    parentUri,
                    "text/plain",
                    fileName
            );

            if (fileUri != null) {
                writeTextToUri(fileUri, textData, true);
            } else {
                Log.e(TAG, "createFileInDirectory: Failed to create document");
                if (SaveDataAction != null) SaveDataAction.Invoke(false, "");
            }
        } catch (Exception e) {
            Log.e(TAG, "createFileInDirectory: ", e);
            if (SaveDataAction != null) SaveDataAction.Invoke(false, "");
        }
    }

    /**
     * Writes the text as UTF-8, replacing the target's content ("wt" truncates it). If
     * openOutputStream returns null, no toast appears and no callback fires.
     */
    private void writeTextToUri(Uri uri, String text, boolean isNewFile) 
    {
        java.io.OutputStream outputStream = null;
        try {
            outputStream = activity.getContentResolver().openOutputStream(uri, "wt");
            if (outputStream != null) {
                outputStream.write(text.getBytes(java.nio.charset.Charset.forName("UTF-8")));
                outputStream.flush();
                
                // The name is read back from the created URI, so the toast and callback show the
                // name the provider actually gave the document, which can differ from the one
                // requested.
                String fileName = getFileName(uri);
                Toast.makeText(activity, "Saved: " + fileName, Toast.LENGTH_LONG).show();
                Log.i(TAG, "writeTextToUri success: " + uri);
                
                // Both calls shown pass true, so a successful write is always reported to Unity.
                if (isNewFile && SaveDataAction != null) {
                    SaveDataAction.Invoke(true, fileName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "writeTextToUri: ", e);
            if (isNewFile && SaveDataAction != null) {
                SaveDataAction.Invoke(false, "");
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing stream: ", e);
                }
            }
        }
    }

    /**
     * Reads the whole file, until the stream ends, whatever available() reports.
     */
    private void readTextFromUri(Uri uri) 
    {
        java.io.InputStream inputStream = null;
        try {
            inputStream = activity.getContentResolver().openInputStream(uri);
            // If openInputStream returns null, no callback fires.
            if (inputStream != null) {
                java.io.ByteArrayOutputStream content = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads in 8192-byte chunks; for example, if every read fills the buffer, a
                // 20000-byte file takes reads of 8192, 8192 and 3616 bytes, and the next read
                // returns -1.
                for (int n; (n = inputStream.read(buffer)) != -1; ) {
                    content.write(buffer, 0, n);
                }
                buffer = content.toByteArray();
                int bytesRead = buffer.length;
                
                // An empty file counts as a success with empty text.
                if (bytesRead > 0) {
                    // Decoding after all bytes are gathered keeps a multi-byte UTF-8 character
                    // that spans two chunks intact.
                    String text = new String(buffer, 0, bytesRead, java.nio.charset.Charset.forName("UTF-8"));
                    Log.i(TAG, "readTextFromUri success, length: " + bytesRead);
                    if (SelectDataAction != null) {
                        SelectDataAction.Invoke(true, text);
                    }
                } else {
                    if (SelectDataAction != null) {
                        SelectDataAction.Invoke(true, "");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readTextFromUri: ", e);
            if (SelectDataAction != null) {
                SelectDataAction.Invoke(false, "");
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "Error closing stream: ", e);
                }
            }
        }
    }

    /**
     * Success or failure is shown only by toast and log; nothing is sent to Unity.
     */
    private void deleteDocument(Uri uri) 
    {
        try {
            boolean deleted = DocumentsContract.deleteDocument(activity.getContentResolver(), uri);
            if (deleted) {
                Toast.makeText(activity, "File deleted", Toast.LENGTH_SHORT).show();
                Log.i(TAG, "deleteDocument success: " + uri);
            } else {
                Log.w(TAG, "deleteDocument returned false for: " + uri);
            }
        } catch (Exception e) {
            Log.e(TAG, "deleteDocument: ", e);
        }
    }

    /**
     * Keeps the granted read and write access to the tree across app restarts. A failure is logged
     * and otherwise ignored.
     */
    private void takePersistableUriPermission(Uri uri) 
    {
        try {
            int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            activity.getContentResolver().takePersistableUriPermission(uri, takeFlags);
        } catch (Exception e) {
            Log.w(TAG, "takePersistableUriPermission failed: ", e);
        }
    }
    
    /**
     * For content URIs it asks the provider for the DISPLAY_NAME column. If the URI is not a
     * content URI, the query fails or the column is absent, it falls back to the last path
     * segment, and to "unknown" if even that is null.
     */
    public String getFileName(Uri uri) {
        String result = null;
        if ("content".equals(uri.getScheme())) {
            android.database.Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getFileName: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result != null ? result : "unknown";
    }

    public void UnityCallSelectFileShow(String objName) 
    {
        // startActivityForResult needs an attached fragment, so the call is stored and repeated
        // from onAttach with the same arguments.
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSelectFileShow: not added");
            afterAttachAction = new IAction<Void>() {
                @Override
                public void Invoke(Void v) {
                    UnityCallSelectFileShow(objName);
                }
            };
            return;
        }

        // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams, which
        // readTextFromUri needs.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        setInitialUri(intent);
        startActivityForResult(intent, SELECT_FILE_SHOW);
    }

    public void UnityCallSelectFileDelete(String objName) 
    {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSelectFileDelete: not added");
            afterAttachAction = new IAction<Void>() {
                @Override
                public void Invoke(Void v) {
                    UnityCallSelectFileDelete(objName);
                }
            };
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type can be picked for deletion.
        intent.setType("*/*");
        setInitialUri(intent);
        startActivityForResult(intent, SELECT_FILE_DELETE);
    }

    public void UnityCallSaveFileChooseFloder(String fileName, String textData, String objName) 
    {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallSaveFileChooseFolder: not added");
            afterAttachAction = new IAction<Void>() {
                @Override
                public void Invoke(Void v) {
                    UnityCallSaveFileChooseFloder(fileName, textData, objName);
                }
            };
            return;
        }

        // Stored before the picker opens because onActivityResult reads them when the directory
        // comes back.
        this.fileName = fileName;
        this.textData = textData;

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        setInitialUri(intent);
        
        // The result still arrives under CHOOSE_DIR even though the intent is wrapped in a
        // chooser.
        startActivityForResult(Intent.createChooser(intent, "Choose directory"), CHOOSE_DIR);
    }

    public void UnityCallCreateFile(String fileName, String textData, String objName) 
    {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallCreateFile: not added");
            afterAttachAction = new IAction<Void>() {
                @Override
                public void Invoke(Void v) {
                    UnityCallCreateFile(fileName, textData, objName);
                }
            };
            return;
        }

        this.fileName = fileName;
        this.textData = textData;

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        // EXTRA_TITLE only suggests a name; the text is written into whatever document the user
        // creates, and the reported name is read back from it.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        setInitialUri(intent);
        
        startActivityForResult(intent, CREATE_FILE);
    }

    public void UnityCallOpenDocumentTree(String objName) 
    {
        if (!isAdded()) {
            Log.e(TAG, "UnityCallOpenDocumentTree: not added");
            afterAttachAction = new IAction<Void>() {
                @Override
                public void Invoke(Void v) {
                    UnityCallOpenDocumentTree(objName);
                }
            };
            return;
        }

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        setInitialUri(intent);
        
        // The result grants persistent access only; no file is created and Unity gets no callback.
        startActivityForResult(intent, OPEN_DOCUMENT_TREE);
    }

    /**
     * From Android O (API 26) it sets EXTRA_INITIAL_URI so the picker opens at the Download folder
     * of primary external storage; on older versions the picker opens at its default location.
     */
    private void setInitialUri(Intent intent) 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                intent.putExtra(
                        DocumentsContract.EXTRA_INITIAL_URI,
                        DocumentsContract.buildTreeDocumentUri(
                                "com.android.externalstorage.documents",
                                "primary:Download"
                        )
                );
            } catch (Exception e) {
                Log.w(TAG, "setInitialUri failed: ", e);
            }
        }
    }

    /**
     * Sends each read outcome to objName.methodName in Unity as a JSON string such as
     * {"IsSuccess":true,"data":"file text"}. If building the JSON fails, an empty string is sent
     * instead.
     */
    public void UnityCallSetSelectDataAction(final String objName, final String methodName) 
    {
        SelectDataAction = new IAction2Par<Boolean, String>() {
            @Override
            public void Invoke(Boolean isSuccess, String data) {
                String result = "";
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("IsSuccess", isSuccess);
                    jsonObject.put("data", data);
                    result = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage(objName, methodName, result);
            }
        };
    }

    /**
     * Same message shape as the read callback, where data holds the saved document's display name
     * on success and "" on failure.
     */
    public void UnityCallSetSaveDataAction(final String objName, final String methodName)
    {
        SaveDataAction = new IAction2Par<Boolean, String>() {
            @Override
            public void Invoke(Boolean isSuccess, String data) {
                String result = "";
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject();
                    jsonObject.put("IsSuccess", isSuccess);
                    jsonObject.put("data", data);
                    result = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage(objName, methodName, result);
            }
        };
    }
}
