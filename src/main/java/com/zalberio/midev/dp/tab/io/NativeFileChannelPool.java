package com.zalberio.midev.dp.tab.io;

import com.zalberio.midev.io.channels.FileChannelPool;
import com.zalberio.midev.io.channels.FileChannelPoolConfig;
import com.zalberio.midev.io.channels.FileChannelPoolStatistics;
import com.zalberio.midev.io.channels.IFileChannelProvider;
import com.zalberio.midev.io.channels.NonCachingFileChannelProvider;

import java.io.File;
import java.util.List;

/**
 * Native specific file channel pool that is used for most file operations
 * 
 */
public final class NativeFileChannelPool {
	
	/**
	 * Singleton native file channel pool
	 */
	private static final FileChannelPool POOL = new FileChannelPool(FileChannelPoolConfig.getDefaultInstance());
	
	/**
	 * Static holder only; no instances.
	 */
	private NativeFileChannelPool() {
		super();
	}

	/**
	 * Test if the native file channel pool is enabled
	 * 
	 * @return true if enabled, false otherwise
	 */
	public static boolean isEnabled() {
		return POOL.isEnabled();
	}

	/**
	 * Enable or disable the native file channel pool
	 * 
	 * @param enabled true if enabled, false otherwise
	 */
	public static void setEnabled(final boolean enabled) {
		POOL.setEnabled(enabled);
	}

	/**
	 * Set the configuration properties for the native file channel pool.
	 * 
	 * @param configurationFile configuration properties file
	 */
	public static void setConfiguration(final File configurationFile) {
		POOL.setConfiguration(configurationFile);
	}

	/**
	 * Set the configuration to use with the native file channel pool.
	 * 
	 * @param config file pool configuration
	 */
	public static void setConfiguration(final FileChannelPoolConfig config) {
		POOL.setConfiguration(config);
	}

	/**
	 * Get the file channel provider; volatile files bypass the pool.
	 * 
	 * @param isVolatile true if the file is volatile
	 * @return file channel provider
	 */
	public static IFileChannelProvider getProvider(final boolean isVolatile) {
		// Volatile files get a non-caching provider so their channels are never kept open in the
		// shared pool.
		return isVolatile ? 
				NonCachingFileChannelProvider.getInstance() :
				(IFileChannelProvider) POOL;
	}

	/**
	 * Clear native file channel pool
	 */
	public static void clear() {
		// Applies to every caller in the process, because the pool is a single static instance.
		POOL.clear();
	}

	/**
	 * Clear native file channel pool
	 */
	public static void clear(final List<File> files) {
		POOL.clear(files);
	}
	
	/**
	 * Get statistics for native file channel pool.
	 * 
	 * @return native file channel pool statistics
	 */
	public static FileChannelPoolStatistics getStatistics() {
		return POOL.getStatistics();
	}
}
