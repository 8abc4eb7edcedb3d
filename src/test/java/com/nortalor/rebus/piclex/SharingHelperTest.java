/*
 * Robolectric tests check that SharingHelper copies a SpineVideo asset byte for byte to external
 * storage and exposes it as a content uri of the app's provider, whose query reports the asset's
 * name and size. The share methods either show a toast when the target app is missing, or start a
 * send intent carrying that uri and the text. Each test first launches AppActivity through
 * GameHost, and the activity's shadow records any activities started.
 */
package com.nortalor.rebus.piclex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import standin.GameHost;

/** Job 19: image and GIF assets shared on WhatsApp, Twitter or the chooser through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class SharingHelperTest {

    private AppActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        GameHost.prepare();
        activity = GameHost.launch().get();
        shadow = shadowOf(activity);
    }

    private byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads in 4 KB chunks until read returns zero or -1, then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The uri is the provider's for the asset copied to external storage. */
    private Uri sharedAsset(String name) throws Exception {
        Uri uri = SharingHelper.getUriForAssetsContent(name);
        assertEquals("content", uri.getScheme());
        assertEquals("com.nortalor.rebus.piclex.provider", uri.getAuthority());
        byte[] asset = read(activity.getAssets().open("SpineVideo/" + name));
        // The external-storage copy must hold exactly the asset's bytes.
        assertArrayEquals(asset, read(new FileInputStream(new File(Environment.getExternalStorageDirectory(), name))));
        Cursor opened = activity.getContentResolver().query(uri, null, null, null, null);
        assertTrue(opened.moveToFirst());
        // The provider's query reports the asset's file name and its byte length.
        assertEquals(name, opened.getString(opened.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(asset.length, opened.getLong(opened.getColumnIndex(OpenableColumns.SIZE)));
        opened.close();
        return uri;
    }

    @Test
    public void anImageIsSharedOnWhatsAppAsAContentUri() throws Exception {
        Uri image = sharedAsset("share_image.png");

        // Without WhatsApp installed, nothing is started and a toast asks for it.
        SharingHelper.shareUriOnWatsApp(image, "Look");
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());

        DeepLinkTest.installApp("com.whatsapp");
        SharingHelper.shareUriOnWatsApp(image, "Look");
        // Once the package is installed, the WhatsApp share is wrapped in a chooser whose inner
        // send intent targets com.whatsapp.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aSecondAssetIsCopiedTooAndSharedOnTwitterOrTheChooser() throws Exception {
        // Copying one asset first shows that a second copy still yields its own provider uri and
        // bytes.
        sharedAsset("share_image.png");
        Uri gif = sharedAsset("share_gif.gif");

        SharingHelper.shareUriOnTwitter(gif, "Tweet");
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Please Install Twitter", ShadowToast.getTextOfLatestToast());

        DeepLinkTest.installApp("com.twitter.android");
        SharingHelper.shareUriOnTwitter(gif, "Tweet");
        // Twitter's send intent is started directly, with no chooser.
        Intent tweet = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("Tweet", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(gif, tweet.getParcelableExtra(Intent.EXTRA_STREAM));

        SharingHelper.shareUriOnGeneric(gif, "Rebus", "Any app");
        Intent generic = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, generic.getAction());
        // The generic share names no package, and sets both a subject and a text.
        assertNull(generic.getPackage());
        assertEquals("image/*", generic.getType());
        assertEquals("Rebus", generic.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Any app", generic.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(gif, generic.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aNullUriSharesNothing() {
        SharingHelper.shareUriOnWatsApp(null, "Look");
        SharingHelper.shareUriOnTwitter(null, "Tweet");
        SharingHelper.shareUriOnGeneric(null, "Rebus", "Any app");
        // settle lets any posted work run before the absence of activities and toasts is checked.
        GameHost.settle();
        assertNull(shadow.getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }
}
