/*
 * Reads account and connection values published by another app's content provider. Each getter
 * builds a content URI from AUTHORITY and a key constant, then inserts an empty ContentValues. It
 * takes the answer from the path segments of the URI that insert returns, not from a query.
 * Segment 1 carries the value, and the empty string is the fallback when the resolver or the
 * segments are missing. getRoseApiUrl rebuilds a URL that the provider returns split across
 * several segments, and isLoginState derives login from the email lookup.
 */
package com.renmeren.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.List;

public class RoseWareSharedProvider {
    private final String LOG_TAG = "RoseWareSharedProvider";
    /**
     * Every getter targets this provider authority, and the other app must expose a provider under
     * exactly this name.
     */
    private static final String AUTHORITY = "com.renmeren.roseware.RoseWareSharedProvider";
    /**
     * These key constants become the first path segment of the request URI and select which value
     * the provider returns.
     */
    public static final String USER_NAME = "rose_username";
    public static final String USER_ID = "rose_user_id";
    public static final String EMAIL = "rose_email";
    public static final String ACCESS_KEY = "rose_access_key";
    public static final String LOCAL_IP = "rose_local_ip";
    public static final String MAC_ADDRESS = "rose_mac_address";
    public static final String ROSE_API_URL = "rose_api_url";
    private Context mContext = null;

    public static String getUserName(Context context){
        String username = "";
        // Without a resolver the lookup is skipped and the empty default is returned.
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null){
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + USER_NAME);
            // The insert call acts as a request, and the returned URI carries the value as an
            // extra path segment.
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            // At least two segments are needed, because segment 0 echoes the key and segment 1
            // holds the value; otherwise the empty default stays.
            if (pl != null && pl.size() > 1) {
                username = pl.get(1);
            }
        }
        return username;
    }

    public static String getUserId(Context context){
        String user_id = "";
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null){
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + USER_ID);
            // Same insert-and-parse lookup as getUserName, keyed by USER_ID.
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 1) {
                user_id = pl.get(1);
            }
        }
        return user_id;
    }

    public static String getRoseEmail(Context context){
        String email = "";
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null){
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + EMAIL);
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 1) {
                email = pl.get(1);
            }
        }
        return email;
    }

    public static String getRoseAccessKey(Context context){
        String key = "";
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null){
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + ACCESS_KEY);
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 1) {
                key = pl.get(1);
            }
        }
        return key;
    }

    public static String getRoseLocalIpKey(Context context){
        String key = "";
        ContentResolver resolver = context.getContentResolver();
        if(resolver != null){
            // Returns the value stored under LOCAL_IP, taken from segment 1 of the returned URI
            // like the other getters.
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + LOCAL_IP);
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 1) {
                key = pl.get(1);
            }
        }
        return key;
    }

    public static String getRoseMacAddressKey(Context context) {
        String key = "";
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            // Returns the value stored under MAC_ADDRESS, using the same segment-1 rule.
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + MAC_ADDRESS);
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 1) {
                key = pl.get(1);
            }
        }
        return key;
    }

    public static String getRoseApiUrl(Context context){
        String key = "";
        ContentResolver resolver = context.getContentResolver();
        if (resolver != null) {
            Uri insertUri = Uri.parse("content://" + AUTHORITY + "/" + ROSE_API_URL);
            Uri u = resolver.insert(insertUri, new ContentValues());
            List<String> pl = u.getPathSegments();
            if (pl != null && pl.size() > 3) {
                key = pl.get(1) + "//" + pl.get(2) + "/" + pl.get(3) + "/";
            }
        }
        return key;
    }

    public static boolean isLoginState(Context context){
        String email = getRoseEmail(context);
        // Logged in means the provider returned a non-empty email, so the empty fallback also
        // reads as logged out.
        return email.length()>0;
    }
}
