/*
 * Extracts a zip archive into a directory and optionally reports progress. unzip opens the file as
 * a stream. Only when a listener is given does it first count entries with countEntries, so that
 * extractEntries' running entry count can be turned into a percentage. extractEntries walks the
 * entries in stream order, refuses any whose resolved path leaves the output directory, and
 * reports true only when the end of the archive is reached. Streams are closed on each exit path,
 * with close failures only logged.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * Returns false on an I/O failure opening the archive or when extraction stops early. Errors
     * other than IOException propagate after the source stream is closed.
     */
    public static boolean unzip(String zip, String outDir, final UnzipProgressListener listener) {
        InputStream zipSource = null;
        boolean result = false;
        try {
            zipSource = new FileInputStream(zip);
            // Counting opens the archive a second time as a ZipFile. Without a listener this is
            // skipped and total stays 0.
            final int total = listener != null ? countEntries(new File(zip)) : 0;
            result = extractEntries(zipSource, outDir, new ExtractProgressListener() {
                public void onProgress(int current) {
                    if (listener != null) {
                        // The percentage is current times 100 over total, truncated: 3 of 8
                        // entries gives 37. A total of 0, from an unreadable or empty archive,
                        // always reports 0.
                        listener.onProgress(total == 0 ? 0 : (int) ((((float) current) * 100.0f) / ((float) total)));
                    }
                }
            });
            if (zipSource != null) {
                try {
                    zipSource.close();
                } catch (IOException e) {
                    PartyLog.infoWithTrace("ZipCore", e);
                }
            }
            return result;
        } catch (IOException e2) {
            PartyLog.infoWithTrace("ZipCore", e2);
            if (zipSource != null) {
                try {
                    zipSource.close();
                } catch (IOException e3) {
                    PartyLog.infoWithTrace("ZipCore", e3);
                }
            }
            return result;
        } catch (Throwable th) {
            if (zipSource != null) {
                try {
                    zipSource.close();
                } catch (IOException e4) {
                    PartyLog.infoWithTrace("ZipCore", e4);
                }
            }
            throw th;
        }
    }

    public static boolean unzip(String zip, String outDir) {
        return unzip(zip, outDir, null);
    }

    /**
     * Creates the output directory if needed and returns false if it cannot. A path escape, a
     * failed directory creation or an I/O error reading the archive ends the method with result
     * still false, leaving entries already written on disk. A failure writing one file is only
     * logged, and extraction continues with the next entry.
     */
    private static boolean extractEntries(InputStream zipSource, String outputDirectory, ExtractProgressListener listener) {
        OutputStream os;
        boolean result = false;
        ZipInputStream inputStream = null;
        File outputDir = new File(outputDirectory);
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            return false;
        }
        try {
            inputStream = new ZipInputStream(zipSource);
            int count = 0;
            while (true) {
                ZipEntry entry = inputStream.getNextEntry();
                if (entry == null) {
                    // every entry was handled
                    result = true;
                    break;
                }
                File outputEntryFile;
                String entry_name = new String(entry.getName().getBytes("UTF-8"), "UTF-8");
                if (entry.isDirectory()) {
                    // Each target is built by joining the output path and the entry name with the
                    // platform separator, then checked before anything touches the disk.
                    outputEntryFile = new File(outputDir.getPath() + File.separator + entry_name);
                    // A name such as ../x.txt resolves outside outputDir, so extraction stops here
                    // and the method returns false.
                    if (!isInsideDirectory(outputDir, outputEntryFile)) {
                        break;
                    }
                    // Only the directory itself is created, not missing parents, so a nested
                    // directory entry listed before its parent stops extraction.
                    if (!outputEntryFile.exists() && !outputEntryFile.mkdir()) {
                        break;
                    }
                } else {
                    outputEntryFile = new File(outputDir.getPath() + File.separator + entry_name);
                    if (!isInsideDirectory(outputDir, outputEntryFile)) {
                        break;
                    }
                    os = null;
                    try {
                        // An existing file is overwritten. If the parent directory does not exist
                        // yet, opening fails, the error is only logged, and the entry is skipped
                        // but still counted.
                        os = new FileOutputStream(outputEntryFile, false);
                        byte[] buffer = new byte[4096];
                        while (true) {
                            // read on a ZipInputStream returns -1 at the end of the current entry,
                            // so each file receives only its own bytes.
                            int numberOfBytesread = inputStream.read(buffer, 0, buffer.length);
                            if (numberOfBytesread == -1) {
                                break;
                            }
                            os.write(buffer, 0, numberOfBytesread);
                        }
                        if (os != null) {
                            try {
                                os.flush();
                            } catch (Exception e) {
                                PartyLog.infoWithTrace("ZipCore", e);
                            }
                            try {
                                os.close();
                            } catch (Exception e2) {
                                PartyLog.infoWithTrace("ZipCore", e2);
                            }
                        }
                    } catch (Exception e3) {
                        PartyLog.infoWithTrace("ZipCore", e3);
                        if (os != null) {
                            try {
                                os.flush();
                            } catch (Exception e22) {
                                PartyLog.infoWithTrace("ZipCore", e22);
                            }
                            try {
                                os.close();
                            } catch (Exception e222) {
                                PartyLog.infoWithTrace("ZipCore", e222);
                            }
                        }
                    } catch (Throwable th) {
                        if (os != null) {
                            try {
                                os.flush();
                            } catch (Exception e2222) {
                                PartyLog.infoWithTrace("ZipCore", e2222);
                            }
                            try {
                                os.close();
                            } catch (Exception e22222) {
                                PartyLog.infoWithTrace("ZipCore", e22222);
                            }
                        }
                        throw th;
                    }
                }
                // Counted after each processed entry, including a file whose write failed.
                count++;
                if (listener != null) {
                    listener.onProgress(count);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    PartyLog.infoWithTrace("ZipCore", e4);
                }
            }
        } catch (IOException e5) {
            PartyLog.infoWithTrace("ZipCore", e5);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e42) {
                    PartyLog.infoWithTrace("ZipCore", e42);
                }
            }
        } catch (Throwable th2) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e422) {
                    PartyLog.infoWithTrace("ZipCore", e422);
                }
            }
            throw th2;
        }
        return result;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. A separator is appended to
     * the base so that /out/dir2 is not taken as inside /out/dir.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Internal progress hook that receives the running count of entries processed, not a
     * percentage.
     */
    interface ExtractProgressListener {
        void onProgress(int i);
    }

    /**
     * Returns the entry count from the archive, or 0 for a null file or when the archive cannot be
     * opened; an opened ZipFile is closed on every path.
     */
    public static int countEntries(File zip) {
        int count = 0;
        if (zip == null) {
            return 0;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            count = zipFile.size();
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    PartyLog.infoWithTrace("ZipCore", e);
                }
            }
        } catch (IOException e2) {
            PartyLog.infoWithTrace("ZipCore", e2);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e3) {
                    PartyLog.infoWithTrace("ZipCore", e3);
                }
            }
        } catch (Throwable th) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e4) {
                    PartyLog.infoWithTrace("ZipCore", e4);
                }
            }
            throw th;
        }
        return count;
    }
}
