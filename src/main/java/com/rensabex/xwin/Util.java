/*
 * Static helpers shared across the app: string checks, small string transforms, image display with
 * a local copy in the app-private directory, saving bitmaps for sharing, Triple DES encryption to
 * Base64, old-file cleanup and one-shot tracking posts. viewImage and saveImage use the same file
 * name, sid-id plus the URL's extension, so a picture saved by one is found by the other. Both add
 * the shared random query value to remote URLs, which stays fixed until setRandom clears it. Most
 * methods swallow exceptions and report failure as "0", "", null or by doing nothing.
 */
package com.rensabex.xwin;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Util {

    public static final String messagingTypeReview = "2";
    public static final String messagingTypeFollow = "4";
    public static final String messagingTypeAdminReview = "9";
    public static final String messagingTypeAdminFeedback = "10";

    public static final String deviceTypeAndroidApp = "2";

    public static final long oneDay = 24 * 60 * 60 * 1000; // one day

    public static boolean isNull(String s) {
        // Blank text, or the words null, undefined or NaN in any letter case after trimming, all
        // count as empty, so " NULL " returns true.
        return s == null || s.trim().equals("") || s.trim().equalsIgnoreCase("null") || s.trim().equalsIgnoreCase("undefined") || s.trim().equalsIgnoreCase("NaN");
    }

    public static String increment(String s) {
        String r = "";
        for (int i = 0; i < s.length(); i++)
            r += (char) (s.charAt(i) + 1);
        return r;
    }

    public static String getRandom(int min, int max) {
        // Uniform over both bounds in either order: min 3 and max 1 give a span of 3, floor(3 * r)
        // is 0 to 2, and adding 1 gives 1 to 3.
        return Integer.toString((int) Math.floor((Math.abs(min - max) + 1) * Math.random()) + Math.min(min, max));
    }

    public static String getPostfix(String url) {
        try {
            // Takes the text from the last dot, then cuts it at the first "?", so "/a/b.jpg?v=2"
            // gives ".jpg"; with no dot, lastIndexOf is -1, substring throws and "" is returned.
            String s = url.trim().substring(url.trim().lastIndexOf("."), url.trim().length()).trim();
            return s.substring(0, s.contains("?") ? s.indexOf("?") : s.length());
        } catch (Exception e) {
        }
        return "";
    }

    // Query value added to remote image URLs so repeated loads skip HTTP caches; null means not
    // yet generated.
    private static String random;

    public static void setRandom() {
        random = null;
    }

    private static String getRandom() {
        // Generated once, 0 to 100000, and reused until setRandom resets it.
        if (random == null) random = Long.toString(Math.round(Math.random() * 100000));
        return random;
    }

    public static void viewImage(final Context context, final String sid, final String id, final String url, ImageView imageView, String isNew) {
        try {
            // image loader
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            // Memory and disk caching are off, so every display reloads; the only reuse comes from
            // the file kept in the private directory.
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .resetViewBeforeLoading(true)
                    .build();

            // With "1" the remote image is always loaded and the local copy is neither read nor
            // written; a null isNew throws and nothing is shown.
            if (isNew.equals("1")) { // if new picture
                // URLs not starting with "http" are treated as paths and get the site base
                // prefixed.
                imageLoader.displayImage(Uri.parse((url.startsWith("http") ? "" : "https://www.app-site.example") + url + "?" + getRandom()).toString(), imageView, displayImageOptions); // display image
            } else { // or if old pictures
                ContextWrapper cw = new ContextWrapper(context);
                File directory = cw.getDir("com.rensabex.xwin", Context.MODE_PRIVATE); // directory
                // Same name that saveImage writes, so a picture it stored is shown here without a
                // download.
                final File picture = new File(directory, sid + "-" + id + Util.getPostfix(url));

                if (picture.exists()) { // if picture exists
                    imageLoader.displayImage(Uri.fromFile(picture).toString(), imageView, displayImageOptions); // display image
                } else { // or if picture does not exist
                    // No local copy yet, so the remote image loads with ImageLoaderTarget given
                    // the same sid, id and url.
                    imageLoader.displayImage(Uri.parse((url.startsWith("http") ? "" : "https://www.app-site.example") + url + "?" + getRandom()).toString(), imageView, displayImageOptions, new ImageLoaderTarget(context, sid, id, url)); // display image
                }
            }
        } catch (Exception e) {
        }
    }

    // save image
    public static String saveImage(Context context, String sid, String id, String url, String overwrite) {
        // All four arguments must pass isNull, or "0" is returned at once.
        if (!isNull(sid) && !isNull(id) && !isNull(url) && !isNull(overwrite)) {
            try {
                // directory
                ContextWrapper contextWrapper = new ContextWrapper(context);
                File directory = contextWrapper.getDir("com.rensabex.xwin", Context.MODE_PRIVATE);
                if (!directory.exists()) {
                    directory.mkdir();
                }

                // picture
                String postfix = Util.getPostfix(url);
                String picture = sid + "-" + id + postfix;
                File file = new File(directory, picture);

                // if picture does not exist or overwrite
                if (!file.exists() || overwrite.equals("1")) {
                    try {
                        // disk read
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        // Permits disk and network work on the calling thread, since the download
                        // below is blocking; the policy stays set on that thread afterwards.
                        StrictMode.setThreadPolicy(policy);
                    } catch (Exception e) {
                    }

                    // Unlike viewImage, the base is always prepended, so url must be a path, not a
                    // full address.
                    URL remotePicture = new URL("https://www.app-site.example" + url + "?" + getRandom()); // remote picture
                    InputStream inputStream = remotePicture.openConnection().getInputStream(); // remote picture stream

                    // bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    // A response that does not decode as an image returns "0" and writes no file.
                    if (bitmap == null) {
                        inputStream.close();
                        return "0";
                    }

                    // save image
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    // Only ".png" keeps PNG; any other extension is re-encoded as JPEG at quality
                    // 100 under its original name.
                    bitmap.compress(postfix.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                }

                // return
                if (file.exists()) {
                    return "1";
                }
            } catch (Exception e) {
            }
        }
        return "0";
    }

    public static Uri save(Context context, Bitmap bitmap) {
        try {
            // The timestamp prefix gives a unique name in the app's external Pictures directory;
            // the FileProvider URI lets other apps be granted access, and any failure returns
            // null.
            File file = File.createTempFile(Long.toString(System.currentTimeMillis()), ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri uri = FileProvider.getUriForFile(context, "com.rensabex.xwin.fileprovider", file);
            OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return uri;
        } catch (Exception e) {
            return null;
        }
    }

    public static String encrypt(String text, String key) {
        try {
            // Key bytes are cut or zero-padded to exactly 24, the Triple DES key length, so a key
            // of any length is accepted.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(key.getBytes("utf-8"), 24), "DESede");
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // Base64 DEFAULT wraps lines every 76 chars; trim removes only the final newline, not
            // inner breaks, and any failure returns "".
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.DEFAULT).trim();
        } catch (Exception e) {
        }
        return "";
    }

    public static void deleteFiles(Context context, String directory, String overwrite) {
        try {
            // A missing external directory makes list() fail, and the outer catch ends the
            // cleanup.
            String[] files = context.getExternalFilesDir(directory).list();
            Date date = new Date();
            for (String file : files) {
                try {
                    File f = new File(context.getExternalFilesDir(directory), file);
                    // overwrite "1" deletes every file; otherwise only files whose age is at least
                    // three days, 3 * oneDay milliseconds.
                    if (overwrite.equals("1") || date.getTime() - f.lastModified() >= oneDay * 3) { // only delete files that are older than 3 days
                        f.delete();
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }

    // track
    public static String sendTrack(final Context context, String detail) {
        // Returns "1" once the request is queued, not when the server accepts it; responses and
        // errors are ignored.
        if (context != null && !isNull(detail)) {
            try {
                // Stored user value, sent as "" when unset or when isNull rejects it.
                String uc = context.getSharedPreferences("com.rensabex.xwin", Context.MODE_PRIVATE).getString("uc", "");

                final JSONObject track = new JSONObject();
                // Dashes are stripped, leaving a 32-char hex id.
                track.put("id", UUID.randomUUID().toString().replaceAll("-", ""));
                track.put("uc", !isNull(uc) ? uc : "");
                track.put("de", detail);
                track.put("cr", new Date().getTime());

                final JSONObject parameters = new JSONObject();
                parameters.put("on", "5");
                // The single track goes in a one-element array, serialized as a string under "da",
                // next to operation "on" = "5".
                parameters.put("da", new JSONArray().put(0, track).toString());

                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-site.example/android16/main.jsp", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls this when building the POST body; the JSON is turned into
                        // form fields by Network.getParameters.
                        return Network.getParameters(context, parameters);
                    }
                };
                RequestQueue requestQueue = CustomVolley.getInstance(context).getRequestQueue();
                // A maximum retry count of -1 means Volley never resends a failed track.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1f));
                requestQueue.add(stringRequest);
                return "1";
            } catch (Exception e) {
            }
        }
        return "0";
    }
}
