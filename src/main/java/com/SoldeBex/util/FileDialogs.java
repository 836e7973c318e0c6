package com.SoldeBex.util;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.SoldeBex.log.ExceptionLog;

/**
 * Swing file and directory choosers that share one remembered directory, kept under the
 * "FileChooserPath" key of the user root preferences node. Every method reports failures and
 * returns null (or "") instead of throwing.
 */
public class FileDialogs {

    /**
     * set initial file directory for the dialog box and return the path
     * @return the last saved directory path, or an empty string
     */
    public static String loadLastDirectory(JFileChooser fileDialog) {

        try {
            // The key sits directly in the user root node, so every dialog here reads and writes
            // the same single value.
            Preferences prefs = Preferences.userRoot();

            // the last saved path
            String lastPath   = prefs.get("FileChooserPath", "");

            // use preference path if valid
            if (fileDialog != null) {
                // The stored path is applied only if PecosFileUtils.isDirectory accepts it;
                // otherwise the chooser keeps its own start directory. The stored path is returned
                // either way, and a null dialog still gets it read and returned.
                if (PecosFileUtils.isDirectory(lastPath)) {
                    File thisDirectory = new File(lastPath);
                    fileDialog.setCurrentDirectory(thisDirectory);
                }
            }

            return lastPath;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return "";
        }
    }

    /**
     * save current file directory for the dialog box
     * @param fileDialog the dialog whose current directory is saved
     */
    public static void saveLastDirectory(JFileChooser fileDialog) {

        try {
            // A null dialog is a no-op.
            if (fileDialog == null) {
                return;
            }

            File directory  = fileDialog.getCurrentDirectory();
            String pathName = directory.getAbsolutePath();

            // Only paths accepted by isDirectory are stored, so a rejected path never overwrites
            // the saved one.
            if (!PecosFileUtils.isDirectory(pathName)) {
                return;
            }

            Preferences prefs = Preferences.userRoot();

            // Overwrites the single shared value, so the last dialog approved decides where the
            // next one opens.
            prefs.put("FileChooserPath", pathName);
            // Pushes the change to the backing store now; any failure is logged, not thrown.
            prefs.sync();
            prefs.flush();
        } catch (Exception e) {
            ExceptionLog.report(e);
        }
    }

    /**
     * general function to throw up a save file dialog in the given directory
     * and return a complete file name for a selection (or null if no file
     * was selected)
     *  @return filePath - complete path with filename of the chosen file
     */
    public static String chooseSaveFileInDirectory(String directoryName, String extension) {
        // Neither reads nor updates the remembered directory. A null directoryName makes new File
        // throw, which ends as a null return.
        try {
            JFileChooser fileDialog = new JFileChooser();

            // start in the given directory
            File newDirectory = new File(directoryName);
            fileDialog.setCurrentDirectory(newDirectory);

            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // With a null parent the dialog has no owner window; the call blocks until the user
            // closes it.
            int result = fileDialog.showSaveDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // a selected directory does NOT return a file
            boolean isDir = fileDialog.getSelectedFile().isDirectory();
            if (isDir) {
                return null;
            }

            // the extension is not applied here
            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();


            return (fileChosen);

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * general function to throw up a save file dialog and return a complete
     * file name (with extension) for a selection (or null if no selection
     * was made)
     * @param extension - the desired file extension to add to the chosen
     *             file name
     *  @return filePath - complete path with filename for save operations
     *           with the desired extension.
     */
    public static String chooseSaveFile(String extension) {
        try {
            JFileChooser fileDialog = new JFileChooser();

            // set immediate directory from last saved location
            loadLastDirectory(fileDialog);

            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int result = fileDialog.showSaveDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // a selected directory does NOT return a file
            boolean isDir = fileDialog.getSelectedFile().isDirectory();
            if (isDir) {
                return null;
            }

            File chosenFile = fileDialog.getSelectedFile();

            if (chosenFile == null) {
                return null;
            }

            // remember the directory for the next dialog
            saveLastDirectory(fileDialog);

            // The directory is remembered only once a file, not a directory, was chosen, and
            // before the extension is added.
            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();

            // add the desired extension to the chosen name
            fileChosen = StringUtils.addExtensionSafely(fileChosen, extension);

            return (fileChosen);

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * general function to throw up an open file dialog allowing multiple
     * selections
     *
     * @return files - complete paths with filenames for chosen files
     *                 (null if nothing was chosen)
     */
    public static ArrayList<String> chooseOpenFiles(ArrayList<String> filters) {
        try {
            JFileChooser fileDialog = new JFileChooser();

            // set immediate directory from last saved location
            loadLastDirectory(fileDialog);

            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // With multi-select on, the results must come from getSelectedFiles, not
            // getSelectedFile.
            fileDialog.setMultiSelectionEnabled(true);

            // set the requested file types, if any
            if (filters != null && !filters.isEmpty()) {
                fileDialog.setFileFilter(new FileNameExtensionFilter(String.join(", ", filters),
                        filters.toArray(new String[0])));
            }

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // remember the directory for the next dialog
            saveLastDirectory(fileDialog);

            // simple multi select of one or more files
            File[] chosenFiles = fileDialog.getSelectedFiles();

            // The directory was already remembered above, even if this selection yields no usable
            // file.
            if (chosenFiles == null) {
                return null;
            }

            // nothing selected
            if (chosenFiles.length < 1) {
                return null;
            }

            // convert to path names
            ArrayList<String> paths = new ArrayList<String>();
            for (File thisFile : chosenFiles) {
                // only store "files" - no directories
                if (thisFile.isFile()) {
                    // isFile is false for names that do not exist, such as ones typed into the
                    // dialog, so they are dropped and the list can be empty although the user
                    // approved.
                    paths.add(thisFile.getAbsolutePath());
                }
            }

            // a possibly empty list
            return paths;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * Presents an open file dialog box for a single selection, with an
     * optional title and filter
     * @return the chosen file path, or null
     */
    public static String chooseOpenFileWithFilter(String sTitle, FileNameExtensionFilter filter) {
        try {
            JFileChooser fileDialog = new JFileChooser();

            // A null title keeps the chooser's default title.
            if (sTitle != null){
                fileDialog.setDialogTitle(sTitle);
            }

            // set an optional filter
            if (filter != null) fileDialog.setFileFilter(filter);

            // set immediate directory from last saved location
            loadLastDirectory(fileDialog);

            // No directory check follows, so FILES_ONLY mode alone keeps directories out of the
            // result.
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // The directory is remembered on every approved selection.
            saveLastDirectory(fileDialog);
            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();

            return fileChosen;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;

        }
    }

    /**
     * general function to throw up an open file dialog for a single file
     *
     * @return filePath - complete path with filename for the chosen file
     */
    public static String chooseOpenFile() {
        try {
            JFileChooser fileDialog = new JFileChooser();

            // set immediate directory from last saved location
            loadLastDirectory(fileDialog);

            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            saveLastDirectory(fileDialog);

            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();

            return fileChosen;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * open file dialog in the given directory and return the complete file
     * name for a selection (null if a directory or nothing was chosen)
     * @param directoryName - target directory for selection
     * @param filter        - the desired file filter (NULL if no filter)
     * @return filePath     - complete path with filename for open operations
     */
    public static String chooseOpenFileInDirectory(String directoryName, FileNameExtensionFilter filter) {

        try {
            JFileChooser fileDialog = new JFileChooser();

            // start in the given directory
            File newDirectory = new File(directoryName);
            // Opens at directoryName and ignores the remembered directory, but still updates it on
            // success, so later dialogs that load the saved path start where this one ended.
            fileDialog.setCurrentDirectory(newDirectory);

            // force selections to be files
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            // set desired format if present
            if (filter != null) {
                fileDialog.setFileFilter(filter);
            }

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // a selected directory does NOT return a file
            boolean isDir = fileDialog.getSelectedFile().isDirectory();
            if (isDir) {
                return null;
            }

            if (fileDialog.getSelectedFile() == null) {
                return null;
            }

            // only save files (not directory selections)
            saveLastDirectory(fileDialog);

            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();

            return fileChosen;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * open file dialog in the given directory and return the complete file
     * name for a selection (null if a directory or nothing was chosen)
     * @param directoryName - target directory for selection
     * @return filePath     - complete path with filename for open operations
     */
    public static String chooseOpenFileInDirectory(String directoryName) {

        try {
            JFileChooser fileDialog = new JFileChooser();

            // start in the given directory
            File newDirectory = new File(directoryName);
            // Same as the overload above, without a filter.
            fileDialog.setCurrentDirectory(newDirectory);

            // force selections to be files
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // a selected directory does NOT return a file
            boolean isDir = fileDialog.getSelectedFile().isDirectory();
            if (isDir) {
                return null;
            }

            if (fileDialog.getSelectedFile() == null) {
                return null;
            }

            // only save files (not directory selections)
            saveLastDirectory(fileDialog);

            String fileChosen = fileDialog.getSelectedFile().getAbsolutePath();

            return fileChosen;

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }

    /**
     * general function to choose a directory with the given dialog title
     *
     * @return filePath - complete path of the selected directory
     */
    public static String chooseDirectory(String message) {
        try {
            JFileChooser fileDialog = new JFileChooser();

            // provide user with an indication of Intent!
            fileDialog.setDialogTitle(message);

            // set immediate directory from last saved location
            loadLastDirectory(fileDialog);

            // Directory mode: the approved selection is itself a directory and is returned as is.
            fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int result = fileDialog.showOpenDialog(null);

            // user canceled, return NO name
            if (result != JFileChooser.APPROVE_OPTION) {
                return null;
            }

            // The value saved here is the chooser's current directory, which need not be the
            // directory that was selected.
            saveLastDirectory(fileDialog);

            return fileDialog.getSelectedFile().getAbsolutePath();

        } catch (Exception e) {
            ExceptionLog.report(e);

            return null;
        }
    }
}
