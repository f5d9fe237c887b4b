/*
 * Stands in for the Android media stack so VidPlaybackService can run under Robolectric.
 * startService swaps the media-session manager's binder for a proxy, so each session the service
 * creates is built by session(). Controller commands are routed to the session's callback through
 * command(). Metadata the session sets is stored in METADATA, where the Controller shadow reads it
 * back. Sources must be registered with knowSource before a player can use them.
 */
package com.exam.provids.module.videoplayback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.os.Process;
import android.support.v4.media.MediaBrowserServiceCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays the host for the player tests: the media engine knows the given sources, and the system's
 * media-session service (absent under Robolectric) hands each controller command to the session
 * that the service created and hands the session's metadata to its controllers, as the system does.
 * Tests use it with @Config(shadows = MediaHost.Controller.class).
 */
final class MediaHost {

    /**
     * Keyed by the ISessionController proxy that session() hands out. A controller reaches that
     * key through its token's mBinder field.
     */
    private static final Map<Object, MediaMetadata> METADATA = new ConcurrentHashMap<>();

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Returns null until the session has set non-null metadata.
            return METADATA.get(ReflectionHelpers.getField(controller.getSessionToken(), "mBinder"));
        }
    }

    /**
     * ShadowMediaPlayer only handles sources registered here, with the given duration and no
     * preparation delay.
     */
    static void knowSource(String uri, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(uri)),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Routes sessions, creates the playback service and lets activities bind to it. */
    static VidPlaybackService startService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The replacement answers only createSession, using its second argument as the session's
        // callback. Every other manager call gets null or a zero default. It must be installed
        // before buildService so that sessions created from then on reach it.
        Class<?> manager = Class.forName("android.media.session.ISessionManager");
        ReflectionHelpers.setField(app.getSystemService(Context.MEDIA_SESSION_SERVICE), "mService",
                proxy(manager, (p, m, a) -> m.getName().equals("createSession") ? session(a[1]) : null));
        VidPlaybackService service = Robolectric.buildService(VidPlaybackService.class).create().get();
        // Makes bindService calls for this component, from activities, receive the service's
        // media-browser binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VidPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /**
     * Each session gets its own controller proxy. The session proxy returns that controller from
     * getController and records non-null metadata under it, and ignores all other calls.
     */
    private static Object session(Object callback) throws Exception {
        Object controller = proxy(Class.forName("android.media.session.ISessionController"),
                (p, m, a) -> command(callback, m.getName().replaceFirst("^send", ""), a));
        return proxy(Class.forName("android.media.session.ISession"), (p, m, a) -> {
            if (m.getName().equals("setMetadata") && a[0] != null) {
                METADATA.put(controller, (MediaMetadata) a[0]);
            }
            return m.getName().equals("getController") ? controller : null;
        });
    }

    /** controller.play(pkg, ...) becomes callback.onPlay(pkg, pid, uid, ...). */
    private static Object command(Object callback, String name, Object[] a) throws Exception {
        // The "send" prefix is already stripped, so "play" becomes "onPlay" and "sendCommand"
        // becomes "onCommand". Names with no matching method are silently dropped.
        String target = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : callback.getClass().getMethods()) {
            // Matches only overloads with two extra parameters. For a = [pkg, x] the call becomes
            // onX(pkg, pid, uid, x), with this process's pid and uid inserted.
            if (method.getName().equals(target) && a != null && method.getParameterCount() == a.length + 2) {
                Object[] args = new Object[a.length + 2];
                args[0] = a[0];
                args[1] = Process.myPid();
                args[2] = Process.myUid();
                System.arraycopy(a, 1, args, 3, a.length - 1);
                method.setAccessible(true);
                method.invoke(callback, args);
            }
        }
        return null;
    }

    /**
     * Each proxy owns one Binder for asBinder. hashCode and equals are by identity, which lets a
     * controller proxy serve as a stable METADATA key.
     */
    private static Object proxy(Class<?> type, InvocationHandler handler) {
        Binder binder = new Binder();
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            switch (m.getName()) {
                case "asBinder": return binder;
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return type.getSimpleName();
                default:
                    Object result = handler.invoke(p, m, a);
                    Class<?> r = m.getReturnType();
                    // A null returned for a primitive return type would fail on unboxing, so a
                    // zero value (false, 0L, 0f or 0) is returned in its place.
                    if (result != null || !r.isPrimitive() || r == void.class) return result;
                    return r == boolean.class ? (Object) false : r == long.class ? (Object) 0L
                            : r == float.class ? (Object) 0f : (Object) 0;
            }
        });
    }
}
