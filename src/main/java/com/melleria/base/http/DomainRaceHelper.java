package com.melleria.base.http;

import com.melleria.sdk.http.Call;
import com.melleria.sdk.http.Callback;
import com.melleria.sdk.http.Request;
import com.melleria.sdk.http.Response;
import com.melleria.sdk.log.MLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Sends a request to its own address and, while the transport fails, to the next candidate
 * address: the same path on each backup domain (when the backup switch is "1"), or the next
 * address of a given set. The caller's callback gets the first response, of any status, or the
 * last failure.
 */
public class DomainRaceHelper {
    private static final String TAG = "DomainRaceHelper";

    private volatile BackupDomainsModel mBackupDomains;

    private DomainRaceHelper() {
    }

    private static class DomainRaceHelperHolder {
        private static final DomainRaceHelper INSTANCE = new DomainRaceHelper();
    }

    public static DomainRaceHelper getInstance() {
        return DomainRaceHelperHolder.INSTANCE;
    }

    public void setBackupDomains(BackupDomainsModel backupDomains) {
        this.mBackupDomains = backupDomains;
    }

    public void supportBackupDomainsRequestForSdkConfig(Request.Builder builder, Callback callback) {
        List<String> urls = new ArrayList<>();
        urls.add(builder.getUrl());
        BackupDomainsModel model = mBackupDomains;
        if (isOpen(model)) {
            addBackups(urls, builder.getUrl(), model.getSdkConfigBackupDomains(), null);
        }
        request(builder, urls, 0, callback);
    }

    public void supportBackupDomainsRequestForBusiness(Request.Builder builder, Callback callback) {
        List<String> urls = new ArrayList<>();
        urls.add(builder.getUrl());
        BackupDomainsModel model = mBackupDomains;
        if (isOpen(model)) {
            addBackups(urls, builder.getUrl(), model.getBusinessBackupDomains(), model.getDefaultMasterUrl());
        }
        request(builder, urls, 0, callback);
    }

    /**
     * Tries the given addresses in order; with useBackupDomains each is followed by its business
     * backup-domain forms.
     */
    public void raceForBackupDomainsForBusiness(Set<String> checkUrls, boolean useBackupDomains,
            Request.Builder builder, Callback callback) {
        List<String> urls = new ArrayList<>();
        BackupDomainsModel model = mBackupDomains;
        for (String url : checkUrls) {
            if (!urls.contains(url)) {
                urls.add(url);
            }
            if (useBackupDomains && isOpen(model)) {
                addBackups(urls, url, model.getBusinessBackupDomains(), model.getDefaultMasterUrl());
            }
        }
        request(builder, urls, 0, callback);
    }

    private void request(Request.Builder builder, List<String> urls, int index, Callback callback) {
        builder.url(urls.get(index)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable e) {
                if (index + 1 < urls.size()) {
                    MLog.w(TAG, urls.get(index) + " failed (" + e + "), trying " + urls.get(index + 1));
                    request(builder, urls, index + 1, callback);
                } else {
                    callback.onFailure(call, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onResponse(call, response);
            }
        });
    }

    private static boolean isOpen(BackupDomainsModel model) {
        return model != null && "1".equals(model.getOpenSwitch());
    }

    /**
     * Adds url with its domain replaced by each backup domain. The domain is the master url when
     * url starts with it, else the scheme and host.
     */
    private static void addBackups(List<String> urls, String url, List<String> domains, String master) {
        if (url == null || domains == null) {
            return;
        }
        String base = master == null ? "" : master.replaceAll("/+$", "");
        int end = url.indexOf('/', url.indexOf("://") + 3);
        String path = !base.isEmpty() && url.startsWith(base) ? url.substring(base.length())
                : end < 0 ? "" : url.substring(end);
        for (String domain : domains) {
            String backup = domain.replaceAll("/+$", "") + path;
            if (!urls.contains(backup)) {
                urls.add(backup);
            }
        }
    }
}
