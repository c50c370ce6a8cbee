/*
 * Collects project names from a folder listing for a caller that shows them by name.
 */
package com.mellevia.controllers;

import com.mellevia.utils.Flags;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the project files of a folder.
 */
public class ProjectController {

	/**
	 * Adds to outNames the name without ".pro" of each "*.pro" file in folder (ProjectsListDialog
	 * adds the extension back) and returns how many were added; 0 for a missing folder.
	 */
	public int getFiles(String folder, ArrayList<String> outNames) {
		int count = 0;
		// listFiles gives null when folder is not a readable directory, which leads to the 0
		// result; the names come in whatever order listFiles returns them.
		File[] files = new File(folder).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.endsWith(Flags.FILE_PROJECT_EXT)) {
					outNames.add(name.substring(0, name.length() - Flags.FILE_PROJECT_EXT.length()));
					count++;
				}
			}
		}
		return count;
	}
}
