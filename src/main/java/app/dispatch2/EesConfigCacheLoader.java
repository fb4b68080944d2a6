/*
 * Fills a cache miss for an app id in a cache created with size 20. It loads the app's stored
 * config from the upload database, parses it and passes it to the AppIdentity's updateConfig, then
 * reads the entry back from a copy of that AppIdentity's config cache. The id must be a non-empty
 * string, and a missing database record yields null.
 */
package app.dispatch2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public final class EesConfigCacheLoader extends caching.BoundedCache {
    public final AppIdentity service;

    public EesConfigCacheLoader(AppIdentity service) {
        super(20);
        Objects.requireNonNull(service);
        this.service = service;
    }

    @Override // caching.BoundedCache
    public final Object create(Object appId) {
        String str = (String) appId;
        validation.Validator.checkNotEmpty(str);
        AppIdentity appIdentity = this.service;
        appIdentity.verifyState();
        validation.Validator.checkNotEmpty(str);
        UploadDatabase uploadDatabase = appIdentity.controller.database;
        UploadController.checkComponent(uploadDatabase);
        holders.CallbackHolder record = uploadDatabase.loadConfig(str);
        if (record == null) {
            return null;
        }
        AnalyticsLogger analyticsLogger = ((MeasurementAppContext) appIdentity.owner).logger;
        MeasurementAppContext.checkInitialized(analyticsLogger);
        analyticsLogger.channel.logValue(str, "Populate EES config from database on cache miss. appId");
        // The raw record bytes are parsed and stored before the copy below is taken, so the lookup
        // that follows can find the new entry.
        appIdentity.updateConfig(str, appIdentity.parseConfig(str, (byte[]) record.value));
        caching.BoundedCache configCache = appIdentity.configCache;
        // Copy the cached entries under the cache lock, then look up the freshly stored config
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // The entries are copied while holding the cache's lock so the iteration does not overlap
        // other holders of that lock; the final lookup then runs on the copy after the lock is
        // released.
        synchronized (configCache.lock) {
            Set<Map.Entry<Object, Object>> entrySet = ((LinkedHashMap) configCache.entries.map).entrySet();
            nullcheck.NullChecks.checkNotNullExpression(entrySet, "map.entries");
            for (Map.Entry<Object, Object> entry : entrySet) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return (com.google.android.gms.internal.measurement.E_2) linkedHashMap.get(str);
    }
}
