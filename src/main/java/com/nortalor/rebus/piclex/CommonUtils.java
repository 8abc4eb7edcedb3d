/*
 * Static helpers for a game activity. They read device and app details (version, instance id,
 * country, model, time zone), compute SHA-1 hex checksums, count days between "dd MMM yyyy" dates
 * and check network status. They also perform UI actions: opening URLs, copying text, composing a
 * support email and showing toasts. Several helpers read the static mContext, which only the
 * package-private constructor sets, so an instance must be constructed before they are called. UI
 * actions post their work to the UI thread of AppActivity.activity, and the clipboard copy then
 * reports back through its GL thread.
 */
package com.nortalor.rebus.piclex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CommonUtils {

	/**
	 * Shared by every static helper and overwritten each time an instance is created, so the most
	 * recently passed context is the one used.
	 */
	static Context mContext = null;
	CommonUtils(Context context){
		mContext = context;
	}

	/**
	 * To fetch the application keyhash
	 */
	private void getHashKey() {
		// Logs a Base64 SHA digest of each signing certificate. The value is only logged, and a
		// missing package or algorithm leaves nothing logged.
		try {
		    PackageInfo info = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), PackageManager.GET_SIGNATURES);
		    for (Signature signature : info.signatures) {
		        MessageDigest md = MessageDigest.getInstance("SHA");
		        md.update(signature.toByteArray());
		        String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		        Log.d("MY KEY HASH:", sign);
		    
		    }
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("nope","nope");
		} catch (NoSuchAlgorithmException e) {
			
		}
	}
	
	 public static String getAppVersion(){
		 
		 // Stays "1.0" if the package lookup throws. versionCode is read only for the log line.
		 String version="1.0";
		 try {
		     PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		         version = pInfo.versionName;
		     int verCode = pInfo.versionCode;
		     Log.d("called","called versionName = "+version+"  verCode =  "+verCode);
			} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
			}
		 return version;
	 }
	 
	 public static String getDeviceId(){
		 String id = null;
		 // Returns null while mContext is unset, without touching InstanceID.
		 if(mContext!=null){
		 InstanceID instanceID = InstanceID.getInstance(mContext);
		 id = instanceID.getId();
		 }
		 return id;
	 }
	 
	 public static  String getUserCountryName() {
		    try {
		        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		        final String simCountry = tm.getSimCountryIso();
		        // The SIM country is preferred. The length check rejects empty or malformed codes,
		        // and lowercasing with Locale.US keeps the result ASCII whatever the default
		        // locale, so "IN" becomes "in".
		        if (simCountry != null && simCountry.length() == 2) { // SIM country code is available 
		            return simCountry.toLowerCase(Locale.US);
		        }
		        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA device
		            String networkCountry = tm.getNetworkCountryIso();
		            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
		                return networkCountry.toLowerCase(Locale.US);
		            }
		        }
		    }
		    catch (Exception e) { }
		    
		    // Reached when neither code is usable, or when any exception was swallowed, such as
		    // one from a missing context.
		    return null;
		}
	 
	 public static  String getDeviceName() {
         String manufacturer = Build.MANUFACTURER;
         String model = Build.MODEL;
         // Avoids repeating the maker when the model already begins with it. Maker "abc" with
         // model "abc X1" gives "Abc X1", while model "X1" gives "Abc X1" built from both parts.
         // The check is case-sensitive.
         if (model.startsWith(manufacturer)) {
             return capitalize(model);
         } else {
             return capitalize(manufacturer) + " " + model;
         }
     }
	 public static  String getSHA1Key(String requestJson){
		 return applyCheckSum(requestJson);
	 }

	 /**
	  * Hashes the string's bytes, encoded in the default charset, with SHA-1 and returns 40
	  * lowercase hex characters, also logging them.
	  */
	 public static String applyCheckSum(String requestJson){
	 	MessageDigest md = null;
	 	try{
         md=MessageDigest.getInstance("SHA1");
	 	}catch(NoSuchAlgorithmException e) {
				e.printStackTrace();
			}	
	 	
		 byte[] bytes=requestJson.getBytes();
		md.update(bytes,0,bytes.length);
			
		byte[] md_bytes=md.digest();
		StringBuffer sb = new StringBuffer("");
		// "& 0xff" turns a negative byte such as -1 into 255. Adding 0x100 then forces three hex
		// digits, so substring(1) keeps a zero-padded pair. For example, byte 0x0a gives
		// 10+256=266, which is hex "10a" and is kept as "0a".
		for(int i=0;i<md_bytes.length;i++)
			
			sb.append(Integer.toString((md_bytes[i] & 0xff) + 0x100, 16).substring(1));
		
		String cs=sb.toString();
				
		Log.e("CHECK SUM", "CheckSum:: "+cs);
		
		return cs;
	}
	 
	 public static String getTimeZone() {
		 	String timezone="";
		 	try {
		 		
		 		// The calendar's GMT zone does not affect the result. The formatter uses its own
		 		// default zone, so "Z" yields the device's current offset, including daylight
		 		// saving.
		 		final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
			    SimpleDateFormat offsetFormat = new SimpleDateFormat(
			            "Z", Locale.getDefault());
			 
			    String offset = offsetFormat.format(c.getTime());
			      // offset looks like "+0530". The first three characters give "+05" and the next two
			      // give "30", so the result is "GMT+05:30".
			      timezone="GMT"+offset.substring(0, 3)+":"+offset.substring(3, 5);
			      
		 		} catch (Exception e) {
		 			
		 			// Used if formatting throws or the offset is too short to cut. It gives the
		 			// default zone's short standard-time name and ignores daylight saving.
		 			TimeZone tz = TimeZone.getDefault();
		 			timezone =tz.getDisplayName(false, TimeZone.SHORT);
		 		}
		 	
		 	return timezone;
	 	}
	 
	 public static String getOsVersion() {
		 
		 return Build.VERSION.RELEASE;
	 }

	  /**
	   * Uppercases only the first character. Null or empty input gives "", and a string that
	   * already starts in uppercase is returned unchanged.
	   */
	  private static String capitalize(String s) {
	      if (s == null || s.length() == 0) {
	          return "";
	      }
	      char first = s.charAt(0);
	      if (Character.isUpperCase(first)) {
	          return s;
	      } else {
	          return Character.toUpperCase(first) + s.substring(1);
	      }
	  }
	  
	  /**
	   * check to see if internet connection is on or not
	   */
	  public static boolean isInternetConnectionOn() {
	        // True as soon as any reported network is CONNECTED. A missing context, a null manager
	        // or list, or any exception leaves it false.
	        boolean status = false;
	        try {
	        	if(mContext!=null){
	            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	            if(cm!=null){
	            NetworkInfo[] info = cm.getAllNetworkInfo();
	            if (info != null) {
	                for (int n = 0; n < info.length; n++) {
	                    if (info[n].getState() == NetworkInfo.State.CONNECTED) {
	                        // connected
	                        status = true;
	                    }
	                }
	            }
	            }
	        	}
	        } catch (Exception e) {
	    }
	        return status;
	    }
	  
	  /**
	   * count the difference of days between input date and today's date
	   * @param argStartDate date in dd MMM yyyy format
	   */
	  
	  public static int getBackDateDiff(String argStartDate){
		  // Narrows the long day count to int. Parse failures arrive here as 0.
		  long diff=calculateDifference(argStartDate);
		  System.out.printf("time difference is :"+diff);
		  return  (int)diff;
	  }
	  public static long calculateDifference(String argStartDate){
		  long difference=0;
		  // The pattern uses the default locale's month names, so the input must match them, as
		  // the output of getTodaysDate does.
		  final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
		  try{
		  	
		  	
		  	final Date date = new Date();
		  	// Formatting and then parsing drops the time of day, so today becomes local midnight
		  	// like the parsed start date. Their difference is then whole days, apart from
		  	// daylight-saving shifts.
		  	Date today = simpleDateFormat.parse(simpleDateFormat.format(date));
		  	Date startDate =simpleDateFormat.parse(argStartDate);
		    difference = getDifference(startDate, today); 
		    System.out.println("time differene :"+ difference);
		  }catch(Exception e){
			  e.printStackTrace();
		  }
		  // Stays 0 if a parse throws, which looks the same as a start date of today.
		  return difference;
	  }
	  /**
	   * counts the exact difference of the 2 dates in the basis of days
	   */
	  private static long getDifference(Date startDate, Date endDate){ 

	      //milliseconds 
	      long different = endDate.getTime() - startDate.getTime(); 

	    
	      // A day is 86,400,000 ms. The division is rounded to the nearest whole day, so a 23- or
	      // 25-hour day across a daylight-saving change still counts as one.
	      long secondsInMilli = 1000; 
	      long minutesInMilli = secondsInMilli * 60; 
	      long hoursInMilli = minutesInMilli * 60; 
	      long daysInMilli = hoursInMilli * 24; 

	      // Positive when startDate is earlier. A start three days back gives 259,200,000 /
	      // 86,400,000 = 3, and a future start gives a negative count.
	      long elapsedDays = Math.round((double) different / daysInMilli); 
	        
	      return elapsedDays; 
	  }
	  
	  
	  
	  /**
	   * fetch today's date into dd mmm yyyy format
	   */
	  public static String getTodaysDate(){
		  Calendar c = Calendar.getInstance();
		  // Produces the same default-locale "dd MMM yyyy" text that calculateDifference parses.
		  SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");
		  String formattedDate = df.format(c.getTime());
		  return formattedDate;
	  }
	  
	  /**
	   * Open the given url in device web browser
	   */
	  public static void openUrlOnWeb(final String linkUrl){
		  // The work is posted to the activity's UI thread, but the view intent is started from
		  // mContext. If no app handles the URI, the exception is only printed.
		  AppActivity.activity.runOnUiThread ( new Runnable() {
			       public void run() {
			    	   try
				        {
				        	Uri uri = Uri.parse(linkUrl);
				        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				        	mContext.startActivity(intent);
				        }
				        catch(ActivityNotFoundException e)
				        {
				            System.out.println("excption = "+e);
				        }
			       }
		  });     
	  }
	  
	  /**
	   * check if app is installed on device or not
	   */
	  public static boolean isPackageInstalled(String packagename) {
		    // Probes by requesting package info. A NameNotFoundException means the package is not
		    // installed.
		    PackageManager pm = AppActivity.activity.getApplicationContext().getPackageManager();
		    try {
		        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		        return true;
		    } catch (PackageManager.NameNotFoundException e) {
		        return false;
		    }
		}
	  
	  /**
	   * copy the given text into clip board
	   * @param text the text which we are going to copy into clip board
	   * @param toastMsg only logged
	   */
	  public static void copyTextIntoClipBoard(final  String text, final String toastMsg){
		  System.out.println("copyTextIntoClipBoard in android text = "+text+"  toastMsg  = "+toastMsg);
		  AppActivity.activity.runOnUiThread ( new Runnable() {
			       public void run() {
			    	   // Below API 11 only the legacy android.text ClipboardManager exists. Newer
			    	   // levels use the android.content one with a plain-text ClipData.
			    	   if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		        		{
		        			ClipboardManager clipboard = (ClipboardManager)AppActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE); 
		        			clipboard.setText(text);
				    	}else{
				    		android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
				    				AppActivity.activity.getSystemService(Context.CLIPBOARD_SERVICE); 
				    		android.content.ClipData clip = android.content.ClipData.newPlainText("text label",text);
				    		clipboard.setPrimaryClip(clip);
				    	}
			    	  
			    	   // After the copy, switches to the GL thread so the native side is told
			    	   // through COPIED_TEXT_CLIP_BOARD with an empty argument.
			    	   AppActivity.activity.runOnGLThread(new Runnable() {
			       			public void run() {
			       				AppActivity.activity.callNativeFunction(AppActivity.COPIED_TEXT_CLIP_BOARD, "");
			       				}
			       			});
		  }});
	  }
	  
	  public static void openContactUsPage(final String guestId,final String subject) {

		  AppActivity.activity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {	
					// Stays empty if the package lookup fails.
					String  appVersion= "";
			    	String OS_VERSION = ""+Build.VERSION.RELEASE;
			    	try {
			    	    PackageInfo packageInfo = AppActivity.activity.getPackageManager()
			    	                  .getPackageInfo(AppActivity.activity.getPackageName(), 0);
			    	    appVersion = packageInfo.versionName;
			    	    
			    	   
			    	} catch (PackageManager.NameNotFoundException e1) {
			    	}
			    	String lang = Locale.getDefault().getDisplayLanguage();
			    	// Prefilled body carrying the guest id, OS release, device name, app version
			    	// and display language.
			    	String msg = String.format("Hi,\nIncluding following information would help us improve the game you love playing.\n\n" +
			    			"Feedback:\n\nPlayer Id: %s\nOS Version: %s\nModel: %s\nPlatform:Android\nApp version: %s\nLanguage: %s", guestId, OS_VERSION,getDeviceName(),appVersion,lang);
					
			    		   Intent i = new Intent(Intent.ACTION_SEND);
			    		   // Targets that mail package only when it is installed. Otherwise the
			    		   // chooser offers any app that accepts ACTION_SEND with this type.
			    		   if(isPackageInstalled("com.google.android.gm"))
			    			   i.setPackage("com.google.android.gm");
			    		  
			    		   // The message/rfc822 type narrows the chooser toward email clients.
			    		   i.setType("message/rfc822");
			    		   i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@studio.example"});
			    		   i.putExtra(Intent.EXTRA_SUBJECT, subject);
			    		   i.putExtra(Intent.EXTRA_TEXT   , msg  );
			    		   try {
			    			   AppActivity.activity.startActivity(Intent.createChooser(i, "Send Email..."));
			    		   } catch (android.content.ActivityNotFoundException ex) {
			    			   // Shown when no installed app can handle the chooser intent.
			    			   Toast.makeText(AppActivity.activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			    		   }
			    	
				}
			});

	    }
	  
	  public static void showToastNative(final String message, final int gravity)
	  {
		  // Only exceptions raised while posting are swallowed here. Exceptions inside run happen
		  // later on the UI thread and are not caught by this block.
		  try{
			  AppActivity.activity.runOnUiThread(new Runnable() {	
					@Override
					public void run() {	
						// 0 shows a long toast at the default position, 1 at the top and 2 at the
						// bottom, both offset 20 px sideways and 100 px from the edge. Any other
						// value shows nothing.
						switch (gravity) {
						case 0: Toast.makeText(AppActivity.activity, message, Toast.LENGTH_LONG).show();
							break;
						case 1: 
							{
								Toast t = Toast.makeText(AppActivity.activity, message, Toast.LENGTH_LONG);
								t.setGravity(Gravity.TOP, 20, 100);
								t.show();
							}
							break;
						case 2: 
						{
							Toast t = Toast.makeText(AppActivity.activity, message, Toast.LENGTH_LONG);
							t.setGravity(Gravity.BOTTOM, 20, 100);
							t.show();
						}
						break;
						default:
							break;
						}
					}
				});
		  }catch(Exception e)
		  {
			  
		  }
	  }
}
