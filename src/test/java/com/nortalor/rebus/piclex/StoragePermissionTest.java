/*
 * Robolectric tests of AppActivity's static storage-permission asks, checking the string each ask
 * returns, the system request it starts and what native receives through
 * MyFacebookHandler.sendResponseToFbHandler. Each test launches a new activity through GameHost,
 * whose answerPermissionScreen grants or refuses the requested permissions and, on a grant that
 * touches storage, grants read and write together. The fbResponses helper reads the recorded
 * native calls oldest first, so comparing lists checks both the answers and their order.
 */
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

    /**
     * prepare must run before launch: it resets the static singletons and native call record that
     * an earlier test in the same process left behind.
     */
    @Before
    public void setUp() {
        GameHost.prepare();
        activity = GameHost.launch().get();
    }

    @Test
    public void theSystemRequestIsAnsweredAndTheAnswerReachesNative() {
        // With nothing held and no rationale flagged, the write ask starts a system request for
        // WRITE alone under code 1101.
        assertEquals("showandroidpermissionpopup", AppActivity.askForWriteImgPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);

        // The device grants read together with write, so the read check passes without a screen.
        GameHost.answerPermissionScreen(activity, true);
        // The last request is still the 1101 one and no further screen was started, because the
        // grant for WRITE also granted READ; native then hears a single permissiongranted.
        assertEquals(1101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(list("permissiongranted"), fbResponses());
    }

    @Test
    public void heldPermissionsAndRationalesAnswerAtOnce() {
        // With a rationale flagged for both permissions, each ask returns
        // showcustompermissionpopup at once and starts no system request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        assertEquals("showcustompermissionpopup", AppActivity.askForWriteImgPermission());
        assertEquals("showcustompermissionpopup", AppActivity.askForReadImgPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Once both are held, each ask answers permissiongranted directly, again without a system
        // request.
        shadowOf(activity).grantPermissions(WRITE, READ);
        assertEquals("permissiongranted", AppActivity.askForWriteImgPermission());
        assertEquals("permissiongranted", AppActivity.askForReadImgPermission());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedAnswersAndAReadRequestOnItsOwn() {
        AppActivity.askForWriteImgPermission();
        GameHost.answerPermissionScreen(activity, false);
        // A refused write request is reported to native as showcustompermissionpopup.
        assertEquals(list("showcustompermissionpopup"), fbResponses());

        // The read request waits for the user; only the user's grant reaches native.
        assertEquals("showandroidpermissionpopup", AppActivity.askForReadImgPermission());
        // A read ask on its own uses code 1100, not the write ask's 1101.
        assertEquals(1100, shadowOf(activity).getLastRequestedPermission().requestCode);
        GameHost.answerPermissionScreen(activity, false);
        // The refused read added nothing, unlike the refused write, so the count stays at one.
        assertEquals(1, fbResponses().size());
        AppActivity.askForReadImgPermission();
        GameHost.answerPermissionScreen(activity, true);
        assertEquals(list("showcustompermissionpopup", "permissiongranted"), fbResponses());
    }

    /**
     * Keeps only the first argument of each recorded call, so the list holds the response strings
     * in the order native received them.
     */
    private static List<String> fbResponses() {
        List<String> responses = new ArrayList<>();
        for (String[] call : GameHost.nativeCalls("MyFacebookHandler.sendResponseToFbHandler")) {
            responses.add(call[0]);
        }
        return responses;
    }

    /**
     * List.equals compares element by element across List implementations, so this fixed-size list
     * can be compared with the ArrayList from fbResponses.
     */
    private static List<String> list(String... values) {
        return java.util.Arrays.asList(values);
    }
}
