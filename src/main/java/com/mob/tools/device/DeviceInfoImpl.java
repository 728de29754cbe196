/*
 * Supplies package, intent-resolution, network, location and telephony lookups for the
 * SystemInfoProvider interface, wrapping most calls so failures are logged through MobLog and
 * become null, an empty string or -1 instead of exceptions. Own-package PackageInfo lookups go
 * through getOrLoad, which keeps loaded values in a concurrent cache with per-key load counts and
 * optional expiry times. The constructor warms that cache for the app's own package. Location and
 * some telephony calls first ask the DeviceAccess checker and do nothing when it refuses.
 */
package com.mob.tools.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;

import com.mob.commons.StringDecoder;
import com.mob.commons.collect.TaskScheduler;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoImpl implements SystemInfoProvider {
	
	private Context context;
	/**
	 * Filled lazily by the first getApplicationInfo or getPackageInfo call and reused after that;
	 * the reflective methods fetch their own PackageManager instead.
	 */
	private PackageManager pm;
	private String packageName;
	/**
	 * Filled lazily from the telephony service by getUid or getPid and kept for later calls.
	 */
	private Object tm;
	/**
	 * The three maps share the same string keys: cache holds loaded values, counts how many loads
	 * ran for a key, and expiries the absolute millisecond time when a cached value goes stale.
	 */
	private ConcurrentHashMap<String, Object> cache;
	private ConcurrentHashMap<String, Integer> counts;
	private ConcurrentHashMap<String, Long> expiries;
	
	public DeviceInfoImpl(Context context) {
		this.context = context;
		cache = new ConcurrentHashMap<String, Object>();
		counts = new ConcurrentHashMap<String, Integer>();
		expiries = new ConcurrentHashMap<String, Long>();
		packageName = context.getPackageName();
		try {
			// Warms the cache with the combined-flag package info, so later own-package lookups
			// with flags 0 or any one of these flags are served from memory; failures are only
			// logged at debug level.
			getPackageInfo(packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA);
		} catch(Throwable t) {
			MobLog.getInstance().d(t);
		}
	}

	@Override
	public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
		try {
			Class<?>[] parTypes = new Class[]{Intent.class, int.class};
			Object[] pars = new Object[]{intent, flags};
			PackageManager pm = context.getPackageManager();
			// Calls the PackageManager method reflectively with an (Intent, int) signature; any
			// failure, including a wrong cast, is logged and gives null.
			return (List<ResolveInfo>) ReflectHelper.invokeInstanceMethod(pm, StringDecoder.decode("019j4cb_h!cgchdfcj)ch8cj%c)dgDh6cg_i1cdcf:h9ef"), pars, parTypes);
		} catch(Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	@Override
	public ResolveInfo resolveActivity(Intent intent, int flags) {
		try {
			Class<?>[] parTypes = new Class[]{Intent.class, int.class};
			Object[] pars = new Object[]{intent, flags};
			PackageManager pm = context.getPackageManager();
			return (ResolveInfo) ReflectHelper.invokeInstanceMethod(pm, StringDecoder.decode("015<cg0h1efdbdcEih[dicf1cHcd.i)cdJc2ch"), pars, parTypes);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	public Object getSystemService(String name) {
		try {
			return context.getSystemService(name);
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}
	
	@Override
	public Enumeration<NetworkInterface> getNetworkInterfaces() {
		try {
			return NetworkInterface.getNetworkInterfaces();
		} catch(Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}
	
	@Override
	public Enumeration<InetAddress> getInetAddresses(NetworkInterface itf) {
		try {
			return (Enumeration<InetAddress>) ReflectHelper.invokeInstanceMethod(itf, "getInetAddresses");
		} catch(Throwable t) {
			MobLog.getInstance().w(t);
			return null;
		}
	}

	@Override
	public ApplicationInfo getApplicationInfo(String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		if (pm == null) {
			pm = context.getPackageManager();
		}
		// Neither cached nor wrapped, so NameNotFoundException reaches the caller.
		return pm.getApplicationInfo(packageName, flags);
	}
	
	@Override
	public ApplicationInfo getCurrentApplicationInfo() {
		return context.getApplicationInfo();
	}
	
	@Override
	public PackageInfo getPackageInfo(final String name, final int flags) throws PackageManager.NameNotFoundException {
		if (pm == null) {
			pm = context.getPackageManager();
		}
		// Only the app's own package goes through the cache; other names go straight to
		// PackageManager and may throw.
		if(name.equals(packageName)) {
			final int finalFlags;
			// Example: flags 0, GET_ACTIVITIES (1), GET_SIGNATURES (64) or GET_META_DATA (128) all
			// become 193, the combined set, sharing key gpisys-<pkg>-193; a mix such as 64|128 =
			// 192 is kept as is and cached under its own key.
			if (flags != 0 && flags != PackageManager.GET_SIGNATURES && flags != PackageManager.GET_META_DATA &&
					flags != PackageManager.GET_ACTIVITIES) {
				finalFlags = flags;
			} else {
				finalFlags = PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA;
			}
			
			PackageInfo info = getOrLoad("gpisys-" + name + "-" + finalFlags, new CacheLoader<PackageInfo>(null) {
				@Override
				protected PackageInfo load() throws Throwable {
					return pm.getPackageInfo(name, finalFlags);
				}
			});
			
			// If the combined load gave null, tries the caller's own flags under their own key;
			// getOrLoad catches every exception from pm.getPackageInfo, so this own-package path
			// returns null rather than throwing.
			if(info == null && finalFlags == (PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES | PackageManager.GET_META_DATA)) {
				info = getOrLoad("gpisys-" + name + "-" + flags, new CacheLoader<PackageInfo>(null) {
					@Override
					protected PackageInfo load() throws Throwable {
						return pm.getPackageInfo(name, flags);
					}
				});
			}
			
			return info;
		} else {
			return pm.getPackageInfo(name, flags);
		}
	}

	@Override
	public String readValue(String key) {
		try {
			// Loads a class and calls a static method on it by encoded names with the single key;
			// a non-null result is turned to text with String.valueOf, and anything else ends in
			// an empty string.
			Class<?> clazz = ReflectHelper.importClass(StringDecoder.decode("027Ececj9gWcgdbcd:gJdkdbefdkdgchef:chk=fgcgdbUdh8cgXc,cd h5ef"));
			Object ret = ReflectHelper.invokeStaticMethod(clazz, StringDecoder.decode("003(ee]hc"), key);
			if (ret != null) {
				return String.valueOf(ret);
			}
		} catch(Throwable t) {
			MobLog.getInstance().w(t);
		}
		return "";
	}

	@Override
	public String readValueOrDefault(String key, String def) {
		try {
			Class<?> clazz = ReflectHelper.importClass(StringDecoder.decode("027IcecjAg1cgdbcdDg!dkdbefdkdgchef4chk7fgcgdbOdhHcg=c3cd%h+ef"));
			// Same kind of call as readValue but with the default passed as a second argument; on
			// failure or a null result this returns null, not the default.
			Object ret = ReflectHelper.invokeStaticMethod(clazz, StringDecoder.decode("003Wee_hc"), key, def);
			if (ret != null) {
				return String.valueOf(ret);
			}
		} catch(Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, LocationListener listener) {
		try {
			// Proceeds only when the DeviceAccess checker approves the first encoded string, or,
			// on API 29 and above, the second; otherwise the call does nothing and reports
			// nothing.
			if (DeviceAccess.getInstance(context).getChecker().check(StringDecoder.decode("039DcecjWgJcgdbcdXg)dk3dhLcgZk7cdefefcddbcjdkdifffffcdgdgccejdfdefcccdjekffdidhdfekde")) ||
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DeviceAccess.getInstance(context).getChecker().check(StringDecoder.decode("0459cecj4gMcgdbcdSg^dkWdhFcg*kLcdefefcddbcjdkdifffffcdgdgcceidiffgigjfdekdddeehccdjekffdidhdfekde")))) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) {
					// The TaskScheduler looper is passed as the fifth argument, matching the
					// Looper entry in the parameter type list.
					Looper lp = TaskScheduler.getInstance().getLooper();
					ReflectHelper.invokeInstanceMethod(
							lm,
							StringDecoder.decode("0222cgXhj.cb%h?efHcTdjdbcfce)c;cddbcjdd0dg_ceUch6ef"),
							new Object[] { provider, minTime, minDistance,
									listener, lp }, new Class[] { String.class,
									long.class, float.class,
									LocationListener.class, Looper.class });
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
	}

	@Override
	public Location getLastKnownLocation(String provider) {
		try {
			// Same two-step check as requestLocationUpdates; when access is denied or the service
			// is missing, null is returned.
			if (DeviceAccess.getInstance(context).getChecker().check(StringDecoder.decode("0398cecjFgFcgdbcdOgMdk<dh$cgYkGcdefefcddbcjdkdifffffcdgdgccejdfdefcccdjekffdidhdfekde")) ||
					(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DeviceAccess.getInstance(context).getChecker().check(StringDecoder.decode("045)cecj9g>cgdbcdIg1dkAdh$cg;kNcdefefcddbcjdkdifffffcdgdgcceidiffgigjfdekdddeehccdjekffdidhdfekde")))) {
				LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if (lm != null) {
					return (Location) ReflectHelper.invokeInstanceMethod(lm, StringDecoder.decode("020:ee;hc'djceefBc.gicjdbeccjdjdbcfce:c:cddbcj"), provider);
				}
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return null;
	}

	@Override
	public int getUid() {
		try {
			if (tm == null) {
				tm = getSystemService(Context.TELEPHONY_SERVICE);
			}
			// Any failure of the reflective call, the Integer cast or the unboxing is logged and
			// gives -1.
			return (Integer) ReflectHelper.invokeInstanceMethod(tm, StringDecoder.decode("0142eeGhc$de[hcFecdbcgcidhch;dh"));
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
			return -1;
		}
	}

	@Override
	public int getPid() {
		try {
			// Needs API 24 or higher plus checker approval of the encoded string; otherwise -1 is
			// returned without touching the telephony service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceAccess.getInstance(context).getChecker().check(StringDecoder.decode("035Xcecj.g'cgdbcdZg:dk dh2cgWk3cdefefcddbcjdkfdfcdiehccfggcekdefcccdgdhdidhfc"))) {
				if (tm == null) {
					tm = getSystemService(Context.TELEPHONY_SERVICE);
				}
				return (Integer) ReflectHelper.invokeInstanceMethod(tm, StringDecoder.decode("018Mee=hc,ehce_cGcede.hcAecdbcgcidhch.dh"));
			}
		} catch (Throwable t) {
			MobLog.getInstance().w(t);
		}
		return -1;
	}

	/**
	 * 缓存加载器
	 * 
	 * @param <T> 缓存存放的对象类型
	 */
	private static abstract class CacheLoader<T> {
		/**
		 * Number of loads for a key that may yield null before getOrLoad stops calling load and
		 * returns fallback; the one- and two-argument constructors set it to 1.
		 */
		public int retryLimit;
		/**
		 * Milliseconds a loaded value stays fresh; 0 or less means it never expires.
		 */
		private long ttl;
		/**
		 * Returned whenever no value is available; both loaders in this class pass null.
		 */
		private T fallback;
		
		public CacheLoader(T fallback) {
			this(fallback, 0L);
		}
		
		public CacheLoader(T fallback, long ttl) {
			this(fallback, 1, ttl);
		}
		
		public CacheLoader(T fallback, int retryLimit, long ttl) {
			this.retryLimit = 1;
			this.fallback = fallback;
			this.retryLimit = retryLimit;
			this.ttl = ttl;
		}
		
		/**
		 * 加载指定的数据
		 * @return 能加载到返回数据，否则返回null
		 */
		protected abstract T load() throws Throwable;
		
	}
	
	/**
	 * 从缓存获取数据，并在需要时重新加载
	 * @param key 缓存键值
	 * @param loader 加载方法
	 * @return 返回缓存或者加载到的实例，未获取到时返回加载器的默认值
	 */
	private <T> T getOrLoad(String key, CacheLoader<T> loader) {
		// Delegates with force false, so the retry limit applies.
		return getOrLoad(key, loader, false);
	}
	
	/**
	 * 从缓存获取数据，并在需要时重新加载
	 * @param key 缓存键值
	 * @param loader 加载方法
	 * @param force 是否强制重新加载
	 * @return 返回缓存或者加载到的实例，未获取到时返回加载器的默认值
	 */
	@SuppressWarnings("unchecked")
	private <T> T getOrLoad(String key, CacheLoader<T> loader, boolean force) {
		T ret = null;
		try {
			// A null key bypasses all three maps and loads on every call.
			if (key == null) {
				ret = loader.load();
			} else {
				Integer count = counts.get(key);
				if (count != null) {
					// 加载次数已达上限且没有缓存时，直接返回默认值
					ret = (T) cache.get(key);
					// With the default retryLimit of 1: the first call loads and, if that yields
					// null, records count 1; the second call finds count 1 >= 1 and no cache
					// entry, so it returns fallback without loading.
					if (ret == null && count >= loader.retryLimit && !force) {
						return loader.fallback;
					}
				}
				Long expires = expiries.get(key);
				// Only keys loaded with a positive ttl get an expiry; without one, a cached value
				// is kept for the object's lifetime.
				boolean outdated = expires != null && System.currentTimeMillis() >= expires;
				if (ret == null || outdated || force) {
					// 缓存不存在，或者已过期，或者强制重新加载
					ret = loader.load();
					// A null result is not cached, so only the count below records the attempt.
					if (ret != null) {
						cache.put(key, ret);
						if(loader.ttl > 0) {
							// 设置了过期时间，才进行有效时间的控制
							expiries.put(key, Long.valueOf(System.currentTimeMillis() + loader.ttl));
						}
					}
					// If load throws, control jumps to the catch before this point, so a throwing
					// load is not counted and is tried again on the next call.
					if (count == null) {
						counts.put(key, Integer.valueOf(1));
					} else {
						counts.put(key, Integer.valueOf(count + 1));
					}
				}
			}
		} catch(Throwable t) {
			MobLog.getInstance().d(t);
		}
		// After a stale entry reloads to null, fallback is returned now, while the old value stays
		// in the cache and is reloaded again on the next call because its expiry has passed.
		return ret == null ? loader.fallback : ret;
	}
	
}
