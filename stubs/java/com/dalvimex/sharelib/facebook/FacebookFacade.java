/*
 * Stand-in for the Facebook facade of the maker's sharing library; Facebook sign-in can't be had
 * here. authorize() grants at once and tells the listener it was given; publishMessage keeps the
 * post it was given instead of sending it; logout() ends the session and tells the registered
 * session listeners.
 */
package com.dalvimex.sharelib.facebook;

import android.app.Activity;

import com.dalvimex.sharelib.common.AuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookFacade {

    /** One post handed to publishMessage. */
    public static class Post {
        public final String message, link, linkName, linkDescription, pictureUrl;
        public final Map<String, String> actions;

        Post(String message, String link, String linkName, String linkDescription, String pictureUrl,
                Map<String, String> actions) {
            this.message = message;
            this.link = link;
            this.linkName = linkName;
            this.linkDescription = linkDescription;
            this.pictureUrl = pictureUrl;
            this.actions = actions;
        }
    }

    /** Hears the session's failures and its end. */
    public interface SessionListener {
        void onAuthFail(String error);

        void onLogout();
    }

    private static final List<Post> posts = new ArrayList<Post>();
    private static final List<SessionListener> sessionListeners = new ArrayList<SessionListener>();
    private static boolean authorized;

    private final Activity activity;
    private final String appId;

    public FacebookFacade(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void authorize() {
        authorize(null);
    }

    public void authorize(AuthListener listener) {
        authorized = true;
        if (listener != null) {
            listener.onAuthSucceed();
        }
    }

    public void publishMessage(String message, String link, String linkName, String linkDescription,
            String pictureUrl, Map<String, String> actions) {
        synchronized (posts) {
            posts.add(new Post(message, link, linkName, linkDescription, pictureUrl, actions));
        }
    }

    /** The posts published so far, oldest first. */
    public static List<Post> getPosts() {
        synchronized (posts) {
            return new ArrayList<Post>(posts);
        }
    }

    public void logout() {
        authorized = false;
        for (SessionListener listener : new ArrayList<SessionListener>(sessionListeners)) {
            listener.onLogout();
        }
    }

    public static void addSessionListener(SessionListener listener) {
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    public static void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }
}
