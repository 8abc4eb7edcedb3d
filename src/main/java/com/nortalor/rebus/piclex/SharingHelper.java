/*
 * Starts share actions from the app's activity: joined text and link, or an image URI, sent
 * through a tweet-composer builder, through an ACTION_SEND intent limited to one package, or
 * through an ACTION_SEND intent with no package. Each share method posts its work to the UI thread
 * of AppActivity.activity. The package-targeted methods first check with
 * CommonUtils.isPackageInstalled and show a long toast when the app is absent. Image URIs come
 * from getUriForAssetsContent, which copies a bundled asset to external storage via
 * getFileForAssetsContent and then wraps the file as a content or file URI depending on the OS
 * version.
 */
package com.nortalor.rebus.piclex;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SharingHelper {



    /**
     * Maps each share target to the Android package name used for install checks and for
     * Intent.setPackage; only the TWITTER and WHATS_APP entries are read by the methods here.
     */
    public enum SHARE_WITH{
        FACEBOOK("com.facebook.katana"),TWITTER("com.twitter.android"),MESSAGE(".mms"),
        EMAIL("com.google.android.email"),GMAIL("com.google.android.gm"),
        FLICKR("com.yahoo.mobile.client.android.flickr"),GOOGLE_DOC("com.google.android.apps.docs"),
        WHATS_APP("com.whatsapp");
        private String packageName = "";
        // Constructor to set the value
        SHARE_WITH(String packageName){
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        @Override
        public String toString() {
            // Returns the package name rather than the constant's name, so string concatenation or
            // String.valueOf on a constant yields for example com.whatsapp instead of WHATS_APP.
            return packageName;
        }
    }
    public static void shareDynamicLinkOnTwitter(final String link, final String message){

        try {
            // The try block only guards the posting of the Runnable: anything thrown inside run()
            // happens later on the UI thread and is not caught here.
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(CommonUtils.isPackageInstalled(SHARE_WITH.TWITTER.getPackageName())) {
                        // Message and link are joined by a space and a line break, so message Hi
                        // and link L become Hi, a space, a newline, then L.
                        String shareMessage = message +" \n"+link;
                        Log.d("called","called shareOnTwitter shareMessage = "+shareMessage);
                        // The builder turns the text into an Intent; an absent package never
                        // reaches this point because of the install check above.
                        TweetComposer.Builder builder = new TweetComposer.Builder(AppActivity.activity)
                                .text(shareMessage);
                        final Intent intent = builder.createIntent();
                        AppActivity.activity.startActivity(intent);
                    }else{
                        Toast.makeText(AppActivity.activity, "Please Install Twitter",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("Exception-----" + e.toString());
        }
    }

    /**
     * Same text format as the tweet variant, but delivered as a plain-text ACTION_SEND intent that
     * setPackage confines to the WHATS_APP package, so only activities of that package can receive
     * it.
     */
    public static void shareDynamicLinkOnWhatsApp(final String link, final String message){

        System.out.println("share shareImageWhatsApp");

        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(CommonUtils.isPackageInstalled(SHARE_WITH.WHATS_APP.getPackageName())) {
                        String shareMessage = message +" \n"+link;
                        Log.d("called", "called shareOnWatsApp shareMessage = " + shareMessage);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT,shareMessage);
                        sendIntent.setPackage(SHARE_WITH.WHATS_APP.getPackageName());
                        sendIntent.setType("text/plain");

                        AppActivity.activity.startActivity(sendIntent);
                    }else{
                        Toast.makeText(AppActivity.activity, "Please Install Whatsapp",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }catch (Exception e){
            System.out.println("Exception-----" + e.toString());
        }
    }

    /**
     * Sends the same joined text plus a subject with no target package and no install check,
     * leaving the system to pick a handler for text/plain.
     */
    public static void shareDynamicLinkOnGeneric(final String link, final String subject, final String message){

        try {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String shareMessage = message +" \n"+link;
                    Log.d("called", "called shareGeneric shareMessage = " + shareMessage+"  , subject = "+subject);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.setType("text/plain");
                    AppActivity.activity.startActivity(sendIntent);
                }
            });
        }catch (Exception e){
            System.out.println("Exception-----" + e.toString());
        }
    }


    /**
     * Shares an image URI with a caption to the WHATS_APP package; a null URI makes the call do
     * nothing at all, not even show the toast.
     */
    public static void shareUriOnWatsApp(final Uri uri, final String msg) {

        Log.d("called","called shareOnWatsApp");
        if (uri != null) {
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if(CommonUtils.isPackageInstalled(SHARE_WITH.WHATS_APP.getPackageName())) {

                        Log.d("called","called shareOnWatsApp if");

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, AppActivity.activity.getApplicationInfo().name);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        sendIntent.setType("image/*");
                        sendIntent.setPackage(SHARE_WITH.WHATS_APP.getPackageName());
                        // Wrapped in a chooser titled Share Image; since the inner intent is
                        // already limited to one package, the chooser lists only that package's
                        // matching activities.
                        AppActivity.activity.startActivity(Intent.createChooser(sendIntent, "Share Image"));

                    } else {
                        Toast.makeText(AppActivity.activity,
                                "Please Install Whatsapp",
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public static void shareUriOnTwitter(final Uri uri, final String msg){

        if(uri!=null){

            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(CommonUtils.isPackageInstalled(SHARE_WITH.TWITTER.getPackageName())) {
                        TweetComposer.Builder builder;
                        builder = new TweetComposer.Builder(AppActivity.activity)
                                .text(msg)
                                .image(uri);

                        final Intent intent = builder.createIntent();
                        AppActivity.activity.startActivity(intent);
                    }else{
                        Toast.makeText(AppActivity.activity, "Please Install Twitter",Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Image share with no target package, no install check and no chooser wrapper, so the system's
     * own resolver decides which app opens; null URIs are ignored.
     */
    public static void shareUriOnGeneric(final Uri uri, final String subject, final String message) {

        if(uri!=null){
            AppActivity.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("called","called shareUriOnGeneric");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sendIntent.setType("image/*");
                    AppActivity.activity.startActivity(sendIntent);

                }
            });
        }
    }


    /**
     * Copies the named asset out if needed, then returns a URI for the copy that can be handed to
     * another app in an intent.
     */
    public static Uri getUriForAssetsContent(String imageName){
        File sharingFile = getFileForAssetsContent(imageName);

        Uri fileUri = null;
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
            // The authority string must match a FileProvider declared in the app manifest whose
            // paths cover the file's location, or getUriForFile throws IllegalArgumentException.
            fileUri = FileProvider.getUriForFile(AppActivity.activity, "com.nortalor.rebus.piclex.provider", sharingFile);
        }else{
            fileUri = Uri.fromFile(sharingFile);
        }
        return fileUri;
    }

    /**
     * Returns the file under external storage, copying it from assets under "SpineVideo/" with the
     * same name; the returned File may not exist when the asset is missing.
     */
    public static File getFileForAssetsContent(String imageName){
        String fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File sharingFile = new File(fileBasePath, imageName);
        String appDirectoryPath = fileBasePath + "/piclex";
        File appDirectory = new File(appDirectoryPath);
        if(!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
        try {
            // The asset is copied out whenever the file is missing
            if(!sharingFile.exists()){
                InputStream fis = null;
                // Copy buffer of 500 * 1024 = 512,000 bytes; each read may fill less than that,
                // which is why only bytesRead bytes are written per pass.
                byte[] buffer = new byte[500 * 1024];
                String assetName = "SpineVideo/"+imageName;
                fis = AppActivity.activity.getAssets().open(assetName);


                FileOutputStream fos = new FileOutputStream(sharingFile);
                int bytesRead = 0;
                bytesRead = fis.read(buffer);
                while(bytesRead != -1) {
                    fos.write(buffer, 0, bytesRead);
                    bytesRead = fis.read(buffer);
                }

                fos.close();
                fis.close();

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sharingFile;
    }




}
