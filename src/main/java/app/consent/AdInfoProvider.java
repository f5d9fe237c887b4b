/*
 * Reads the device's advertising id and limit-ad-tracking flag by reflection and wraps them in an
 * immutable AdvertisingInfo. fetchAdInfo finds the client's getAdvertisingIdInfo through
 * findMethod and calls it with the stored context. It then reads the id and the flag from the
 * returned object in two separate try blocks, so each can fall back to null or false on its own.
 * Failures in finding or calling the client itself are thrown to the caller as checked exceptions.
 * The constructor builds a MemoryCache with the SDK default TTL.
 */
package app.consent;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdInfoProvider {

    public static class AdvertisingInfo {
        public final String id;
        public final boolean limitAdTracking;

        public AdvertisingInfo(String adId, boolean isLimitAdTrackingEnabled) {
            this.id = adId;
            this.limitAdTracking = isLimitAdTrackingEnabled;
        }
    }

    public final Context context;
    public final ValueCache<AdvertisingInfo> cache;

    public AdInfoProvider(Context context) {
        MemoryCache<AdvertisingInfo> cache = new MemoryCache<>(SdkDefaults.cacheTtl);
        this.context = context;
        this.cache = cache;
    }

    public final AdvertisingInfo fetchAdInfo() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        String adId;
        boolean isLimitAdTrackingEnabled;
        String limitAdTrackingMethodName;
        Class<?> adIdInfoImpl;
        Object adIdInfo;

        // The advertising id client is resolved by reflection; id and flag keep their defaults on failure.
        Class<?> adIdClient = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

        Method getAdvertisingIdInfoMethod = findMethod(adIdClient, "getAdvertisingIdInfo",
                new Class<?>[] {Context.class});

        // A null receiver works only because getAdvertisingIdInfo is static; invoking an instance
        // method this way would throw NullPointerException.
        adIdInfo = getAdvertisingIdInfoMethod.invoke(null, new Object[] {context});

        adId = null;
        try {
            // If adIdInfo is null, getClass throws inside the try and adId stays null.
            adIdInfoImpl = adIdInfo.getClass();
            String getIdMethodName = "getId";
            Method getIdMethod = findMethod(adIdInfoImpl, getIdMethodName, null);
            adId = (String) getIdMethod.invoke(adIdInfo);
        } catch (Exception e) {

        }

        isLimitAdTrackingEnabled = false;
        try {
            adIdInfoImpl = adIdInfo.getClass();
            limitAdTrackingMethodName = "isLimitAdTrackingEnabled";
            Method isLimitAdTrackingEnabledMethod = findMethod(adIdInfoImpl,
                    limitAdTrackingMethodName, null);
            // invoke boxes a primitive boolean result, hence the Boolean cast; the null check
            // keeps a null from being unboxed.
            Boolean limitAdTracking = (Boolean) isLimitAdTrackingEnabledMethod.invoke(adIdInfo);
            if (limitAdTracking != null) {
                isLimitAdTrackingEnabled = limitAdTracking;
            }
        } catch (Exception e) {

        }

        return new AdvertisingInfo(adId, isLimitAdTrackingEnabled);
    }

    /**
     * getDeclaredMethod also finds non-public methods but ignores inherited ones, which is why
     * superclasses are searched. A null parameterTypes means no parameters. Once the superclass
     * chain runs out (Object's superclass is null), a NoSuchMethodException with no message is
     * thrown.
     */
    public static Method findMethod(Class<?> containerClass, String methodName, Class<?>[] parameterTypes) throws NoSuchMethodException  {
        // Walk up the class hierarchy until the method is found.
        while(containerClass != null) {
            try {
                Method method = containerClass.getDeclaredMethod(methodName, parameterTypes);

                return method;
            } catch (NoSuchMethodException e) {
                containerClass = containerClass.getSuperclass();
            }
        }

        throw new NoSuchMethodException();
    }
}
