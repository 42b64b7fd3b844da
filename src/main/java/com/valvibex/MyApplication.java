/*
 * Holds process-wide state: a static instance set in onCreate, the current activity and the
 * session DBUser. setDbUser writes every user field to preferences before keeping the object.
 * getSaveUserInfo rebuilds a DBUser from the same keys at startup, and the login flag is then
 * forced to 0 in memory only. onCreate also configures the shared ImageLoader, registers
 * SetTimerReceive for the com.valvibex.notification action and registers the crash manager.
 * getOptions builds display options for loaded images.
 */
package com.valvibex;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import com.valvibex.bean.DBUser;
import com.valvibex.util.FileUtlie;
import com.valvibex.util.Logger;
import com.valvibex.util.PreferencesUtils;
import com.valvibex.util.SetTimerReceive;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pgyersdk.crash.PgyCrashManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before the Application has been created.
	 */
	private static MyApplication instance = null;
	private Activity currentActivity;
	private DBUser dbUser;
	protected List<BaseActivity> activities = new ArrayList<BaseActivity>();

	public synchronized static MyApplication getInstance() {
		return instance;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public DBUser getDbUser() {
		return dbUser;
	}

	public void setDbUser(DBUser dbUser) {
		// Six fields are written to preferences before the object is kept, so saved state matches
		// memory after each call.
		PreferencesUtils.putString(this, "SaveUserName", dbUser.getUserName());
		PreferencesUtils.putString(this, "SavePassword", dbUser.getPassWord());
		PreferencesUtils.putString(this, "SavePasswordString", dbUser.getPassWordString());
		PreferencesUtils.putString(this, "SaveUserID", dbUser.getUserId());
		PreferencesUtils.putInt(this, "SaveIsLogin", dbUser.getIsLogin());
		PreferencesUtils.putInt(this, "SaveRememberPassword", dbUser.getIsRemeberPassword());
		this.dbUser = dbUser;
	}

	private DBUser getSaveUserInfo() {
		// Starts from a placeholder built with zeros and empty strings, then overwrites the six
		// persisted fields; the rest keep their constructor values.
		dbUser = new DBUser("0", 0, 0, 0, 0.0F, 0.0F, "", "", "");
		dbUser.setUserName(PreferencesUtils.getString(this, "SaveUserName"));
		dbUser.setPassWord(PreferencesUtils.getString(this, "SavePassword"));
		dbUser.setPassWordString(PreferencesUtils.getString(this, "SavePasswordString"));
		dbUser.setUserId(PreferencesUtils.getString(this, "SaveUserID"));
		dbUser.setIsLogin(PreferencesUtils.getInt(this, "SaveIsLogin"));
		dbUser.setIsRemeberPassword(PreferencesUtils.getInt(this, "SaveRememberPassword"));
		return dbUser;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because activities reach all shared state through getInstance.
		instance = this;
		initImageLoader();
		dbUser = getSaveUserInfo();
		// Only the in-memory flag is zeroed; the stored SaveIsLogin keeps its value until
		// setDbUser runs again, as LoginActivity.onCreate does.
		dbUser.setIsLogin(0);
		Logger.i("", "--->dbUser:" + dbUser);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvibex.notification");
		// Registered on the application context, so the receiver lives as long as the process.
		registerReceiver(new SetTimerReceive(), filter);
		Logger.i("-->MyApplication", "注册广播");
		PgyCrashManager.register(this);
	}

	/**
	 * The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disc cache 50 * 1024 * 1024 =
	 * 52,428,800 bytes. Threads run at NORM_PRIORITY - 2, which is 5 - 2 = 3. The downloader waits
	 * 5000 ms to connect and 30000 ms to read, and LIFO serves the newest request first.
	 */
	public void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3)

				// 设置线程优先级，可以使用MIN_PRIORITY（最低优先级）或NORM_PRIORITY（默认）
				.threadPriority(Thread.NORM_PRIORITY - 2)

				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。
				// 由于默认实现使用URI作为内存缓存的key，所以这个选项可能会有不当的行为。
				.denyCacheImageMultipleSizesInMemory()

				// 指定缓存的内存类型，默认不指定缓存内存。
				.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))

				// 设置内存缓存的最大尺寸
				.memoryCacheSize(2 * 1024 * 1024)

				// 设置硬盘缓存的最大尺寸
				.discCacheSize(50 * 1024 * 1024)

				// 设置硬盘缓存文件名规则
				.discCacheFileNameGenerator(new Md5FileNameGenerator())

				.tasksProcessingOrder(QueueProcessingType.LIFO)

				// 指定缓存目录
				.discCacheFileCount(100)// 文件的最大个数
				.discCache(new UnlimitedDiscCache(FileUtlie.getJmzFile()))

				// 设置默认的显示配置
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())

				// 这边可以设置HttpClient等等
				.imageDownloader(new BaseImageDownloader(MyApplication.this, 5 * 1000, 30 * 1000))

				// 打印调试的日志输出
				.writeDebugLogs().build();

		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Builds a new options object on each call; loading, an empty URI and failure all show
	 * R.drawable.nullimg. Bitmaps decode as RGB_565, which is 2 bytes per pixel. Each displayer
	 * call sets the single displayer slot, so the last one, a 100 ms fade-in, is the one kept.
	 */
	public DisplayImageOptions getOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nullimg) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nullimg) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.nullimg) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)// 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new RoundedBitmapDisplayer(20))// 是否设置为圆角，弧度为多少
				.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间(公共动画)
				.build();// 构建完成
		return options;
	}
}
