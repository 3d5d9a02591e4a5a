/*
 * Fetches the advertising ID when a thread runs this Callable, stores it in DeviceId and returns
 * it. call first initialises DeviceId from the context, then reads the ID and the limit-tracking
 * flag from AdvertisingIdClient. The ID is stored and returned only when tracking is not limited.
 * A limited flag or any exception stores and returns null instead.
 */
package app.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.concurrent.Callable;

class AdIdFetcher implements Callable<String> {

    private Context context;

    public AdIdFetcher(Context c_) {
        this.context = c_;
    }

    private static void logDebug(String msg) {
        Log.d("ExampleApp#GetterAndroidAdID", msg);
    }

    /**
     * 広告IDを取得して設定
     * @return 広告ID(無効化またはエラー時はnull)
     */
    @Override
    public String call() {
        // DeviceIdに保存
        DeviceId deviceId = DeviceId.init(context);

        try {
            // getAdvertisingIdInfo throws if called on the main thread, and that exception ends in
            // the null path below.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // 広告ID
            String adId = adInfo.getId();
            // Android広告IDオプトアウトフラグ(true:無効化)
            boolean optOutFlag = adInfo.isLimitAdTrackingEnabled();
            logDebug("AndroidAdID : " + adId);
            logDebug("OptoutFlag : " + String.valueOf(optOutFlag));

            // 無効化されていなければID文字列を設定
            if (!optOutFlag) {
                deviceId.setDeviceId(adId);
                return adId;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        // エラー or 広告ID無効化
        deviceId.setDeviceId(null);
        return null;
    }
}
