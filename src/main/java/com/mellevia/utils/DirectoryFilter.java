/*
 * Exposes a FilenameFilter that keeps a listed name only when dir plus that name is a directory.
 */
package com.mellevia.utils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * File.list filter that keeps sub-directories only.
 */
public class DirectoryFilter {

	public FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			return new File(dir, name).isDirectory();
		}
	};
}
