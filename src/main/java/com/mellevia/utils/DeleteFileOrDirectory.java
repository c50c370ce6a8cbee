/*
 * Deletes a file or directory path. For a single file, it also removes the companion calibration
 * files: for a path containing ".nct", the calibration file and tile folder that TileFileTools
 * derives from it; for any other path, the two calibration names that FormaTer builds.
 */
package com.mellevia.utils;

import com.mellevia.tile.TileFileTools;

import java.io.File;

public class DeleteFileOrDirectory {

    public void delete(final String fileOrDirectory) {
        final File f = new File(fileOrDirectory);
        if (f.isDirectory()) {
            deleteRecursive(f);
        }
        else {
            f.delete();
            if (fileOrDirectory.contains(".nct")) {
                final String tileFolder = TileFileTools.getTileFolderFromTileFile(fileOrDirectory);
                final String tileFolderCalib = TileFileTools.getCalibrationFromTileFolder(tileFolder);
                final File calibFile = new File(tileFolderCalib);
                calibFile.delete();
                deleteRecursive(new File(tileFolder));
            }
            else {
                final File calibFile_1 = new File(FormaTer.GetCalibrationFileName(fileOrDirectory));
                calibFile_1.delete();
                final File calibFile_2 = new File(FormaTer.GetOziCalibrationFileName(fileOrDirectory));
                calibFile_2.delete();
            }
        }
    }

    /**
     * Works depth-first: children are deleted first because File.delete removes only empty
     * directories. File.delete reports failure by returning false, which is not checked here.
     */
    private void deleteRecursive(final File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (final File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
