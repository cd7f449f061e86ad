/*
 * Drives DirectoryPickerFragment through each picker action as the game would. setUp registers the
 * test documents provider, launches a Unity activity, and points the select and save callbacks at
 * AgentHub.OnSelect and AgentHub.OnSave. Each test asks for an action, answers the started system
 * picker with a result, then checks the last message sent to Unity and the files on disk. The main
 * looper must be idled once before the first answer, since the first request starts nothing until
 * then; later requests in the same test start at once.
 */
package com.dallania.directorypicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerFragmentTest {
    private ActivityController<UnityPlayerActivity> controller;
    private Activity activity;
    private FolderDocumentsProvider docs;
    private DirectoryPickerFragment picker;

    @Before
    public void setUp() {
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        // Registers the provider under AUTHORITY, so the document URIs built below resolve to its
        // files.
        docs = Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info).get();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        picker = DirectoryPickerFragment.Get();
        // The object and method names set here open every callback string, as in
        // AgentHub.OnSelect({...}).
        picker.UnityCallSetSelectDataAction("AgentHub", "OnSelect");
        picker.UnityCallSetSaveDataAction("AgentHub", "OnSave");
    }

    /** Answers the picker that the fragment started, as the user would. */
    private Intent answer(int resultCode, Uri uri) {
        // Consumes the request, so each answer needs its own started picker; with none started
        // this fails on null.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A null URI gives no data intent at all, as a dismissed picker returns.
        shadowOf(activity).receiveResult(request, resultCode, uri == null ? null : new Intent().setData(uri));
        return request;
    }

    private static Uri doc(String id) {
        return DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, id);
    }

    private static String unity() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Only the latest Unity message is returned, or null if none was logged yet.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void eachPickerResultReachesTheGame() throws Exception {
        Files.write(docs.file("note.txt").toPath(), "saved game".getBytes());
        picker.UnityCallSelectFileShow("AgentHub");
        // Nothing is started yet: the request waits for the main looper.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        ShadowLooper.idleMainLooper();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(Activity.RESULT_OK, doc("note.txt")).getAction());
        assertEquals("AgentHub.OnSelect({\"IsSuccess\":true,\"data\":\"saved game\"})", unity());

        picker.UnityCallCreateFile("new.txt", "abc", "AgentHub");
        // Robolectric shows no system picker, so the test creates the document the user would have
        // created before answering with it.
        docs.createDocument("root", "text/plain", "new.txt");
        answer(Activity.RESULT_OK, doc("new.txt"));
        // The data is the document's display name, which the provider reports as its id.
        assertEquals("AgentHub.OnSave({\"IsSuccess\":true,\"data\":\"new.txt\"})", unity());
        assertEquals("abc", new String(Files.readAllBytes(docs.file("new.txt").toPath())));

        Uri tree = DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, "root");
        picker.UnityCallSaveFileChooseFloder("new.txt", "second", "AgentHub");
        answer(Activity.RESULT_OK, tree);
        // Saving into a folder creates new.txt again; that name is taken, so the provider names it
        // 1-new.txt, and that is what the game receives.
        assertEquals("AgentHub.OnSave({\"IsSuccess\":true,\"data\":\"1-new.txt\"})", unity());
        assertEquals("second", new String(Files.readAllBytes(docs.file("1-new.txt").toPath())));

        picker.UnityCallSelectFileDelete("AgentHub");
        answer(Activity.RESULT_OK, doc("note.txt"));
        assertFalse(docs.file("note.txt").exists());

        picker.UnityCallOpenDocumentTree("AgentHub");
        answer(Activity.RESULT_OK, tree);
        // Choosing a tree leaves a persisted permission for it.
        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
    }

    @Test
    public void wholeFilesAreReadAndOverwritten() throws Exception {
        ShadowLooper.idleMainLooper();
        // A pipe-backed document: its stream reports nothing available before the first read.
        shadowOf(activity.getContentResolver()).registerInputStream(doc("pipe.txt"),
                new FilterInputStream(new ByteArrayInputStream("from a pipe".getBytes())) {
                    @Override
                    public int available() {
                        return 0;
                    }
                });
        picker.UnityCallSelectFileShow("AgentHub");
        answer(Activity.RESULT_OK, doc("pipe.txt"));
        // All of the content arrives although available() reports 0.
        assertEquals("AgentHub.OnSelect({\"IsSuccess\":true,\"data\":\"from a pipe\"})", unity());

        Files.write(docs.file("old.txt").toPath(), "a longer old text".getBytes());
        picker.UnityCallCreateFile("old.txt", "new", "AgentHub");
        answer(Activity.RESULT_OK, doc("old.txt"));
        // The old text was longer, so getting exactly "new" shows no tail of it is left.
        assertEquals("new", new String(Files.readAllBytes(docs.file("old.txt").toPath())));
    }

    @Test
    public void aRecreatedPickerHandlesTheResult() throws Exception {
        Files.write(docs.file("gone.txt").toPath(), "x".getBytes());
        ShadowLooper.idleMainLooper();
        picker.UnityCallSelectFileDelete("AgentHub");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The request was taken before recreating; the result then goes to the new activity, and
        // the deletion still happens.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(doc("gone.txt")));
        assertFalse(docs.file("gone.txt").exists());
    }

    @Test
    public void cancelledPickersReportFailure() {
        ShadowLooper.idleMainLooper();
        picker.UnityCallSelectFileShow("AgentHub");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("AgentHub.OnSelect({\"IsSuccess\":false,\"data\":\"\"})", unity());
        picker.UnityCallCreateFile("a.txt", "abc", "AgentHub");
        // OK without any data counts as failure too.
        answer(Activity.RESULT_OK, null);
        assertEquals("AgentHub.OnSave({\"IsSuccess\":false,\"data\":\"\"})", unity());
    }
}
