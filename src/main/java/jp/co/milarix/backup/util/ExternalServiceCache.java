/*
 * Keeps a process-wide, in-memory map from service id to external service, filled from credentials
 * and read by id or as a whole. load replaces the whole content and sets loaded, even when given
 * null, which leaves the map empty. Every method that touches the map is synchronized on the
 * class.
 */
package jp.co.milarix.backup.util;

import android.support.v4.util.LongSparseArray;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import jp.co.milarix.backup.api.cloudmanagement.model.Credential;
import jp.co.milarix.backup.api.cloudmanagement.model.Credentials;
import jp.co.milarix.backup.api.cloudmanagement.model.ExternalService;

public final class ExternalServiceCache {
    private static final LongSparseArray<ExternalService> cache = new LongSparseArray<ExternalService>();
    
    public static boolean loaded = false;
    
    public static synchronized void load(Credentials creds) {
        cache.clear();
        
        if (creds != null) {
            for (Long id : creds.serviceIdSet()) {
                ExternalService es = creds.getExternalServiceById(id);
                cache.put(id, es);
            }
        }
        
        loaded = true;
    }
    
    /**
     * Ids not yet in the map are ignored. A known id gets a new entry that keeps the type, id and
     * account and swaps only the credential.
     */
    public static synchronized void updateCredential(long serviceId, Credential credential) {
        // 登録済みのサービスの資格情報を差し替える
        ExternalService es = cache.get(serviceId);
        if (es != null) {
            es = new ExternalService(es.getServiceType(), es.getServiceId(), es.getServiceAccount(), credential);
            cache.put(serviceId, es);
        }
    }
    
    /**
     * Returns a fresh set of ids as decimal strings, so callers can change it without touching the
     * cache.
     */
    public static synchronized Collection<String> getServiceIds() {
        Set<String> serviceIds = new HashSet<String>();
        int length = cache.size();
        for(int i = 0; i < length; i++) {
            serviceIds.add(Long.toString(cache.keyAt(i)));
        }
        return serviceIds;
    }
    
    public static synchronized ExternalService[] getAll() {
        int length = cache.size();
        ExternalService[] services = new ExternalService[length];
        for(int i = 0; i < length; i++) {
            services[i] = cache.valueAt(i);
        }
        return services;
    }
    
    public static synchronized ExternalService getService(long serviceId) {
        return cache.get(serviceId);
    }
}
