/*
 * Locates the MAP, ID, PGD and IND files that sit beside a TAB file and hands out new readers over
 * them, and also keeps a cache of parsed TABFile objects shared by all instances. The constructor
 * resolves the companion files once. Each create method then opens a new reader per call through
 * the channel provider that NativeFileChannelPool gives for the volatility flag. The IND and MAP
 * methods keep the first header they read so later readers can reuse it. A volatile request first
 * checks the file's modification time, and a changed time forces a full reread that replaces the
 * stored header. DAT access goes to the supplied DATReaderFactory.
 */
package com.zalberio.midev.dp.tab;

import com.zalberio.midev.dp.tab.dat.DATReader;
import com.zalberio.midev.dp.tab.id.IDReader;
import com.zalberio.midev.dp.tab.id.IDReaderNativeX;
import com.zalberio.midev.dp.tab.id.IIDReader;
import com.zalberio.midev.dp.tab.ind.INDHeader;
import com.zalberio.midev.dp.tab.ind.INDReader;
import com.zalberio.midev.dp.tab.io.NativeFileChannelPool;
import com.zalberio.midev.dp.tab.map.MapFile;
import com.zalberio.midev.dp.tab.map.MapFileHeader;
import com.zalberio.midev.dp.tab.pgd.PreparedGeometryFile;
import com.zalberio.midev.dp.tab.tab.DBType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.dp.tab.tab.TABFileReaderException;
import com.zalberio.midev.dp.tab.tab.TABReader;
import com.zalberio.midev.dp.tab.util.cache.AbstractCachedObject;
import com.zalberio.midev.dp.tab.util.cache.Cache;
import com.zalberio.midev.dp.tab.util.cache.CacheImpl;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.io.channels.IFileChannelProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used to collate all of the related MAP/ID/PGD/DAT/IND readers for a single NativeTable.
 * It provides a uniform way to create random access readers using the {@link NativeFileChannelPool}.
 */
final class NativeFileReaderFactory
{
    private static final Logger LOG = LoggerFactory.getLogger(NativeFileReaderFactory.class);

    /**
     * Parsed TAB description: its index info decides whether an IND file is looked up, its DB type
     * picks the ID reader class, and its character set goes to every MapFile.
     */
    private final TABFile m_fileTAB;

    /**
     * Null when the file is absent; ID and PGD are only looked up when a MAP file exists.
     */
    private final File m_mapFile;
    private final File m_idFile;
    private final File m_indFile;
    private final File m_pgdFile;

    private final DATReaderFactory m_datReaderFactory;

    /**
     * Taken from the first reader built and passed to later readers, until a volatile request sees
     * a new modification time and replaces it.
     */
    private INDHeader m_indHeader;
    private MapFileHeader m_mapHeader;

    /**
     * Modification times that match the stored headers; Long.MIN_VALUE when the file is absent.
     */
    private long m_indLastModified;
    private long m_mapLastModified;

    /**
     * Keyed by TABFileCacheKey, so read-only and non-read-only parses of the same file are cached
     * as separate entries.
     */
    private final static Cache<TABFile> TAB_FILE_CACHE = new CacheImpl<TABFile>();
    /**
     * Caching is on unless the property is set to something other than "true" (case-insensitive);
     * an unset property defaults to "true".
     */
    private final static boolean CACHING_ENABLED =
            "true".equalsIgnoreCase(
                    System.getProperty("com.zalberio.mxj.tab.caching", String.valueOf(true)));

    /**
     * Creates a NativeFileReaderFactory.
     */
    NativeFileReaderFactory(TABFile fileTAB, File tabFile, DATReaderFactory datReaderFactory)
    {
        tabFile = FileUtilities.getRequiredActualFile(tabFile);

        File directory = tabFile.getParentFile();
        // Strips a trailing .tab in any case, so Roads.TAB gives Roads; each companion lookup
        // passes the directory, this base name and an extension.
        String basename = StringUtils.removeEndIgnoreCase(tabFile.getName(), ".tab");

        File idFile = null;
        File pgdFile = null;

        m_fileTAB = fileTAB;
        m_mapFile = FileUtilities.getFileWithExtension(directory, basename, "map");
        // Recorded here so the PGD date check below and later volatile MAP requests compare
        // against it.
        m_mapLastModified = (m_mapFile == null) ? Long.MIN_VALUE : m_mapFile.lastModified();
        if (m_mapFile != null)
        {
            idFile = FileUtilities.getFileWithExtension(directory, basename, "id");
            pgdFile = FileUtilities.getFileWithExtension(directory, basename, "pgd");
            // A PGD modified before the MAP is dropped with a warning, and so is one whose version
            // PreparedGeometryFile does not support; hasPreparedGeometryFile then reports false.
            if (pgdFile != null && pgdFile.lastModified() < m_mapLastModified)
            {
                LOG.warn("PGD file found, but out of date. " + pgdFile.getPath());
                pgdFile = null;
            }
            else if (pgdFile != null)
            {
                if (!PreparedGeometryFile.isSupportedVersion(pgdFile))
                {
                    pgdFile = null;
                }
            }
        }
        m_idFile = idFile;
        m_pgdFile = pgdFile;

        // The IND file is only looked up when the TAB declares index info, so a null or empty list
        // leaves m_indFile null even if an .ind file exists.
        if (fileTAB.getIndexInfo() == null || fileTAB.getIndexInfo().isEmpty())
        {
            m_indFile = null;
        }
        else
        {
            m_indFile = FileUtilities.getFileWithExtension(directory, basename, "ind");
        }
        m_datReaderFactory = datReaderFactory;

        m_indLastModified = (m_indFile == null) ? Long.MIN_VALUE : m_indFile.lastModified();
    }

    /**
     * Returns the TABFile associated with the factory.
     */
    public TABFile getTABFile()
    {
        return m_fileTAB;
    }

    public boolean hasMAPFile()
    {
        return m_mapFile != null;
    }

    public boolean hasINDFile()
    {
        return m_indFile != null;
    }

    public IIDReader createIDReader()
    {
        if (m_idFile == null)
        {
            return null;
        }

        // NATIVEX tables use IDReaderNativeX and every other DB type uses IDReader; the method
        // returns null when no ID file was found.
        if (m_fileTAB.getDbType() == DBType.NATIVEX)
        {
            return new IDReaderNativeX(m_idFile);
        }
        else
        {
            return new IDReader(m_idFile);
        }
    }

    /**
     * Returns a new reader on each call, or null when there is no IND file.
     */
    public INDReader createINDReader(boolean isVolatile)
    {
        // The provider is fetched before the null check, so this happens even when null is
        // returned.
        IFileChannelProvider fileChannelProvider = NativeFileChannelPool.getProvider(isVolatile);

        if (m_indFile == null)
        {
            return null;
        }
        else
        {
            INDReader result;
            // The first call reads the header straight from the file without a time check, and
            // m_indLastModified keeps the value taken in the constructor.
            if (m_indHeader == null)
            {
                result = new INDReader(fileChannelProvider.get(m_indFile), m_fileTAB.getIndexInfo());
                m_indHeader = result.getHeader();
            }
            else if (isVolatile)
            {
                // Only volatile requests look at the file again; for example, a stored time of
                // 1000 and a current time of 2000 triggers a reread and stores 2000.
                long lastModified = m_indFile.lastModified();

                if (m_indLastModified != lastModified)
                {
                    result = new INDReader(fileChannelProvider.get(m_indFile), m_fileTAB.getIndexInfo());
                    m_indHeader = result.getHeader();
                    m_indLastModified = lastModified;
                }
                else
                {
                    result = new INDReader(fileChannelProvider.get(m_indFile), m_fileTAB.getIndexInfo(), m_indHeader);
                }
            }
            else
            {
                // Non-volatile requests skip the time check and always pass the stored header.
                result = new INDReader(fileChannelProvider.get(m_indFile), m_fileTAB.getIndexInfo(), m_indHeader);
            }
            return result;
        }
    }

    /**
     * Returns null when no DAT factory was supplied; otherwise it passes the volatility flag
     * through.
     */
    public DATReader createDATReader(boolean isVolatile)
    {
        if (m_datReaderFactory == null)
        {
            return null;
        }

        return m_datReaderFactory.createDATReader(isVolatile);
    }

    /**
     * Follows the same header scheme as createINDReader, using m_mapHeader and m_mapLastModified,
     * and passes the TAB's character set to every MapFile.
     */
    public MapFile createMAPReader(boolean isVolatile)
    {
        IFileChannelProvider fileChannelProvider = NativeFileChannelPool.getProvider(isVolatile);

        if (m_mapFile == null)
        {
            return null;
        }
        else
        {
            MapFile result;
            if (m_mapHeader == null)
            {
                result = new MapFile(fileChannelProvider.get(m_mapFile), m_fileTAB.getCharSet());
                m_mapHeader = result.getMapHeader();
            }
            else if (isVolatile)
            {
                long lastModified = m_mapFile.lastModified();

                if (m_mapLastModified != lastModified)
                {
                    result = new MapFile(fileChannelProvider.get(m_mapFile), m_fileTAB.getCharSet());
                    m_mapHeader = result.getMapHeader();
                    m_mapLastModified = lastModified;
                }
                else
                {
                    result = new MapFile(fileChannelProvider.get(m_mapFile), m_mapHeader, m_fileTAB.getCharSet());
                }
            }
            else
            {
                result = new MapFile(fileChannelProvider.get(m_mapFile), m_mapHeader, m_fileTAB.getCharSet());
            }
            return result;
        }
    }

    public PreparedGeometryFile createPreparedGeometryFile(boolean isVolatile)
    {
        if (m_pgdFile == null)
        {
            return null;
        }

        IFileChannelProvider fileChannelProvider = NativeFileChannelPool.getProvider(isVolatile);

        // Each PGD reader gets its own new MapFile, so a volatile call here may also refresh
        // m_mapHeader.
        return new PreparedGeometryFile(createMAPReader(isVolatile), fileChannelProvider.get(m_pgdFile));
    }

    public boolean hasPreparedGeometryFile()
    {
        return m_pgdFile != null;
    }

    /**
     * Returns a TABFile for a TAB File. The TABFile is read from the TABReader class. This method behaves as
     * <pre>{@code
     * getTABFile(tabFile, true);
     * }</pre>
     * @param tabFile the file to read.
     * @return the resulting TABFile.
     * @see #getTABFile(java.io.File, boolean)
     */
    public static TABFile getTABFile(File tabFile)
    {
        return getTABFile(tabFile, true);
    }

    /**
     * Returns a TABFile for a TAB File. The TABFile is read from the TABReader class.
     * If possible, the TABFile will be returned from an internal cache. Otherwise, it is read.
     *
     * @param tabFile the file to read.
     * @param isReadOnly set to true for optimizations by read writers, <code>false</code> if you want the tab file readers to do none of those optimizations.
     * @return the resulting TABFile.
     * @throws com.zalberio.midev.dp.tab.tab.TABFileReaderException
     *          If an error occurred while reading the file.
     */
    public static TABFile getTABFile(File tabFile, boolean isReadOnly)
    {
        // The cache key uses the resolved file, but the exception below reports the tabFile the
        // caller passed in.
        File actualFile = FileUtilities.getRequiredActualFile(tabFile);

        TABFileCacheKey tabCacheKey = new TABFileCacheKey(actualFile, isReadOnly);
        try
        {

            if (!CACHING_ENABLED)
            {
                // With caching off, every call parses the file again.
                return TABReader.read(new FileInputStream(actualFile), isReadOnly);
            }
            else
            {
                TABFileCachedObject tabFileCachedObject =
                        (TABFileCachedObject) TAB_FILE_CACHE.getObject(tabCacheKey);

                // An entry is stale when the file's current modification time differs from the
                // time recorded when the entry was made; it is removed, and the file is read again
                // and re-added.
                if (tabFileCachedObject != null && tabFileCachedObject.isStale()) // just make sure
                {
                    TAB_FILE_CACHE.removeObject(tabCacheKey);
                    tabFileCachedObject = null;
                }

                if (tabFileCachedObject == null)
                {
                    tabFileCachedObject = new TABFileCachedObject(
                        actualFile, TABReader.read(new FileInputStream(actualFile), isReadOnly));
                    TAB_FILE_CACHE.addObject(tabCacheKey, tabFileCachedObject);
                }

                return tabFileCachedObject.getObject();
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (IOException e)
        {
            // Runtime exceptions are rethrown unchanged above; only an IOException, such as one
            // from opening the FileInputStream, is wrapped here.
            throw new TABFileReaderException("Error reading from file.", tabFile, e);
        }
    }

    /**
     * Pairs a parsed TABFile with the file's modification time at the moment it was cached.
     */
    private static class TABFileCachedObject extends AbstractCachedObject<TABFile>
    {
        private final File m_tabFile;
        private final long m_lastModified;

        private TABFileCachedObject(File tabFile, TABFile fileTAB)
        {
            super(fileTAB);
            m_tabFile = tabFile;
            m_lastModified = m_tabFile.lastModified();
        }

        @Override
        public boolean isStale()
        {
            return m_tabFile.lastModified() != m_lastModified;
        }
    }

    /**
     * Cache key made of the file, the read-only flag and the file's modification time, which is
     * read live.
     */
    private static final class TABFileCacheKey
    {
        private final File m_file;
        private final boolean m_isReadOnly;

        TABFileCacheKey(File tabFile, boolean isReadOnly)
        {
            this.m_file = tabFile;
            this.m_isReadOnly = isReadOnly;
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }

            TABFileCacheKey cacheKey = (TABFileCacheKey) o;

            if (m_isReadOnly != cacheKey.m_isReadOnly)
            {
                return false;
            }
            // Both times are read when the comparison runs, so two keys for the same File compare
            // equal whenever their flags match.
            if (m_file.lastModified() != cacheKey.m_file.lastModified())
            {
                return false;
            }
            if (!m_file.equals(cacheKey.m_file))
            {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode()
        {
            int result;
            result = m_file.hashCode();
            result = 31 * result + (m_isReadOnly ? 1 : 0);
            // The long time is cut to its low 32 bits by the int cast; for example, 0x100000005
            // adds 5. Because it is read live, the hash follows the file's current time rather
            // than the time at insertion.
            result = 31 * result + (int) m_file.lastModified();
            return result;
        }

        public File getTabFile()
        {
            return m_file;
        }

        public boolean isReadOnly()
        {
            return m_isReadOnly;
        }
    }

    /**
     * Lists only the companion files that were found, in the order DAT, MAP, ID, PGD, IND; the TAB
     * file itself is not included, and the list is empty when none were found.
     */
    public List<File> getFiles()
    {
        List<File> files = new ArrayList<File>(5);
        // The tab may have a DAT.
        File datFile = m_datReaderFactory == null ? null : m_datReaderFactory.getDatFile();
        if (datFile != null)
        {
            files.add(datFile);

        }


        // Map,ID, PGD
        // The tab may have a MAP file associated.
        if (hasMAPFile())
        {
            files.add(m_mapFile);
            if (m_idFile != null)
            {
                files.add(m_idFile);
            }
            if (m_pgdFile != null)
            {
                files.add(m_pgdFile);
            }

        }

        if (hasINDFile())
        {
            files.add(m_indFile);
        }
        return files;
    }

}
