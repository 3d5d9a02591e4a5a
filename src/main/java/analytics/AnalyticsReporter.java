/*
 * Pushes tracking parameters into the static Tracker API. reportVersions sends three version
 * strings, read from VersionInfo's static getters, as one map and swallows any exception;
 * setUserId skips blank IDs; setGpiEnabled forwards a flag.
 */
package analytics;

import sdkinfo.VersionInfo;

import tracking.Tracker;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * アナリティクス情報報告
 */

public final class AnalyticsReporter {
    private Tracker tracker = new Tracker();
    /**
     * ライブラリバージョン情報報告.
     *
     */
    public final void reportVersions(VersionInfo vi) {
        try {
            HashMap map = new HashMap<>();
            map.put("omv", VersionInfo.getOmv());
            map.put("ompv", VersionInfo.getOmpv());
            map.put("sdkv", VersionInfo.getSdkv());
            Tracker.setParams(map);
        } catch (Exception ignored) {}
    }

    /**
     * ユーザーIDをセット. 空の場合は何もしない.
     * @param userId ユーザーID
     */
    public final void setUserId(String userId) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the tracker.
        if (!TextUtils.isEmpty(userId)) {
            Tracker.setStringParam("usid", userId);
        }
    }

    /**
     * gpiフラグをセット.
     * @param value 有効ならtrue
     */
    public final void setGpiEnabled(boolean value) {
        Tracker.setBooleanParam("gpi", value);
    }
}
