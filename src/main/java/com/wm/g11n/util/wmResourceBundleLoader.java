/*
 * Loads ResourceBundles by base name and locale. It searches the class loader first, then an index
 * of .class and .properties files found in registered resource directories and in the jar or zip
 * archives inside them. Registering a directory fills two index maps, one for loose files and one
 * for archive entries, guarded by one reader/writer lock; where two sources hold the same path,
 * the one indexed first keeps it. Public lookups go through a bounded cache keyed by base name
 * plus locale, with entries stamped from an access counter. A miss runs getBundleImpl, which walks
 * the locale's name stem, tries the fallback locale, and links found bundles into parent chains
 * recorded in cacheList. init sets the cache size and can schedule a daemon timer task that calls
 * cleanUpCache.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class wmResourceBundleLoader 
{
    /**
     * Marker used as the not-found value when getBundleImpl gets a null loader. Otherwise the
     * loader object itself plays that role, and all comparisons against it are by identity.
     */
    private static final Integer DEFAULT_NOT_FOUND = new Integer(-1);
    /**
     * Initial capacity for vectors of stem names; calculateBundleNames yields at most three of
     * them (language, country, variant).
     */
    private static final int MAX_BUNDLES_SEARCHED = 3;
    private static final int INITIAL_CACHE_SIZE = 25;
    private static final float CACHE_LOAD_FACTOR = 1.0F;

    /**
     * Used as part of every key in cacheList and underConstruction, and as the second locale tried
     * when the requested one yields no stem bundle.
     */
    private static Locale m_FallbackLocale = new Locale("en", "US");
    /**
     * Loaded bundles by key; they stay until the program ends.
     */
    private static Map cacheList = new HashMap(INITIAL_CACHE_SIZE,
                                                       CACHE_LOAD_FACTOR);
    /**
     * Maps a lookup key to the Thread currently loading that name. It is read and written only
     * while holding the cacheList monitor. Entries are removed by putBundleInCache or by
     * cleanUpConstructionList.
     */
    private static final Hashtable underConstruction = new Hashtable
                                                    (MAX_BUNDLES_SEARCHED,
                                                     CACHE_LOAD_FACTOR);
    /**
     * One mutable key reused for every probe into cacheList and underConstruction, so it is
     * touched only inside synchronized(cacheList). A clone is stored whenever a key must stay in a
     * map, because the next setKeyValues call would otherwise change a stored key.
     */
    private static final ResourceCacheKey cacheKey = new ResourceCacheKey();
    
    // size of the cache
    private static int m_nCacheSize = 25;

    /**
     * The key is the base name directly followed by Locale.toString(), with no separator: "Msgs"
     * and en_US give "Msgsen_US". Values are TimeStampedBundle objects. Guarded by m_CacheLock.
     */
    private static Map m_Cache = new HashMap( m_nCacheSize, 1.0f );
    /**
     * Maps an archive entry path such as "com/x/Msg_fr.properties" to the path of the jar or zip
     * that holds it.
     */
    private static Map m_BundlesInJar = new HashMap( 50, 1.0f );
    /**
     * Maps a path relative to a resource directory (package folders plus file name) to the full
     * file path, joined with "/".
     */
    private static Map m_BundlesInResDir = new HashMap( 50,1.0f );
    /**
     * Directories in registration order. Because indexing only inserts absent keys, a directory
     * earlier in this list shadows later ones that hold the same relative path.
     */
    private static Vector m_ResDirectories = new Vector(25);
    /**
     * m_CacheLock guards m_Cache and m_IndexLock guards both index maps. Every use pairs
     * readRequest with readDone, or writeRequest with writeDone, in try/finally.
     */
    private static RWLock m_CacheLock = new RWLock();
    private static RWLock m_IndexLock = new RWLock();
    /**
     * Logical clock, increased on every cache store and hit. Its values serve as recency stamps
     * for eviction.
     */
    private static long m_AccessCounter = 0;
    /**
     * Value of m_AccessCounter recorded at the end of the last cleanUpCache run.
     */
    private static long m_OldAccessCounter = 0;
    private static Timer m_Timer = null;
    /**
     * Cleanup period in seconds; 0 means no cleanup task is scheduled.
     */
    private static int m_lCacheCleanUpInterval = 0;
    private static CleanUpTask m_ActiveCleanUpTask = null;
    private static boolean m_bIsInitialized = false;
    /**
     * Class object for java.util.ResourceBundle, resolved lazily by loadBundle the first time it
     * is needed and then reused.
     */
    static Class resourceBundleClass;

    
    /**
     * The cache is rebuilt on the first call or when the size changes, and a size of 0 or less
     * becomes 0, which disables caching. The timer is a daemon so it does not keep the JVM
     * running. The interval is in seconds: 60 schedules cleanUpCache after 60000 ms and then every
     * 60000 ms. A changed interval cancels the previous task before any new one is scheduled.
     */
    public static void init( int p_nCacheSize, int p_lCacheCleanUpInterval ) throws Exception
    {
        if ( ( ( !m_bIsInitialized ) || ( p_nCacheSize != m_nCacheSize ) ) )
        {
            m_nCacheSize = p_nCacheSize > 0 ?  p_nCacheSize : 0;
            // Empties the old map under the cache lock before the reference is replaced by a map
            // sized for the new limit.
            resetCache();
            m_Cache = new HashMap( m_nCacheSize, 1.0f );
        }
        if ( ( ( !m_bIsInitialized ) || ( m_Timer == null ) ) )
        {
            m_Timer = new Timer( true );
        }
        if ( ( ( !m_bIsInitialized ) || ( m_lCacheCleanUpInterval != p_lCacheCleanUpInterval ) ) )
        {        
            m_lCacheCleanUpInterval = p_lCacheCleanUpInterval > 0 ?  p_lCacheCleanUpInterval : 0;
            if ( m_ActiveCleanUpTask != null )
                m_ActiveCleanUpTask.cancel();
            if ( m_lCacheCleanUpInterval > 0 )
            {
                m_ActiveCleanUpTask = new CleanUpTask();
                m_Timer.schedule( m_ActiveCleanUpTask, m_lCacheCleanUpInterval * 1000, m_lCacheCleanUpInterval * 1000 );
            }
        }
        m_bIsInitialized = true;
    }
    
    /**
     * Holds the index write lock so that no indexing or index lookup overlaps the teardown, then
     * cancels the cleanup task and the timer. The finally block forgets every registered directory
     * and clears the initialized flag, so the next init creates a new Timer. Entries already in
     * the index maps and in m_Cache remain.
     */
    public static void shutdown()
    {
        try
        {
            DEBUG.println( "shutdown: started" );
            m_IndexLock.writeRequest();
            
            Iterator i = m_Cache.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                String key = ( String )i.next();
                TimeStampedBundle myValue = ( TimeStampedBundle )m_Cache.get( key );
                myValue = null;
            }
            m_ActiveCleanUpTask.cancel();
            m_Timer.cancel();
        }
        catch ( Exception e )
        {
            DEBUG.println( "shutdown: failure: " + e.getMessage() );
        }
        finally
        {
            m_IndexLock.writeDone();
    
            m_ResDirectories = new Vector(25);
            m_bIsInitialized = false;
            DEBUG.println( "shutdown: finished" );
        }
    }
    
    public static int getCacheSize()
    {
        return ( m_nCacheSize );
    }
    public static int getCacheCleanUpInterval()
    {
        return ( m_lCacheCleanUpInterval );
    }
    public static boolean isInitialized()
    {
        return ( m_bIsInitialized );
    }
    /**
     * The fallback locale is part of every cacheList key, so entries recorded under the previous
     * fallback locale are no longer matched after a change.
     */
    public static void setFallbackLocale( Locale p_Locale )
    {
        m_FallbackLocale = p_Locale;
    }
    /**
     * Registers a directory with an optional change-monitor interval in seconds; 0 or less
     * registers no monitor. A null path, "." and ".." return silently. A path that is missing,
     * empty or not a directory throws FileNotFoundException. A directory not yet known is appended
     * and indexed; a known one is reindexed.
     */
    public static void addResourceDirectory(String p_sDirectory, long p_lInterval) throws FileNotFoundException
    {
        if ( p_sDirectory == null )
            return;

        File myDir = new File( p_sDirectory );
        if( !myDir.exists() )
            throw new FileNotFoundException();
    
        if ( !myDir.isDirectory() )
            throw new FileNotFoundException();

        if ( p_sDirectory.length() == 0 )
            throw new FileNotFoundException();

        if ( ( p_sDirectory.equals( "." ) ) || (p_sDirectory.equals( ".." ) ) )
        {
           return;
        }
        
        
        DEBUG.println( "addResourceDirectory: starting" );
        ResDirMonitor m = ResDirMonitor.getInstance();
        // Any listener already set for this path is removed first, so registering again with a new
        // interval replaces the old one instead of adding a second.
        m.removeDirChangeListener( p_sDirectory );
        if ( p_lInterval > 0 ) 
            m.addDirChangeListener( p_sDirectory, p_lInterval * 1000L );

        if ( !m_ResDirectories.contains( p_sDirectory ) )
        {   
            // new dir to add
            DEBUG.println( "addResourceDirectory: index" );
            m_ResDirectories.add(p_sDirectory); 
            indexDirectory( p_sDirectory );
        }
        else
        {   
            // same dir but props changed
            DEBUG.println( "addResourceDirectory: reindex" );
            reindexDirectory( p_sDirectory );
        }
        DEBUG.println( "addResourceDirectory: finished" );        
    }
    
    /**
     * Returns an enumeration over the live vector, not a copy. shutdown swaps in a new vector, so
     * an enumeration taken earlier keeps walking the old list.
     */
    public static Enumeration getDirectoryList()
    {
        return( m_ResDirectories.elements() );
    }
    
    /**
     * Answers whether a path lies under a registered directory. Nonexistent paths give false.
     * Otherwise a case-insensitive prefix test is applied, so "c:/res/sub" matches a registered
     * "C:/Res".
     */
    public static boolean isDirectoryCached( String checkForDirectory )
    {
        File myDir = new File( checkForDirectory );

        if ( !myDir.exists() && !myDir.isDirectory() )
            return ( false );
        // quick check
        if ( m_ResDirectories.contains( myDir ) )
            return ( true ) ;
        Enumeration enumeration = m_ResDirectories.elements();
        // need to walk the list and check
        checkForDirectory = checkForDirectory.toUpperCase();
        String s ;
        for( ; enumeration.hasMoreElements();)
        {
            s = ( String )enumeration.nextElement() ;
            // convert everything to upper case for case insensitive match
            s = s.toUpperCase();
            if ( checkForDirectory.startsWith( s ) )                
                return ( true ) ;
        }
        return ( false ) ;
    }    

    /**
     * Copies both indexes under the read lock, so later reindexing does not affect the returned
     * enumeration. Archive entries appear as entry names, while loose files appear as their full
     * file paths.
     */
    public static Enumeration getBundleList()
    {
        Vector v = new Vector();
        try
        {
            m_IndexLock.readRequest();
            Iterator i = m_BundlesInJar.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                v.add( ( String )i.next() );
            }
            i = m_BundlesInResDir.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                v.add( ( String )m_BundlesInResDir.get( i.next() ) );
            }
        } 
        finally
        {
            m_IndexLock.readDone();
        }
        return( v.elements() );
    }

    /**
     * A null or empty base name returns null rather than an empty enumeration. The same mix of
     * entry names and file paths as in the one-argument form is returned.
     */
    public static Enumeration getBundleList(String basename)
    {
        if ( basename == null || basename.length() == 0 )
            return ( null );

        Vector v = new Vector();
        try
        {
            m_IndexLock.readRequest();
            // The basename is compared with slashes; "com.x.Msg" matches keys starting
            // with "com/x/Msg".
            basename = basename.replace( '.', '/' );
            Iterator i = m_BundlesInJar.keySet().iterator();
            String s;
            for ( ;i.hasNext(); )
            {
                s = ( String )i.next();
                // This is a plain prefix test, so "com/x/Msg" also matches
                // "com/x/MsgExtra.properties".
                if ( s.startsWith( basename ) )
                    v.add( s );
            }
            i = m_BundlesInResDir.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                s = ( String )i.next();
                if ( s.startsWith( basename ) )
                    v.add( ( String )m_BundlesInResDir.get( s ) );
            }
        } 
        finally
        {
            m_IndexLock.readDone();
        }
        return( v.elements() );
    }
    
    /**
     * Removes every entry, in both maps, whose stored file path starts with the directory, then
     * drops the whole bundle cache. Because the test is a string prefix, "/res" also removes
     * entries from "/res2". Both callers already hold m_IndexLock for writing, since this method
     * walks the maps without taking it. resetCache then takes the cache lock nested inside the
     * index lock.
     */
    private static void cleanIndex (String p_sDirectory)
    {
        Iterator myIterator = m_BundlesInResDir.keySet().iterator();
        DEBUG.println( "in cleanIndex" );
        while ( myIterator.hasNext() )
        {
            String MyKey = (String)myIterator.next();
            if ( ((String)m_BundlesInResDir.get( MyKey )).startsWith( p_sDirectory ) )
            {
                myIterator.remove();
            }
        }
        DEBUG.println( "cleanIndex: now on Jars iterator" );
        myIterator = m_BundlesInJar.keySet().iterator();
        while ( myIterator.hasNext() )
        {
            String MyKey = (String)myIterator.next();
            if ( ((String)m_BundlesInJar.get( MyKey )).startsWith( p_sDirectory  ) )
            {
                myIterator.remove();
            }
        }
        DEBUG.println( "cleanIndex: iterator finished" );
        resetCache();
    }
    
    /**
     * Unregistered directories are ignored. The index write lock is held across the clean and
     * every rescan, so readers never see a half-built index.
     */
    public static void reindexDirectory( String p_sDirectory )
    {
        // lets be safe out there ...
        if( !m_ResDirectories.contains(p_sDirectory) )
            return;
        try
        {
            DEBUG.println( "reindexDirectory: starting" );
            m_IndexLock.writeRequest();

            // Entries from this directory are dropped and then rescanned, so files added or
            // deleted since the last scan are reflected.
            cleanIndex( p_sDirectory );  
            indexDirectoryImpl( p_sDirectory, "", false );

            int index = m_ResDirectories.indexOf( p_sDirectory );
            // need to reindex all bundles that come after this in the FIFO
            for ( int i = index; i < m_ResDirectories.size(); i++ )
            {
                indexDirectoryImpl( (String)m_ResDirectories.elementAt(i), "", false );
            }
            
        }
        finally
        {
            m_IndexLock.writeDone();    
            DEBUG.println( "reindexDirectory: finished" );
        }
    }
    
    /**
     * The directory must be registered. Otherwise indexOf returns -1 and Vector.remove(-1) throws,
     * after cleanIndex has already run. If directories A and B both hold Msg.properties and A is
     * removed, the loop rescans B, so Msg.properties now maps to B's file.
     */
    public static void removeResourceDirectory( String p_sDirectory )
    {
        try
        {
            m_IndexLock.writeRequest();

            cleanIndex( p_sDirectory );

            // now rebuild the index so that it continues to maintain FIFO structure
            int index = m_ResDirectories.indexOf( p_sDirectory );
            m_ResDirectories.remove( index );
            // need to reindex all bundles that come after this in the FIFO
            for ( int i = index; i < m_ResDirectories.size(); i++ )
            {
                indexDirectoryImpl( (String)m_ResDirectories.elementAt(i), "", false );
            }
                
        }
        finally
        {
            m_IndexLock.writeDone();
        }
    }

    /**
     * Public entry point that takes the index write lock itself. The reindex paths call
     * indexDirectoryImpl with false because they already hold the lock.
     */
    public static void indexDirectory( String p_sDirectory )
    {
        DEBUG.println( "indexDirectory: starting" );
        indexDirectoryImpl( p_sDirectory, "", true );
        DEBUG.println( "indexDirectory: finished" );
    }

    /**
     * Recursively scans a directory. Loose .class and .properties files are keyed by package path
     * plus file name, archive entries by their own entry names, and subdirectories are scanned
     * with the package path extended. Archives and subdirectories are handled in name order
     * through the TreeSets, after all loose files of this level. An exception, for example from
     * opening a corrupt archive, abandons the rest of this level silently, and entries already
     * added stay.
     */
    protected static void indexDirectoryImpl( String p_sDirectory, String p_sPackage, boolean p_bAcquireLock )
    {
        TreeSet myZipFiles = new TreeSet();
        TreeSet mySubDirs = new TreeSet();

        try
        {    
            if ( p_sDirectory == null || p_sDirectory.length() == 0 )
                return;

            DEBUG.println( "indexDirectoryImpl: starting" );
            if ( p_bAcquireLock )
                m_IndexLock.writeRequest();

            File myDir = new File( p_sDirectory );
            String[] saContent = myDir.list();
            
            for ( int i = 0; i < saContent.length; i++ ) 
            {
                File myFile = new File ( p_sDirectory + "/" + saContent[i] );
                String MyFileName = myFile.getName();                
                if ( myFile.isDirectory() )
                {    
                    // collect names so we can sort by name
                    mySubDirs.add( MyFileName );
                }
                else 
                {           
                    // The match ignores case, so "MSG.JAR" counts. For names shorter than the
                    // suffix the offset is negative and regionMatches returns false, so a file
                    // named "a" never matches.
                    if ( MyFileName.regionMatches(true, MyFileName.length() - 4, ".jar", 0, 4) ||
                            MyFileName.regionMatches(true, MyFileName.length() - 4, ".zip", 0, 4) )
                    {
                        myZipFiles.add( MyFileName );
                    }
                    else if ( MyFileName.regionMatches(true, MyFileName.length() - 6, ".class", 0, 6) ||
                                MyFileName.regionMatches(true, MyFileName.length() - 11, ".properties", 0, 11) )
                    {
                        // key and value has entry in the package/file format
                        String MyPackagedName;
                        // We need to preserve the path. Now bundles are being identifying by its own and by the dirrectory name depth
                        if( p_sPackage == null || p_sPackage.length() <= 0 )
                            MyPackagedName = MyFileName;
                        else
                            MyPackagedName = p_sPackage + '/'  + MyFileName;

                        // The first source indexed for a path keeps it; later directories only
                        // fill gaps.
                        if( !m_BundlesInResDir.containsKey( MyPackagedName ) )
                            m_BundlesInResDir.put( MyPackagedName, p_sDirectory + "/" + MyFileName );
                    }
                }
            } // for 

            // walk the created list
            Iterator myIterator = myZipFiles.iterator();
            while( myIterator.hasNext() )
            {
                String ZipFileName = ( String )myIterator.next();
                ZipFile myJar = new ZipFile( p_sDirectory + "/" + ZipFileName );
                for ( Enumeration e2 = myJar.entries(); e2.hasMoreElements() ; )
                {
                    final ZipEntry entry = ( ZipEntry )e2.nextElement();
                    String BundleName = entry.getName();
                    // Entry names already carry their package folders, for example
                    // "com/x/Msg.class", so no package prefix is added the way it is for loose
                    // files.
                    if ( BundleName.regionMatches(true, BundleName.length() - 6, ".class", 0, 6) ||
                            BundleName.regionMatches(true, BundleName.length() - 11, ".properties", 0, 11) )
                    {
                        if( !m_BundlesInJar.containsKey( BundleName ) )
                            m_BundlesInJar.put( BundleName, p_sDirectory + "/" + ZipFileName );
                    }
                }
                myJar.close();
            }
                    
            myIterator = mySubDirs.iterator();
            while( myIterator.hasNext() )
            {
                DEBUG.println( "indexDirectoryImpl: recurse" );
                String DirName = ( String )myIterator.next();
                // Builds the package key for the child. At the top level "" plus "com" gives
                // "com"; one level down it gives "com/x". The lock flag is false because the
                // outermost call governs locking.
                indexDirectoryImpl( p_sDirectory + "/" + DirName, ( p_sPackage == null ? "" : ( p_sPackage.length() == 0 ? "" : p_sPackage + "/" ) ) + DirName, false );
            }
        }
        catch( Exception E )
        {
        }
        finally
        {
            if ( p_bAcquireLock )
                m_IndexLock.writeDone();
            DEBUG.println( "indexDirectoryImpl: finished" );
        }
    }
    
    public static Locale getFallbackLocale()
    {
        return( m_FallbackLocale );
    }

    /**
     * Drops every cached bundle under the cache write lock and asks the JVM for a garbage
     * collection before clearing. The access counters keep their values, so stamps keep rising
     * after a reset.
     */
    public static void resetCache()
    {
        try 
        {
            m_CacheLock.writeRequest();
            DEBUG.println( "starting cache recovery." );
            
            Iterator i = m_Cache.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                String key = ( String )i.next();
                TimeStampedBundle myValue = ( TimeStampedBundle )m_Cache.get( key );
                
                myValue = null;
            }
            System.gc();
            DEBUG.println( "ending cache recovery." );
            m_Cache.clear();
        }
        finally
        {
            m_CacheLock.writeDone();
        }                
    }
    
    /**
     * Runs on the timer thread through CleanUpTask. Under the cache write lock it empties m_Cache,
     * then records the current m_AccessCounter as the stamp boundary for the next run.
     */
    public static void cleanUpCache()
    {
    
        try 
        {   
            m_CacheLock.writeRequest();

            m_Cache.clear();
            Iterator i = m_Cache.keySet().iterator();
            for ( ;i.hasNext(); )
            {
                String key = ( String )i.next();
                TimeStampedBundle myValue = ( TimeStampedBundle )m_Cache.get( key );
                if ( myValue.m_lTimeStamp <= m_OldAccessCounter )
                {
                    myValue = null;
                    m_Cache.remove( key );
                }
            }
            m_OldAccessCounter = m_AccessCounter;
        }
        finally
        {
            m_CacheLock.writeDone();
        }                
    }
    
    /**
     * Loads through getBundleImpl, which throws MissingResourceException when nothing is found, so
     * misses are never cached. The load runs outside the cache lock, so two threads missing the
     * same key can both load, and the later put replaces the earlier one.
     */
    private static ResourceBundle storeInCache( String p_sBaseName, Locale p_Locale, ClassLoader p_ClassLoader )
    {
        ResourceBundle myRB = getBundleImpl( p_sBaseName, p_Locale, p_ClassLoader );
        
        // if the size of the cache of 0 we return w/o making a cache entry
        if ( m_nCacheSize <= 0 )
            return ( myRB );

        Date myDate = new Date();    
        TimeStampedBundle myTSBundle = new TimeStampedBundle( myRB, ++m_AccessCounter );
        try
        {
            m_CacheLock.writeRequest();

            // When the cache is full, the entry with the lowest stamp is evicted. For example,
            // with stamps 3 and 5 stored and the counter at 6, the new bundle gets 7, the bound
            // starts at 6, and the entry stamped 3 is removed.
            if( m_Cache.size() >= m_nCacheSize )
            {
                long lEarliestTime = --m_AccessCounter;
                String sOldestKey = null;
                Iterator i = m_Cache.keySet().iterator();
                for ( ;i.hasNext(); )
                {
                    String key = ( String )i.next();
                    TimeStampedBundle myValue = ( TimeStampedBundle )m_Cache.get( key );
                
                    if ( myValue.m_lTimeStamp < lEarliestTime )
                    {
                        sOldestKey = key;
                        lEarliestTime = myValue.m_lTimeStamp;
                    }
                }
                if ( sOldestKey != null )
                    m_Cache.remove( sOldestKey );
            }
            m_Cache.put( p_sBaseName + p_Locale.toString(), myTSBundle );
        }
        finally
        {
            m_CacheLock.writeDone();
        }                
        return ( myRB );
    }

    /**
     * Uses the JVM default locale and the class loader of the caller found by getLoader. A cache
     * hit skips loading and refreshes the entry's stamp.
     */
    public static ResourceBundle getBundle( String p_sBaseName ) 
    {
            ResourceBundle cached = getFromCache( p_sBaseName, Locale.getDefault() );
            if ( cached!= null )
            {
                return cached;
            }
            return( storeInCache( p_sBaseName, Locale.getDefault(), getLoader() ) );
    }

    public static ResourceBundle getBundle( String p_sBaseName, Locale p_Locale )
    {
            ResourceBundle cached = getFromCache( p_sBaseName, p_Locale );
            if ( cached != null )
            {
                return cached;
            }
            return( storeInCache( p_sBaseName, p_Locale, getLoader() ) );
    }
    
    /**
     * A null loader is rejected before any lookup. The cache key ignores the loader, so a bundle
     * cached through one loader is returned to another loader for the same name and locale.
     */
    public static ResourceBundle getBundle( String p_sBaseName, Locale p_Locale, ClassLoader p_ClassLoader ) 
    {
        if ( p_ClassLoader == null ) 
        throw new NullPointerException();

        // preempt caching in case recursion triggered the external class loader invocation
        ResourceBundle cached = getFromCache( p_sBaseName, p_Locale );
        if ( cached != null ) 
        {
            return cached;
        }
        return( storeInCache( p_sBaseName, p_Locale, p_ClassLoader ) );
    }

    /**
     * On a hit, writes a new stamp into the entry and advances the shared counter, so eviction
     * treats the entry as most recently used. Returns null on a miss.
     */
    private static final ResourceBundle getFromCache( String p_sBaseName, Locale p_Locale )
    {
        try
        {
            m_CacheLock.readRequest();
            TimeStampedBundle myTSRB =  ( TimeStampedBundle )m_Cache.get( p_sBaseName + p_Locale.toString() );
            if ( myTSRB == null )
                return ( null );

            myTSRB.m_lTimeStamp = ++m_AccessCounter;
            return ( myTSRB.m_RB );
        }
        finally
        {
            m_CacheLock.readDone();
        }
    }

    /**
     * Resolves a bundle and links its parent chain. First the base-name bundle (the root) is
     * found. Then each stem name of the requested locale is tried, shortest first, and each hit
     * becomes the parent of the next. If none hits, stem names of the fallback locale not shared
     * with the requested locale are tried. Stems that were not found are recorded in cacheList as
     * resolving to their nearest found ancestor. The most specific bundle found is returned, and
     * MissingResourceException is thrown when none exists.
     */
    private static ResourceBundle getBundleImpl(
                                       String baseName,
                                       Locale locale,
                                       ClassLoader loader
                                      )
    {
        if ( baseName == null )
            throw new NullPointerException();

        // Object to represent "item was not found". We search
        // the default bundle if supplied.
        Object NOTFOUND = loader != null ? loader: DEFAULT_NOT_FOUND;

        // Search for the cache
        String bundleName = baseName;
        // Build the full bundle name extension from the locale
        String localeSuffix = locale.toString();
        
        // For fr_CA this gives "Msg_fr_CA". When Locale.toString() is empty but a variant is set,
        // the name becomes base plus three underscores plus the variant, for example "Msg___X".
        if ( localeSuffix.length() > 0 )
        {
            bundleName = bundleName + "_" + localeSuffix;            
        }
        else if ( locale.getVariant().length() > 0 )
        {
            bundleName = bundleName + "_" + "_" + "_" + locale.getVariant();
        }

        Locale FallbackLocale = m_FallbackLocale;
        Object lookup = findBundleInCache( loader, bundleName, FallbackLocale );

        if ( lookup == NOTFOUND )
        {
            throwMissingResourceException( baseName, locale );
        }
        else if ( lookup != null )
        {
            return ( ResourceBundle ) lookup;
        }

        Object parent = NOTFOUND;
        try
        {
            // Is the default bundle defined?
            Object root = findBundle( loader, baseName, FallbackLocale, baseName, null, NOTFOUND );
            // A missing root is recorded as the not-found marker. That releases this thread's
            // construction mark on the name and lets later stems fall back to the marker.
            if ( root == null )
            {
                putBundleInCache( loader, baseName, FallbackLocale, NOTFOUND );
                root = NOTFOUND;
            }

            // Locate all the existing bundles along the stem: binding shortest path first
            Vector names = calculateBundleNames( baseName, locale );
            Vector bundlesFound = new Vector( MAX_BUNDLES_SEARCHED );

            // Is there a resource on the stem we are trying to load?
            boolean foundInMainBranch = ( root != NOTFOUND && names.size() == 0 );
            if ( ! foundInMainBranch )
            {
                parent = root;
                // Missing stems are stored as null at the same index as their name, which
                // propagate relies on. If Msg_fr is found and Msg_fr_CA is not, bundlesFound is
                // [fr bundle, null].
                for ( int i = 0; i < names.size(); i++ )
                {
                    bundleName = ( String ) names.elementAt( i );
                    lookup = findBundle( loader, bundleName, FallbackLocale, baseName, parent, NOTFOUND );
                    bundlesFound.addElement( lookup );
                    if ( lookup != null )
                    {
                        parent = lookup;
                        foundInMainBranch = true;
                    }
                }
            }

            // Do lookups against a fallback locale
            parent = root;
            if ( ! foundInMainBranch )
            {
                Vector fallbackNames = calculateBundleNames( baseName, FallbackLocale );
                for ( int i = 0; i < fallbackNames.size(); i++ )
                {
                    bundleName = ( String ) fallbackNames.elementAt( i );
                    // Non duplicate names -- fallback and main branch matching stop at the same location
                    if ( names.contains( bundleName ) )
                        break;

                    lookup = findBundle( loader, bundleName, FallbackLocale, baseName, parent, NOTFOUND );
                    if ( lookup != null )
                    {
                        parent = lookup;
                    }
                    else
                    {
                        // A missing fallback stem is recorded as resolving to the current parent,
                        // which also clears the construction mark for that name.
                        putBundleInCache( loader, bundleName, FallbackLocale, parent );
                    }
                }
            }

            // Propagate to all the intermediate bundle branches
            parent = propagate( loader, names, bundlesFound, FallbackLocale, parent );
        }
        catch ( Exception e )
        {
            // Cleanup
            cleanUpConstructionList();
            throwMissingResourceException( baseName, locale );
        }
        catch ( Error e )
        {
            // Cleanup
            cleanUpConstructionList();
            throw e;
        }

        // Reached when the root is missing and no stem was found in either locale.
        if ( parent == NOTFOUND )
        {
            throwMissingResourceException( baseName, locale );
        }
        return ( ResourceBundle ) parent;
    }

    /**
     * Walks names and bundlesFound in step. Each missing name is recorded as resolving to the
     * nearest ancestor so far, and each found bundle becomes the new ancestor. With names [Msg_fr,
     * Msg_fr_CA], found [fr, null] and parent root, Msg_fr_CA is recorded as fr and fr is
     * returned.
     */
    private static Object propagate(
                            ClassLoader loader,
                            Vector names,
                            Vector bundlesFound,
                            Locale FallbackLocale,
                            Object parent
                           )
    {
        for ( int i = 0; i < names.size(); i++ )
        {
            String bundleName = ( String ) names.elementAt( i );
            Object lookup = bundlesFound.elementAt( i );
            if ( lookup == null )
            {
                putBundleInCache( loader, bundleName, FallbackLocale, parent );
            }
            else
            {
                parent = lookup;
            }
        }
        return parent;
    }

    /** Looks a bundle up in one of the two index maps under the index read lock. */
    private static String getIndexed( Map p_Index, String p_sKey )
    {
        try
        {
            m_IndexLock.readRequest();
            return ( String )p_Index.get( p_sKey );
        }
        finally
        {
            m_IndexLock.readDone();
        }
    }

    /**
     * The key argument joins base name and locale with an underscore, for example "Msg_fr_CA"; the
     * class-name argument is empty.
     */
    private static void throwMissingResourceException( String baseName, Locale locale )
    throws MissingResourceException
    {
        // lets report a nice, formatted exception
        throw new MissingResourceException (
            "[GLX.000.0000] Unable to load ResourceBundle, basename=" + baseName + ", locale=" + locale,
            baseName + "_" + locale,
            ""
        );
    }

    /**
     * Collection.remove drops only one matching value per call, so it is repeated until none of
     * this thread's marks remain. notifyAll then wakes threads waiting in findBundle.
     */
    private static void cleanUpConstructionList()
    {
        synchronized( cacheList )
        {
            Collection entries = underConstruction.values();
            Thread thisThread = Thread.currentThread();
            while ( entries.remove( thisThread ) ) // this is what it takes to clean up under construction list
            {
            }
            cacheList.notifyAll();
        }
    }

    /**
     * Coordinates the loading of one name per loader and fallback locale across threads. Under the
     * cacheList monitor it returns a recorded result, otherwise waits while another thread is
     * marked as building the name, then marks itself as the builder. Loading happens outside the
     * monitor. A null result leaves the mark in place until the caller records the name through
     * putBundleInCache.
     */
    private static Object findBundle(
                              ClassLoader loader,
                              String bundleName,
                              Locale FallbackLocale,
                              String baseName,
                              Object parent,
                              Object NOTFOUND )
    {
        // This function looks through the bundle construction
        // activity and determines if there is a need to do the hard work of locating
        // the bundle -- when all else fails.
        Object result;
        synchronized ( cacheList )
        {
            // This pattern is known from the interface Map. Notice that operations on keys that are already in the map
            // behave like operations on mutable objects, while operations on keys not yet in the map behave like
            // operations on immutable objects.
            cacheKey.setKeyValues( loader, bundleName, FallbackLocale );

            // The shared key is set, used for a probe and cleared before any return or wait, since
            // other threads reuse it once the monitor is released.
            result = cacheList.get( cacheKey );
            if ( result != null )
            {
                // somebody finished the construction and will clean up after the search is over
                cacheKey.clear();
                return result;
            }

            // wait till the construction activity is over if no bundle or self construction in progress
            Thread builder = ( Thread )underConstruction.get( cacheKey );
            // A thread already building this name does not wait on itself, so a nested lookup of
            // the same name by one thread cannot deadlock.
            boolean beingBuilt = ( builder != null && ( builder != Thread.currentThread() ) );
            // The condition is checked again after every wake-up, because notifyAll fires for any
            // published name and not only for this one.
            for ( ; beingBuilt; beingBuilt = underConstruction.containsKey( cacheKey ) )
            {
                cacheKey.clear();
                try
                {
                    cacheList.wait();
                }
                catch ( InterruptedException ie )
                {
                }
                catch (IllegalMonitorStateException imse)
                {
                    DEBUG.println("Monitor state exception encountered");
                    imse.printStackTrace();
                }
                cacheKey.setKeyValues( loader, bundleName, FallbackLocale );
            }
            result = cacheList.get( cacheKey );
            if ( result != null )
            {
                // activity finished will clean up after the search is over
                cacheKey.clear();
                return result;
            }

            // starting the activity
            Object key = cacheKey.clone();
            underConstruction.put( key, Thread.currentThread() );
            cacheKey.clear();
        }

        // search now
        result = loadBundle( loader, bundleName, FallbackLocale );

        if ( result != null )
        {
            // wrap it up if the search finished
            boolean constructing;
            synchronized ( cacheList )
            {
                // if no construction activity after search - ignore
                cacheKey.setKeyValues( loader, bundleName, FallbackLocale );
                // The bundle is published only if this thread still holds the mark. If cleanup or
                // another put has removed it, the raw result is returned without being recorded.
                constructing = ( underConstruction.get( cacheKey ) == Thread.currentThread() );
                cacheKey.clear();
            }
            if ( constructing )
            {
                wmResourceBundle bundle = new wmResourceBundle( ( ResourceBundle )result );
                // The wrapper gets a parent from the lookup chain only when both checks pass; its
                // locale is then derived from the base name and the full stem name.
                if ( bundle.isParentFound( NOTFOUND) && bundle.isParentNull() )
                {
                    bundle.setParent_( ( ResourceBundle )parent );
                }
                bundle.setLocale_( baseName, bundleName );
                putBundleInCache( loader, bundleName, FallbackLocale, bundle );
                result = bundle;
            }
        }
        return ( result );
    }


    /**
     * Builds stem names from shortest to longest. Empty parts are still joined with underscores
     * but are not added on their own. With language "de", empty country and variant "POSIX", the
     * result is ["Msg_de", "Msg_de__POSIX"]. With only country "US", it is ["Msg__US"].
     */
    private static Vector calculateBundleNames( String p_sBaseName, Locale p_Locale )
    {
        Vector result = new Vector( MAX_BUNDLES_SEARCHED );
        String language = p_Locale.getLanguage();
        int languageLength = language.length();
        String country = p_Locale.getCountry();
        int countryLength = country.length();
        String variant = p_Locale.getVariant();
        int variantLength = variant.length();

        if ( ( languageLength + countryLength + variantLength ) == 0 )
        {
            //The locale is "", "", "".
            return result;
        }
        StringBuffer temp = new StringBuffer( p_sBaseName );
        temp.append( '_' );
        temp.append( language );
        if ( languageLength > 0 )
        {
            result.addElement( temp.toString() );
        }
        if ( ( countryLength + variantLength ) == 0 )
        {
            //The locale is "language", "", "".
            return result;
        }
        temp.append( '_' );
        temp.append( country );
        if ( countryLength > 0 )
        {
            result.addElement( temp.toString() );
        }
        if ( variantLength == 0 )
        {
            //The locale is "language", "country", "".
            return result;
        }
        temp.append( '_' );
        temp.append( variant );
        result.addElement( temp.toString() );
        return result;
    }


    private static Object findBundleInCache( ClassLoader loader, String bundleName, Locale FallbackLocale )
    {
        synchronized( cacheList )
        {
            cacheKey.setKeyValues( loader, bundleName, FallbackLocale );
            cacheList.get( cacheKey );
            cacheKey.clear();
        }
        return null;
    }

    /**
     * Values may be a bundle, the not-found marker, or the nearest ancestor of a missing name. The
     * construction mark for the key is removed whichever thread holds it, and every waiter is
     * woken.
     */
    private static void putBundleInCache( ClassLoader loader, String bundleName, Locale FallbackLocale, Object value )
    {
        synchronized( cacheList )
        {
            cacheKey.setKeyValues( loader, bundleName, FallbackLocale );
            cacheList.put( cacheKey.clone(), value );
            underConstruction.remove( cacheKey );
            cacheKey.clear();
            cacheList.notifyAll();
        }
    }

    /**
     * Tries sources in a fixed order and returns the first hit: a ResourceBundle class by name
     * through the loader, a .properties resource through the loader, an indexed loose .class file,
     * an indexed loose .properties file, a class in an indexed archive, and a .properties entry in
     * an indexed archive. Failures in a step are swallowed and the next step is tried. Dots become
     * slashes for resource and index paths: "com.x.Msg_fr" becomes "com/x/Msg_fr.properties".
     * Returns null when no step yields a bundle.
     */
    private static Object loadBundle( ClassLoader loader, String bundleName, Locale FallbackLocale )
    {
        // if we have a classloader locate it from the loader
        try {
            Class bundleClass;

            if ( loader != null )
            {   
                bundleClass = loader.loadClass( bundleName );
            }
            else
            {
                bundleClass = Class.forName( bundleName );  
            }

            // resolve and cache the ResourceBundle class
            Class c = resourceBundleClass;

            if ( c == null )
            {
                try
                {
                    c = Class.forName( "java.util.ResourceBundle" );
                }
                catch ( ClassNotFoundException e )
                {
                    //Turn the exception into an Error
                    throw new NoClassDefFoundError( e.getMessage() );
                }
                resourceBundleClass = c;
            }

            // A class found by name but not extending ResourceBundle falls through to the
            // properties search.
            if ( c.isAssignableFrom( bundleClass ) )
            {
                Object myBundle = bundleClass.newInstance();
                Object otherBundle = findBundleInCache( loader, bundleName, FallbackLocale );
                if ( ( otherBundle != null ) )
                    return ( otherBundle );
                else
                    return ( myBundle );
            }
        }
        catch ( Exception e )
        {
        }
        catch ( LinkageError l )
        {
        }

        // lets see if the class loader has a properties file
        // for this bundle
        final String resName = bundleName.replace( '.', '/' ) + ".properties";

        // Runs the resource lookup through doPrivileged, so under a security manager it uses this
        // class's permissions.
        PrivilegedAction action = new PrivilegedAction()
        {
            public Object run()
            {
                if ( loader != null )
                {
                    return( loader.getResourceAsStream( resName ) );
                }
                else
                {
                    return( ClassLoader.getSystemResourceAsStream( resName ) );
                }
            }
        };
        final InputStream stream = ( InputStream )AccessController.doPrivileged( action );
        if ( stream != null )
        {
            InputStream aStream = new BufferedInputStream( stream );
            try
            {
                // PropertyResourceBundle reads the whole stream in its constructor, so the finally
                // block can close it right away. A parse failure moves on to the next source.
                return( new PropertyResourceBundle( aStream ) );
            }
            catch ( Exception e )
            {
                // Ignore other exceptions.
            }
            finally
            {
                try {
                    aStream.close();
                }catch ( Exception e ) {}                
            }
        }

        // lets see if there is a class file for this bundle
        // in the resource directories
        //
        final String FileName = getIndexed( m_BundlesInResDir, bundleName.replace( '.', '/' ) + ".class" );
        if ( FileName != null )
        {
            try
            {
                FileClassLoader MyLoader = new FileClassLoader();
                // The class is loaded from the indexed file path by a fresh FileClassLoader for
                // each lookup.
                Class bundleClass = MyLoader.loadClass( bundleName, FileName );

                // resolve and cache the ResourceBundle class
                Class c = resourceBundleClass;

                if ( c == null )
                {
                    try
                    {
                        c = Class.forName( "java.util.ResourceBundle" );
                    }
                    catch ( ClassNotFoundException e )
                    {
                        //Turn the exception into an Error
                        throw new NoClassDefFoundError( e.getMessage() );
                    }
                    resourceBundleClass = c;
                }

                if ( c.isAssignableFrom(bundleClass) )
                {
                    Object myBundle = bundleClass.newInstance();
                    Object otherBundle = findBundleInCache( loader, bundleName, FallbackLocale );
                    if ( ( otherBundle != null ) )
                        return ( otherBundle );
                    else
                        return ( myBundle );
                }
            }
            catch ( Exception E )
            {
            }
            catch ( LinkageError l )
            {
            }
        }
        // let's see if the there is this bundle in the file system    
        final String ResFileName = getIndexed( m_BundlesInResDir, bundleName.replace( '.', '/' ) + ".properties" );
        if ( ResFileName != null )
        {
            action = new PrivilegedAction()
            {
                public Object run()
                {
                    try
                    {
                        // A file that cannot be opened yields null, and this step is skipped.
                        return( new FileInputStream( ResFileName ) );
                    }
                    catch ( Exception E )
                    {
                        return( null );
                    }
                }
            };
            final InputStream es = ( InputStream )AccessController.doPrivileged( action );
            if ( es != null )
            {
                // Use buffering to speed up I/O
                try
                {
                    InputStream aStream = new BufferedInputStream(es);
                    try
                    {
                        ResourceBundle bundle = ( new PropertyResourceBundle( aStream ) );
                        return ( bundle );
                    }
                    catch ( Exception e ) {}
                    finally
                    {
                        try { aStream.close(); } catch( Exception e ) {}
                    }
                }
                catch (Exception E)
                {
                }
            }
        }    
        // lets see if the there is a class for this bundle in the jar files
        // of the resource directories
        //
        String JarFileName = getIndexed( m_BundlesInJar, bundleName.replace( '.', '/' ) + ".class" );
        if ( JarFileName != null )
        {
            // A new JarClassLoader is built on the indexed archive for each lookup.
            JarClassLoader jarLoader = new JarClassLoader( JarFileName );
            try 
            {
                Class bundleClass = jarLoader.loadClass( bundleName, true );

                // resolve and cache the ResourceBundle class
                Class c = resourceBundleClass;

                if ( c == null )
                {
                    try
                    {
                        c = Class.forName( "java.util.ResourceBundle" );
                    }

                    catch ( ClassNotFoundException e )
                    {
                        //Turn the exception into an Error
                        throw new NoClassDefFoundError( e.getMessage() );
                    }
                    resourceBundleClass = c;
                }

                if ( c.isAssignableFrom( bundleClass ) )
                {
                    Object myBundle = bundleClass.newInstance();
                    Object otherBundle = findBundleInCache( loader, bundleName, FallbackLocale );
                    if ( ( otherBundle != null ) )
                        return ( otherBundle );
                    else
                        return ( myBundle );
                }
            }
            catch ( Exception e ) {}
            catch ( LinkageError l ) {}
        }

        // lets see if there is a properties file for this bundle in the jar files
        // of the resource directories
        //
        final String propName = bundleName.replace( '.', '/' ) + ".properties";
        JarFileName = getIndexed( m_BundlesInJar, propName );
        if ( JarFileName != null )
        {
            try
            {
                final ZipFile myZipFile = new ZipFile( JarFileName );
                // The entry is looked up by the same slash path used as the index key. If the
                // archive cannot be opened, loadBundle returns null, since this is the last
                // source.
                final ZipEntry myZipEntry = myZipFile.getEntry( propName ); 
                action = new PrivilegedAction()
                {
                    public Object run()
                    {
                        try
                        {
                            return( myZipFile.getInputStream( myZipEntry ) );
                        }
                        catch ( Exception e )
                        {
                            return ( null );
                        }
                    }
                };
            }
            catch ( Exception e )
            {
                return ( null );
            }
            final InputStream bundleStream = ( InputStream )AccessController.doPrivileged( action );
            if ( bundleStream != null )
            {
                InputStream aStream = new BufferedInputStream( bundleStream );
                try 
                {
                    return ( new PropertyResourceBundle( aStream ) );
                }
                catch ( Exception e ) {}
                finally 
                {
                    try { aStream.close(); } catch( Exception e ) {}
                }
                    
            }
        }

        return ( null );
    }

    /**
     * Only the exact base name plus locale entry leaves m_Cache. Names already recorded in
     * cacheList are returned from there by findBundle on the next request.
     */
    public static void unloadBundle ( String p_sBaseName, Locale p_Locale )
    {
        try
        {
            m_CacheLock.writeRequest();
            m_Cache.remove ( p_sBaseName + p_Locale.toString() );
        } 
        finally
        {
            m_CacheLock.writeDone();
        }                
    }
    
    /**
     * Lookup identity for cacheList and underConstruction: the search name, the fallback locale,
     * and the class loader held through a SoftReference. setKeyValues precomputes the hash as the
     * XOR of their hashes, and loaders are compared by the identity of their referents.
     */
    private static final class ResourceCacheKey implements Cloneable
    {
        // These three are the actual keys for lookup in Map.
        private SoftReference loaderRef ;
        private String searchName;
        private Locale FallbackLocale;
        private int hashCodeCache;

        ResourceCacheKey()
        {
        }

        public boolean equals( Object other )
        {
            if ( this == other )
                return ( true );
            
            try
            {
                ResourceCacheKey otherEntry = ( ResourceCacheKey )other;
                //quick check to see if they are not equal
                if ( hashCodeCache != otherEntry.hashCodeCache )
                {
                    return false;
                }
                //are the search values the same?
                if ( !searchName.equals( otherEntry.searchName ) )
                {
                    return false;
                }
                if ( FallbackLocale == null ) 
                {
                    if ( otherEntry.FallbackLocale != null )
                        return false;
                } 
                else if ( !FallbackLocale.equals( otherEntry.FallbackLocale ) )
                {
                    return false;
                }
                //are refs (both non-null) or (both null)?
                if ( loaderRef == null )
                {
                    return otherEntry.loaderRef == null;
                }
                else 
                {
                    return ( otherEntry.loaderRef != null && loaderRef.get () == otherEntry.loaderRef.get() );
                }
            }
            catch( NullPointerException e )
            {
                return false;
            }
            catch( ClassCastException e )
            {
                return false;
            }
        }

        public int hashCode()
        {
            return ( hashCodeCache );
        }

        /**
         * A shallow copy is enough, because setKeyValues replaces the fields instead of mutating
         * the objects they point to.
         */
        public Object clone()
        {
            try
            {
                ResourceCacheKey clone = (ResourceCacheKey) super.clone();
                return clone;
            } 
            catch ( CloneNotSupportedException e )
            { 
                //will never happen
                throw new InternalError();
            }
        }

        public void setKeyValues ( ClassLoader loader, String searchName, Locale FallbackLocale)
        {
            this.searchName = searchName;
            hashCodeCache = searchName.hashCode();
            this.FallbackLocale = FallbackLocale;
            if ( FallbackLocale != null ) 
            {
                hashCodeCache ^= FallbackLocale.hashCode();
            }
            if ( loader == null )
            {
                this.loaderRef = null;
            }
            else 
            {
                loaderRef = new SoftReference ( loader );
                hashCodeCache ^= loader.hashCode();
            }
        }

        /**
         * Resets the shared key to an empty name with no loader or locale, so it stops holding a
         * loader reference between lookups.
         */
        public void clear()
        {
            setKeyValues ( null, "", null );
        }
    }

    /**
     * getClassContext lists the classes of the active methods. Entry 0 is DummySM, 1 is this class
     * for getLoader, 2 is this class for the getBundle overload, and 3 is that overload's caller.
     * The result is right only when the call comes directly from the one- or two-argument
     * getBundle. A bootstrap class, which has a null loader, maps to the system class loader.
     */
    private static ClassLoader getLoader()
    {
        DummySM myDummySM = new DummySM();
        Class[] stack = myDummySM.context();
        Class c = stack[3];
        ClassLoader cl = ( c == null ) ? null : c.getClassLoader();
        if ( cl == null ) 
        {
            cl = ClassLoader.getSystemClassLoader();
        }
        return ( cl );
    }

    private static class DummySM extends SecurityManager
    {
        public Class[] context()
        {
            return ( getClassContext() );
        }
    }

    /**
     * The stamp is an access-counter value, not clock time; a lower stamp means older use.
     */
    private static class TimeStampedBundle        
    {
        public ResourceBundle m_RB;
        public long m_lTimeStamp;

        public TimeStampedBundle ( ResourceBundle p_RB, long p_lTS )
        {
            m_RB = p_RB;
            m_lTimeStamp = p_lTS;
        }
    }
    
    /**
     * Scheduled by init at the configured period; each run calls cleanUpCache on the timer's
     * daemon thread.
     */
    public static class CleanUpTask extends TimerTask
    {
        public CleanUpTask()
        {
        }
        
        public void run()
        {
            wmResourceBundleLoader.cleanUpCache ( );
        }
    }
}
