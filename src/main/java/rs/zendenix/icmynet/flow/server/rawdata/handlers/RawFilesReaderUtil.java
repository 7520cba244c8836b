/*
 * Finds archive files on disk for the raw-data reader. loadFolders reads the archive, legacy and
 * temp folder paths from system properties, or their defaults, into static fields. decodeFileNames
 * and extractLegacyFile read those fields, so loadFolders, or setArchiveFolder for the archive
 * path, must run first. Each built path is checked with isInsideFolder, and an invalid name, a
 * parse failure or an IO failure gives null instead of an exception. transformCFlowToTinyFlow
 * converts the lists read from legacy files into TinyFlow lists.
 */
package rs.zendenix.icmynet.flow.server.rawdata.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.persistence.EntityManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import rs.ac.bg.rcub.netflow.collector.cflow.CFlow;
import rs.zendenix.icmynet.flow.archiver.FileDateFormat;
import rs.zendenix.icmynet.flow.archiver.TinyFlow;
import rs.zendenix.icmynet.flow.shared.rawdata.FileInfo;
import rs.zendenix.icmynet.manager.EntityManagerProvider;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManager;
import rs.zendenix.icmynet.manager.common.SystemPropertiesManagerImpl;
import rs.zendenix.icmynet.model.netflow.configuration.FlowConfigurationDefaults;

/**
 * Utility Methods
 */
public final class RawFilesReaderUtil {

    private static final Logger logger = LogManager.getLogger(RawFilesReaderUtil.class);
    /**
     * Static and shared by every caller; these stay null until loadFolders or setArchiveFolder
     * assigns them.
     */
    private static String legacyFolder;
    private static String tempFolder;
    private static String archiveFolder;

    // this static method loads the folders . 
    static void loadFolders() {

        // A new EntityManager is made on each call, and the finally block closes it even when a
        // property lookup throws.
        EntityManager em = EntityManagerProvider.empInstance.getEmf().createEntityManager();
        try {
            SystemPropertiesManager sm = new SystemPropertiesManagerImpl();
            sm.setEm(em);
            archiveFolder = sm.getTextProperty("netflow", FlowConfigurationDefaults.ARCHIVE_FOLDER.getName());
            // A missing property falls back to the default from FlowConfigurationDefaults. The
            // same pattern repeats for each folder.
            if (archiveFolder == null) {
                archiveFolder = (String) FlowConfigurationDefaults.ARCHIVE_FOLDER.getDefaultValue();
            }
            legacyFolder = sm.getTextProperty("netflow", FlowConfigurationDefaults.LEGACY_FOLDER.getName());
            if (legacyFolder == null) {
                legacyFolder = (String) FlowConfigurationDefaults.LEGACY_FOLDER.getDefaultValue();
            }
            tempFolder = sm.getTextProperty("netflow", FlowConfigurationDefaults.TEMP_FOLDER.getName());
            if (tempFolder == null) {
                tempFolder = (String) FlowConfigurationDefaults.TEMP_FOLDER.getDefaultValue();
            }
        } finally {
            em.close();
        }
    }

    
    /**
     * Converts list of FileInfo to list of string file names.
     *
     * @param files
     * @return
     */
    static ArrayList<String> decodeFileNames(List<FileInfo> files) {
        FileDateFormat fdf = new FileDateFormat();
        ArrayList<String> names = new ArrayList<>();
        for (FileInfo fi : files) {
            // Legacy ".zip" names are kept bare, because extractLegacyFile later resolves them
            // against legacyFolder. All other names become full archive paths.
            if (fi.getName().endsWith(".zip")) {
                names.add(fi.getName());
            } else {
                // This may add null when decodeFileName rejects the name, so the result can hold
                // null entries.
                names.add(decodeFileName(fi, fdf));
            }
        }

        return names;
    }

    /**
     * Reconstructs full file path from FileInfo object.
     *
     * @param fi
     * @return
     */
    private static String decodeFileName(FileInfo fi, FileDateFormat fdf) {
        try {
            // Only the part before the last dot is parsed as the file's timestamp.
            Date date = fdf.parse(fi.getName().substring(0, fi.getName().lastIndexOf('.')));
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            StringBuffer fileName = new StringBuffer(archiveFolder);
            fileName.append(File.separator).append(cal.get(Calendar.YEAR));
            // Calendar months start at zero, hence the +1. No part is zero-padded, so the third
            // month, fifth day, hour 14 give archiveFolder/YYYY/3/5/14.
            fileName.append(File.separator).append(cal.get(Calendar.MONTH) + 1);
            fileName.append(File.separator).append(cal.get(Calendar.DAY_OF_MONTH));
            fileName.append(File.separator).append(cal.get(Calendar.HOUR_OF_DAY));
            String folder = fileName.toString();
            fileName.append(File.separator).append(fi.getName());
            // The canonical full path must start with the hour folder, or null is returned.
            if (!isInsideFolder(folder, fileName.toString())) {
                logger.error("Invalid filename " + fi.getName());
                return null;
            }
            return fileName.toString();
        } catch (ParseException e) {
            logger.fatal("ParseException, invalid filename for " + fi.getName() + " - " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Extract file from legacy archive using 'key' string as temp file identifier and default temp folder.
     * Only the first entry of the archive is extracted.
     *
     * @param file
     * @param key
     * @return
     */
    static String extractLegacyFile(String file, String key) {
        try {
            String zipPath = legacyFolder + File.separator + file;
            // The zip path has to resolve under legacyFolder, the same check used for archive
            // paths.
            if (!isInsideFolder(legacyFolder + File.separator, zipPath)) {
                logger.error("Invalid legacy file name " + file);
                return null;
            }
            ZipFile zip = new ZipFile(zipPath);
            Enumeration entries = zip.entries();
            String extractedFile = null;

            // An archive with no entries leaves extractedFile null, and null is returned.
            if (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                long size = entry.getSize();
                File folder = new File(tempFolder);
                long free = folder.getFreeSpace();
                // Low space only logs a warning, and extraction goes on anyway. getSize returns -1
                // when the size is unknown, so the check then never fires.
                if (free < size) {
                    logger.warn("Not enough space to extract new file, deleting session files");
                    // TODO delete session files and try to allocate space 
                }

                InputStream zis = zip.getInputStream(entry);

                // The temp name is the key followed by the zip name minus its four-character
                // ".zip" suffix, plus ".tmp". For example, key "s1" and "a.zip" give
                // tempFolder/s1a.tmp, so each key gets its own copy.
                extractedFile = tempFolder + File.separator + key
                        + file.substring(0, file.length() - 4) + ".tmp";
                if (!isInsideFolder(tempFolder + File.separator, extractedFile)) {
                    logger.error("Invalid legacy file name " + file);
                    zis.close();
                    zip.close();
                    return null;
                }
                FileOutputStream fos = new FileOutputStream(extractedFile);
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at end of stream, and the data is copied in chunks of up to 4096
                // bytes.
                while ((len = zis.read(buffer)) >= 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                zis.close();
                logger.debug("Extracting file " + file + " to " + extractedFile);
            }

            zip.close();
            return extractedFile;
        } catch (IOException e) {
            logger.error("Error while extracting file " + file, e);
            return null;
        }
    }

    /**
     * Transforms list of CFlows to list of TinyFlows
     *
     * @param legacyList
     * @return
     */
    static List<TinyFlow> transformCFlowToTinyFlow(List<CFlow> legacyList) {
        List<TinyFlow> list = new ArrayList<TinyFlow>();
        // A null list gives an empty list, not null.
        if (legacyList != null) {
            for (CFlow cFlow : legacyList) {
                list.add(new TinyFlow(cFlow));
            }
        }
        return list;
    }

    /**
     * Canonical paths resolve ".." segments and links before comparing. A separator is appended to
     * the base, so a folder "arch" does not match a sibling "archive2". Any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sets the archive folder.
     *
     * @param archiveFolder
     *
     */
    public static void setArchiveFolder(String archiveFolder) {
        // Only the archive path changes here; the legacy and temp folders keep their current
        // values.
        RawFilesReaderUtil.archiveFolder = archiveFolder;
    }
}
