/*
 * Wraps the Universal Image Loader singleton: it initialises the loader lazily with a shared
 * configuration and builds DisplayImageOptions presets for callers. Every displayImage overload
 * funnels into the four-argument one, which calls config() first, so callers need no separate
 * initialisation step. The disk cache is an unlimited cache under external storage when storage is
 * mounted. onDestroy clears the memory cache and destroys the loader, and getImage looks up the
 * disk-cached file for a URL.
 */
package com.veldelin.ui.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.veldelin.app.AppContext;
import com.bangbangtang.cn.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

public class ImageLoaderHelper {

	/**
	 * Private constructor: the class is used only through its static methods.
	 */
	private ImageLoaderHelper() {
	}

    /**
     * 返回默认配置
     * @return DisplayImageOptions
     */
	public static DisplayImageOptions getDefaultOption(){
		// Uses the person drawable as the placeholder for loading, an empty URI and a failed load.
		return getCustomOption(R.drawable.person);
	}
	
	public static DisplayImageOptions getCustomOption(int default_icon){
		// RGB_565 stores 2 bytes per pixel without alpha instead of 4, so a 100x100 image takes
		// 20,000 bytes rather than 40,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(default_icon)
		.showImageForEmptyUri(default_icon)
		.showImageOnFail(default_icon)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	/**
	 * 获取圆形图片Option
	 * @param default_icon 默认图片ID
	 */
	public static DisplayImageOptions getCircleBitmapOption(int default_icon){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showStubImage(default_icon)
		.showImageForEmptyUri(default_icon)
		.showImageOnFail(default_icon)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new CircleBitmapDisplayer())
		.build();
		return options;
	}
	
	public static DisplayImageOptions getNoneStubOption(){
		// No placeholder images are set; this preset is the fallback when displayImage receives
		// null options.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		return options;
	}

    /**
     * 显示加载图片
     * @param imageUrl 图片URL地址
     * @param imageView 要显示的 ImageView
     * @param options 配置
     */
	public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options){
		displayImage(imageUrl, imageView, options, null);
	}
	
    /**
     * 显示加载图片
     * @param imageUrl 图片URL地址
     * @param imageView 要显示的 ImageView
     */
	public static void displayImage(String imageUrl, ImageView imageView){
		displayImage(imageUrl, imageView, null, null);
	}
	
    /**
     * 显示加载图片
     * @param imageUrl 图片URL地址
     * @param imageView 要显示的 ImageView
     * @param options 配置
     * @param listener 监听器
     */
	public static void displayImage(String imageUrl, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener){
		config();	
		com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// Each call with null options builds a new preset object.
		imageLoader.displayImage(imageUrl, imageView, options == null?getNoneStubOption():options, listener);
	}
	
	/**
	 * 用默认配置初始化 
	 */
	public static void config(){
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();		
		boolean inited = loader.isInited();
		// The configuration is applied only once; later calls skip the builder when the loader is
		// already initialised.
		if(!inited){
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(AppContext.context)
			.threadPriority(Thread.NORM_PRIORITY -2)		
			.denyCacheImageMultipleSizesInMemory()
			.tasksProcessingOrder(QueueProcessingType.FIFO);				
			File cacheDir = createImageCacheDir();
			// With storage not mounted, no disk cache is configured here and the library's default
			// applies.
			if(cacheDir != null)
				builder.discCache(new UnlimitedDiscCache(cacheDir));
			ImageLoaderConfiguration config = builder.build();
			loader.init(config);
		}	
	}
	
	/**
	 * 清除内存缓存并销毁加载器
	 */
	public static void onDestroy(){
		try{
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
		}catch(Exception e){}
	}
	
	/** * 创建图片缓存文件夹 */
	private static File createImageCacheDir() {
		File file = null;
		// The directory is used only when external storage is mounted, and it is created if
		// absent.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			file = new File(sdCardDir.getAbsolutePath() + "/unifigance/picture/");
			if(!file.exists()){
				file.mkdirs();
			}
		}
		return file;
	}
	
	/**
	 * 根据路径得到缓存图片文件
	 * @param imageUrl 图片URL地址
	 */
	public static File getImage(String imageUrl){
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The returned File is the disk-cache location for the URL, which need not exist if the
		// image was never downloaded.
		return loader.getDiscCache().get(imageUrl);
	}
}
