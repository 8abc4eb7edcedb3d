package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import standin.GameHost;

/** Job 7: asking for the storage permissions, and the user's answer reaching native. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private AppActivity activity;

    @Before
    public void setUp() {
        GameHost.prepare();
        activity = GameHost.launch().get();
    }

    @Test
    public void theSystemRequestIsAnsweredAndTheAnswerReachesNative() {
        assertEquals("showandroidpermissionpopup", AppActivity.askForWriteImgPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

        GameHost.answerPermissionScreen(activity, true);
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1100, request.requestCode);
        assertArrayEquals(new String[]{READ}, request.requestedPermissions);
        GameHost.answerPermissionScreen(activity, true);

        assertEquals(list("permissiongranted", "permissiongranted"), fbResponses());
    }

    @Test
    public void heldPermissionsAndRationalesAnswerAtOnce() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        assertEquals("showcustompermissionpopup", AppActivity.askForWriteImgPermission());
        assertEquals("showcustompermissionpopup", AppActivity.askForReadImgPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).grantPermissions(WRITE, READ);
        assertEquals("permissiongranted", AppActivity.askForWriteImgPermission());
        assertEquals("permissiongranted", AppActivity.askForReadImgPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedAnswers() {
        AppActivity.askForWriteImgPermission();
        GameHost.answerPermissionScreen(activity, false);
        assertEquals(list("showcustompermissionpopup"), fbResponses());

        // Write granted, but the read permission now wants its rationale shown.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        AppActivity.askForWriteImgPermission();
        GameHost.answerPermissionScreen(activity, true);
        assertEquals(list("showcustompermissionpopup", "showcustompermissionpopup"), fbResponses());

        // The read request answers at once on API 23 and up; refusing it then sends nothing.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        assertEquals("permissiongranted", AppActivity.askForReadImgPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1100, request.requestCode);
        GameHost.answerPermissionScreen(activity, false);
        assertEquals(2, fbResponses().size());
    }

    private static List<String> fbResponses() {
        List<String> responses = new ArrayList<>();
        for (String[] call : GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler")) {
            responses.add(call[0]);
        }
        return responses;
    }

    private static List<String> list(String... values) {
        return java.util.Arrays.asList(values);
    }
}
