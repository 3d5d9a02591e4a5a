package app.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * context and deviceId are static, so every init call replaces the context for all holders of the
 * instance.
 */
public class DeviceId {
	private static Context context;
	private static String deviceId;
	
	private DeviceId() {}
	
	public static abstract class DeviceIdHolder {
		private static final DeviceId instance = new DeviceId();
		
		static DeviceId getInstance() {
			return instance;
		}
	}
	
	public static DeviceId init(Context c) {
		context = c;
		return DeviceIdHolder.getInstance();
	}
	
	public String getDeviceId() {
		// Until a non-null id is set, a fixed zero UUID string is returned.
		return (deviceId != null) ? deviceId : "00000000-0000-0000-0000-000000000000";
	}
	
	public void refresh() {
		AdIdFetcher task = new AdIdFetcher(context);
		// Each refresh creates a new single-thread executor, so the fetch runs off the caller's
		// thread; its thread ends once the fetch is done.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.submit(task);
		executor.shutdown();
	}
	
	public void setDeviceId(String id) {
		deviceId = id;
	}
}
