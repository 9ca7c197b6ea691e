package com.wm.util.queue;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Password;
import com.wm.util.Values;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.queue.resources.ValuesHashExceptionBundle;
import com.wm.util.queue.resources.ValuesHashNoLockExceptionBundle;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An RDB <code>ValuesHash</code> implementation. This is used
 * as the implementation of a clustered hashtable. This class can
 * be used for creating, and operating on remote and local 
 * references to a cluster.
 */
public final class RDBValuesHash implements ValuesHash 
{
  private static final String DEFAULT_KEY_COLUMN_NAME = "VALUEKEY"; 
  private static final String DEFAULT_VAL_COLUMN_NAME = "VALUEDATA";
  private static final String DEFAULT_SIZE_COLUMN_NAME = "VALUESIZE";
  public static final String DEFAULT_LOCK_COLUMN_NAME = "VALUELOCK"; 
  private static final String DEFAULT_TABLE_NAME = "RDBTABLE";
  private static final String DEFAULT_DRIVER_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";
  private static final String TEST_KEY = "RDBVHTestKey";

  private String url; // RDB url
  private String table; // RDB Table to be used
  private String gDriver; // JDBC driver 

  private String gUser;
  private String gPassword;
  
  private String keyColumnName = null;
  private String valColumnName = null;
  private String sizeColumnName = null;
  private String lockColumnName = null;

  private DatabaseMetaData mData = null;
  
  private String gLongVarChar;    /* SQL type to be used for long varchar */
  private String gLongVarCharPrecision; /* Precision for long varchar */
  private String gLongVarBin;     /* SQL type to be used for long varbinary */
  private String gPrefix;         /* Prefix to be used for unique id for 'Lock' column */

  private static long gCount = 0;
  private String gTableName;	/* Table Name */

  private long gDelayRetry;       /* Delay between query retries */
  private int gMaxRetries;        /* Maximum number of retries for a query */ 
  private boolean gEnabled;       /* Whether database is enabled or not */
  private static RDBConnPool  gPool;       /* Connection Pool */
  
  private static Hashtable gStmtsTable = new Hashtable();  /* HashTable to store 
                                                       Prepared Statements */

  private static Vector gRetryableErrors;    /* Message substrings for detect
                                             retryable SQL exceptions */
  private static Vector gRetryableSQLStates; /* SQL States that indicate retryable 
                                                SQL Exceptions */

  private static Object gAddMonitor = new Object();

  static {
    initRetryableErrorMsgs();
  }

  /**
   * Configured retryable message substrings and SQLStates are comma lists; tokens are stored
   * untrimmed, so spaces after commas become part of each entry.
   */
  static void initRetryableErrorMsgs() {
    gRetryableErrors = new Vector();
    gRetryableSQLStates = new Vector();

    String msgs =
      Config.getProperty("watt.repo.sql.retryable");

    try {
      if (msgs != null && msgs.length() > 0) {
        StringTokenizer st = new StringTokenizer(msgs, ",");
        while (st.hasMoreTokens()) {
          String msg = st.nextToken();
          gRetryableErrors.addElement(msg);
        }
      }
    } catch (Throwable t) {
    }

    msgs =
      Config.getProperty("watt.repo.sqlstate.retryable");

    try {
      if (msgs != null && msgs.length() > 0) {
        StringTokenizer st = new StringTokenizer(msgs, ",");
        while (st.hasMoreTokens()) {
          String msg = st.nextToken();
          gRetryableSQLStates.addElement(msg);
        }
      }
    } catch (Throwable t) {
    }

  }

  /**
   * constructor to create RDBValuesHash       
   */
  RDBValuesHash() throws SQLException, IOException {
    //create Connection Pool
    if(gPool == null)
      gPool = RDBConnPool.create(false);
  }

  /**
   * @param tableName table name to be created/used
   */
  public static ValuesHash create(String tableName) throws ValuesHashException {
    return createStore(tableName);
  }

  /**
   * Reads driver, URL, user and password from cluster config, opens the store and makes sure the
   * table exists; any failure is wrapped with only its message.
   */
  public static RDBValuesHash createStore(String tableName) 
    throws ValuesHashException {
    if (tableName == null || tableName.length() == 0)
      throw new ValuesHashException(
        ValuesHashExceptionBundle.class,
        ValuesHashExceptionBundle.VH_INVALID_TABLE_NAME, "");
   
    // The cluster password entry is looked up by the key the Password object reports and then
    // stored back into it before the clear text is taken.
    Password password = new Password("Cluster");
    String psswd = 
      Config.getProperty(password.getPasswd(),
      "watt.server.cluster.password");
    password.setPasswd(psswd);
    

    RDBValuesHash rdbVals = null;
    try {
      rdbVals = new RDBValuesHash(); 

      rdbVals.init(
        Config.getProperty("watt.server.cluster.dbdriver"),
        Config.getProperty("watt.server.cluster.dburl"),
        Config.getProperty("Cluster", "watt.server.cluster.user"),
        password.getClearPasswd(), 
        tableName,
        DEFAULT_KEY_COLUMN_NAME, 
        DEFAULT_VAL_COLUMN_NAME, 
        DEFAULT_SIZE_COLUMN_NAME, 
        DEFAULT_LOCK_COLUMN_NAME);

      rdbVals.createTable(tableName);
    } catch (Exception e) {
      throw new ValuesHashException(e.getMessage());
    }

    return rdbVals;

  }

  /**
   * Deletes the database table
   * @exception ValuesHashException
   */
  void deleteTable() throws ValuesHashException {
    Connection conn = null;
    Statement stmt = null;

    int code;
    int retries = 0;

    // Retry loop shared by every database method: code is set to 1 only when handleError
    // classifies the failure as transient, so the loop repeats with a fresh pooled connection.
    // Retries stop once the configured maximum retry count is exceeded.
    do {
      code = 0;

      try {
        conn = gPool.getConnection();
        stmt = conn.createStatement();

        //construct SQL for deleting Table
        String dropStmt =
          new StringBuffer("DROP TABLE \"").append(gTableName).append("\"").toString();

        stmt.executeUpdate(dropStmt);
        conn.commit();

        break;

      }

      catch (SQLException se) {
        String e = handleError(se, true);
        if (e != null || ++retries > getMaxRetries())
          throw new ValuesHashException(se);

        // The failed connection is discarded instead of returned to the pool; nulling it makes the
        // finally block release null rather than the discarded connection.
        gPool.removeConnection(conn);
        conn = null;
        stmt = null;
        code = 1;
      }

      catch (Exception e) {
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (stmt != null)
            stmt.close();
        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

  }

  /**
   * Creates the database table if it does not already exist
   * @param tableName table name to be created/used
   * @exception ValuesHashException
   */
  synchronized void createTable(String tableName) throws ValuesHashException {
    if (tableName == null || tableName.length() == 0)
      throw new ValuesHashException(
        ValuesHashExceptionBundle.class,
        ValuesHashExceptionBundle.VH_NULL_TABLE_NAME, "");

    gTableName = tableName;

    ResultSet rs = null;
    Connection conn = null;

    int code;
    int retries = 0;

    do {
      code = 0;

      //check if table already exists
      try {
        conn = gPool.getConnection();

        DatabaseMetaData dmd = conn.getMetaData();
        // Table lookup passes the name unquoted to the metadata call, while the CREATE and DROP
        // statements quote it, so on databases that fold identifiers the lookup and the created
        // table may differ in case.
        rs = dmd.getTables(null, null, tableName, null);

        if ((rs != null) && (rs.next())) {
          //returns if the table already exists
          return;
        }

      }

      catch (SQLException se) {
        // a non-retryable error here falls through to the create attempt
        String e = handleError(se, true);
        if (e == null && ++retries <= getMaxRetries()) {
          gPool.removeConnection(conn);
          rs = null;
          conn = null;
          code = 1;
        }
      }

      catch (Exception e) {
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (rs != null)
            rs.close();
        } catch (Exception e) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }

      if (code > 0)
        continue;

      Statement stmt = null;

      try {
        // Column types must be resolved before building the default CREATE statement, since
        // gLongVarChar, its precision and gLongVarBin are read from them.
        getDBSpecificSQLTypes();
        String temp = Config.getProperty("watt.repo.longvarbin");
        // The configured binary type overrides whatever type the driver reported.
        if (temp != null)
          gLongVarBin = temp;
        conn = gPool.getConnection();
        stmt = conn.createStatement();

        // A configured statement is a MessageFormat pattern whose {0} is replaced by the table
        // name; column names are then up to that pattern and must match keyColumnName and the
        // others used by the queries.
        String createStmt =
          Config.getProperty("watt.repo.createTable");
        if (createStmt == null) {
          //construct sql to create table if not specified in config
          createStmt =
            new StringBuffer("CREATE TABLE \"").append(tableName).append("\" (").append(
            keyColumnName).append(" ").append(
            gLongVarChar).append("(").append(gLongVarCharPrecision).append(
            "), ").append(
            valColumnName).append(
            " ").append(gLongVarBin).append(", ").append(
            sizeColumnName).append(
            " INTEGER, ").append(
            lockColumnName).append(
            " VARCHAR(32) )").toString();
        } else {
          Object args[] = new Object[1];
          args[0] = tableName;

          createStmt = MessageFormat.format(createStmt, args);
        }

        stmt.executeUpdate(createStmt);
        conn.commit();
      }

      catch (SQLException se) {
        String e = handleError(se, true);
        if (e == null && ++retries > getMaxRetries())
          throw new ValuesHashException(se.getMessage());
        if (e != null) {

          //check if table already exists
          String sqlState = se.getSQLState();
          // Treats "object already exists" from a concurrent creator as success: the Oracle error
          // code in the message, or SQLState 42S01 or 42710.
          if (se.getMessage().indexOf("ORA-00955") != -1
            || (sqlState != null
              && (sqlState.equalsIgnoreCase("42S01")
                || sqlState.equalsIgnoreCase("42710"))))
            break;
          throw new ValuesHashException(se.getMessage());
        }

        gPool.removeConnection(conn);
        stmt = null;
        conn = null;
        code = 1;
      }

      catch (Exception e) {
        throw new ValuesHashException(e.getMessage());

      }

      finally {
        try {
          if (stmt != null)
            stmt.close();
        } catch (Throwable t) {
        }

        try {
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

  }

  /**
   * Initialises the <code>ValuesHash</code>. The default table 
   * is used within the database accessed.
   * <p>
   * @param url RDB url pointing to a server.
   * @param user User for connection to RDB
   * @param pwd Password for connection to RDB
   * @exception ValuesHashException Generic hashtable exception.
   */
  public synchronized void init(String url, String user, String pwd) throws ValuesHashException {
    init(
      DEFAULT_DRIVER_NAME, url, user, pwd, 
      DEFAULT_TABLE_NAME, 
      DEFAULT_KEY_COLUMN_NAME, 
      DEFAULT_VAL_COLUMN_NAME, 
      DEFAULT_SIZE_COLUMN_NAME,
      DEFAULT_LOCK_COLUMN_NAME);
  }



  /**
   * Initialises the <code>ValuesHash</code>. A table with the given 
   * name is used within the database accessed. The different column 
   * names used are given.
   * <p>
   * @param driver JDBC RDB driver to be used
   * @param url RDB url pointing to a server.
   * @param table RDB table to be used for the hashtable.
   * @param user User for connection to RDB
   * @param pwd Password for connection to RDB
   * @param keyColumnName ColumnName for value key
   * @param valColumnName ColumnName for values
   * @param sizeColumnName ColumnName for size of values
   * @param lockColumnName ColumnName for lock
   * @exception ValuesHashException Generic hashtable exception.
   */
  public synchronized void init(
    String driver, 
    String url,
    String user, 
    String pwd, 
    String table,
    String keyColumnName,
    String valColumnName,
    String sizeColumnName,
    String lockColumnName) throws ValuesHashException {
    
    this.url = url;
    this.gDriver = driver;
    this.gUser = user;
    this.gPassword = pwd;

    setTableProps(table, keyColumnName, valColumnName, sizeColumnName, lockColumnName);

    // verify repo
    Connection conn = null;
    try {
      conn = gPool.getConnection();
      
      // Isolation is set on a connection that is then released to the pool; other borrowed
      // connections keep whatever level the pool gives them.
      mData = conn.getMetaData();
      if (mData.supportsTransactionIsolationLevel(
        Connection.TRANSACTION_READ_COMMITTED))
          conn.setTransactionIsolation(
            Connection.TRANSACTION_READ_COMMITTED);

    } catch (Exception cnfe) {
      JournalLogger.logCritical(
        99,
        Debug2.FAC_REPOSITORY,
        cnfe.getMessage());
      setEnabled(false);
      throw new ValuesHashException(cnfe);
    }

    finally {
      try {
        //release connection
        gPool.releaseConnection(conn);
      } catch (SQLException se) {
        throw new ValuesHashException(se);
      }
    }

    //get retry delay from Config
    gDelayRetry =
      Integer.parseInt(
        Config.getProperty(
          "10000",
          "watt.repo.retryWait"));

    //Set MaxRetries to config or default value
    gMaxRetries =
      Integer.parseInt(
        Config.getProperty(
          "1000",
          "watt.repo.retryCount"));

    //set Unique prefix
    setUniqKeyPrefix();

    // Enabled only after a successful connection check; every data method refuses or returns early
    // while this is false.
    setEnabled(true);
    
    JournalLogger.logDebugPlus(5, 111, Debug2.FAC_REPOSITORY, url, user);
  }

  public synchronized void setTableProps(String table, 
    String keyColumnName, String valColumnName, 
    String sizeColumnName, String lockColumnName) {
    
    this.table = table;
    this.keyColumnName = keyColumnName;
    this.valColumnName = valColumnName;
    this.sizeColumnName = sizeColumnName;
    this.lockColumnName = lockColumnName;
  }

  /**
   * Gets the <code>values</code> for the given key.
   * <p>
   * @param key The lookup key used for the search.
   * @return The found values or null.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public Values get(String key) throws ValuesHashException {
    if (key == null)
      return null;

    Values ret = null;

    byte[] val = null;
    InputStream valStream = null;
    String valLock = null;
    DataInputStream dio = null;

    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement getStmt = null;

    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        conn = gPool.getConnection();

        // The statement is prepared before the disabled check, so it is still closed by the
        // finally block when the exception is thrown.
        getStmt = getGetStatement(conn);

        if (!isEnabled()) {
          throw new ValuesHashException(
            ValuesHashExceptionBundle.class,
            ValuesHashExceptionBundle.VH_DB_DISABLED, "", url);
        }

        getStmt.setString(1, key);

        rs = getStmt.executeQuery();

        // Only the first matching row is read; a missing key leaves ret null.
        if ((rs != null) && (rs.next())) {

          //The actual data pointed to by key must be present.
          valStream = rs.getBinaryStream(valColumnName);

          // The lock stamp is handed back in the Values under the lock column's name.
          RPCBinCoder2 coder = new RPCBinCoder2();
          ret = coder.decode(valStream);
          valLock = rs.getString(lockColumnName);
          if (ret != null && valLock != null)
            ret.put(lockColumnName, valLock);
        }
      }

      catch (SQLException e) {
        String ex = handleError(e, true);
        if (ex != null || ++retries > getMaxRetries())
          throw new ValuesHashException(e);

        gPool.removeConnection(conn);
        rs = null;
        getStmt = null;
        conn = null;
        code = 1;
      }

      catch (Exception e) {
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (rs != null)
            rs.close();
          if (getStmt != null)
            getStmt.close();

        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

    return ret;

  }

  /**
   * Puts the <code>values</code> for the given key.
   * <p>
   * @param key The key to be put into the table.
   * @param data The data associated with the key.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public void put(String key, Values data) throws ValuesHashException {

    //to be called when record should be inserted/updated irrespective of any lock
    put(key, data, null);
  }

  /**
   * Conditional Put of the <code>values</code> for the given key. 
   * If the record is locked, put is done only if the locks are same.
   * <p>
   * @param key The key to be put into the table.
   * @param data The data associated with the key.
   * @param lockStamp The lock stamp associated with the key.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public void put(String key, Values data, String lockStamp) 
    throws ValuesHashException {
    
    if (key == null || data == null) {
      return;
    }

    RPCBinCoder2 rpc = null;
    byte[] b = null;
    ByteArrayInputStream baos = null;

    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement queryStmt = null;
    PreparedStatement updateStmt = null;
    PreparedStatement updateNUnlockStmt = null;
    PreparedStatement insertStmt = null;

    //check if the record exists
    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          throw new ValuesHashException(
            ValuesHashExceptionBundle.class,
            ValuesHashExceptionBundle.VH_DB_DISABLED, "", url);
        }

        conn = gPool.getConnection();
        queryStmt = getQueryStatement(conn);

        // Encoding happens inside the retry loop, so a retry re-encodes the data and builds a
        // fresh stream; a consumed stream from a failed attempt is never reused.
        rpc = new RPCBinCoder2();
        rpc.setEncodeUnkAsString(false); // do not encode recursive
        b = rpc.encodeToBytes(data);
        baos = new ByteArrayInputStream(b);

        // The existence query and the update or insert run in one transaction so the branch choice
        // and the write commit together; two writers can still both see no row and both insert,
        // since the SELECT takes no lock.
        conn.setAutoCommit(false);

        queryStmt.setString(1, key);

        rs = queryStmt.executeQuery();

        if (rs.next()) {
          //if row exists modify it
          rs.close();

          // An empty lockStamp is treated like null: an unconditional update.
          if (lockStamp != null && lockStamp.length() != 0) { 
            //unlock it, only if lockStamp is same as in db
            updateNUnlockStmt = getUpdateNUnlockStatement(conn);
            
            // Parameter order follows the UPDATE text: 1 value, 2 size, 3 new lock, 4 key, 5
            // expected old lock.
            updateNUnlockStmt.setBinaryStream(1, baos, b.length);
            updateNUnlockStmt.setString(4, key);
            updateNUnlockStmt.setInt(2, b.length);
            // Every successful write stores a fresh lock stamp, so a caller holding an older stamp
            // fails its next conditional put or remove.
            updateNUnlockStmt.setString(3, getLockValue());
            updateNUnlockStmt.setString(5, lockStamp);

            int rows = updateNUnlockStmt.executeUpdate();
            
            // Zero rows means the stored lock no longer equals lockStamp; the transaction is
            // rolled back so the pooled connection is clean, and the exception propagates.
            if(rows == 0) {
              conn.rollback();
              conn.setAutoCommit(true);
              ValuesHashNoLockException vhenl = new ValuesHashNoLockException(
                ValuesHashNoLockExceptionBundle.class,
                ValuesHashNoLockExceptionBundle.VH_DATA_IS_STALE, "");
              vhenl.setStaleData();
              throw vhenl;
            }
          } else {
            //unconditional update, as no lockStamp
            updateStmt = getUpdateStatement(conn);

            updateStmt.setBinaryStream(1, baos, b.length);
            updateStmt.setString(4, key);
            updateStmt.setInt(2, b.length);
            updateStmt.setString(3, getLockValue());

            updateStmt.executeUpdate();
          }           
        } else {

          //add row 
          insertStmt = getInsertStatement(conn);

          // Insert parameters follow the table's physical column order, key, value, size, lock,
          // because the INSERT names no columns.
          insertStmt.setBinaryStream(2, baos, b.length);
          insertStmt.setString(1, key);
          insertStmt.setInt(3, b.length);
          insertStmt.setString(4, getLockValue());

          insertStmt.executeUpdate();
        }

        conn.commit();
        // Autocommit is restored only on success; a failed attempt leaves the connection in manual
        // commit mode when it is released or discarded.
        conn.setAutoCommit(true);

        if (baos != null) {
          baos.close();
          baos = null;
        }
      }

      catch (SQLException e) {
        String ex = handleError(e, true);
        if (ex != null || ++retries > getMaxRetries())
          throw new ValuesHashException(e);

        gPool.removeConnection(conn);
        rs = null;
        insertStmt = null;
        updateNUnlockStmt = null;
        updateStmt = null;
        queryStmt = null;
        conn = null;
        code = 1;
      }

      catch (ValuesHashException e) {
        throw e;

      }

      catch (Exception e) {
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (queryStmt != null)
            queryStmt.close();
          if (updateStmt != null)
            updateStmt.close();
          if (updateNUnlockStmt != null) 
            updateNUnlockStmt.close();
          if (insertStmt != null)
            insertStmt.close();
          if (rs != null)
            rs.close();
        } catch (SQLException sqle) {
        } catch (Exception e) {
        }

        rpc = null;
        b = null;
        baos = null;

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

  }

  /**
   * Add the <code>values</code> for the given key if the key does not
   * already exist.
   * <p>
   * @param key The key to be added into the table.
   * @param data The data associated with the key.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public synchronized boolean add(String key, Values data) throws ValuesHashException {

    boolean ret = false;

    if (key == null || data == null) {
      return ret;
    }

    RPCBinCoder2 rpc = null;
    byte[] b = null;
    ByteArrayInputStream baos = null;

    ResultSet rs = null;
    Connection conn = null;
    PreparedStatement queryStmt = null;
    PreparedStatement insertStmt = null;

    //check if the record exists
    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          throw new ValuesHashException(
            ValuesHashExceptionBundle.class,
            ValuesHashExceptionBundle.VH_DB_DISABLED, "", url);
        }

        conn = gPool.getConnection();
        queryStmt = getQueryStatement(conn);

        insertStmt = getInsertStatement(conn);
        conn.setAutoCommit(false);

        queryStmt.setString(1, key);

        rs = queryStmt.executeQuery();

        // An existing key commits the empty transaction and reports false without touching the
        // row.
        if (rs.next()) {
          //if row exists - return false
          rs.close();
          ret = false;

        } else {

          rpc = new RPCBinCoder2();
          rpc.setEncodeUnkAsString(false); // do not encode recursive
          b = rpc.encodeToBytes(data);
          baos = new ByteArrayInputStream(b);

          insertStmt.setBinaryStream(2, baos, b.length);
          insertStmt.setString(1, key);
          insertStmt.setInt(3, b.length);
          insertStmt.setString(4, getLockValue());

          insertStmt.executeUpdate();
          ret = true;
        }

        conn.commit();
        conn.setAutoCommit(true);

        if (baos != null) {
          baos.close();
          baos = null;
        }
      }

      catch (SQLException sqle) {
        String e = handleError(sqle, true);
        if (e != null || ++retries > getMaxRetries())
          throw new ValuesHashException(sqle);

        gPool.removeConnection(conn);
        insertStmt = null;
        queryStmt = null;
        rs = null;
        conn = null;
        code = 1;
      }

      catch (Exception e) {
        ret = false;
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (queryStmt != null)
            queryStmt.close();
          if (insertStmt != null)
            insertStmt.close();
          if (rs != null)
            rs.close();
        } catch (Throwable t) {
        }

        rpc = null;
        b = null;
        baos = null;

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

    return ret;
  }

  /**
   * Removes the given entry and updates any derived sets.
   * <p>
   * @param key The key to be removed.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public boolean remove(String key) throws ValuesHashException {
    //to be called only if record should be deleted irrespective of any lock
    return remove(key, null);
  }

  /**
   * Conditionally removes the given entry and updates any derived sets.
   * If locked record, then only if locks are same, record is deleted
   * <p>
   * @param key The key to be removed.
   * @param lockStamp The lock stamp of the key.
   * @exception ValuesHashException Generic hashtable exception.
   */
  public boolean remove(String key, String lockStamp) 
    throws ValuesHashException {

    int noOfRows = -1;

    if (key == null) {
      return false;
    }

    Connection conn = null;
    PreparedStatement removeStmt = null;
    PreparedStatement removeNUnlockStmt = null;

    //check if the record exists
    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          throw new ValuesHashException(
            ValuesHashExceptionBundle.class,
            ValuesHashExceptionBundle.VH_DB_DISABLED, "", url);
        }

        conn = gPool.getConnection();
        removeStmt = getDeleteStatement(conn);
        // Both delete statements are prepared on every call although only one runs; both are
        // closed in finally.
        removeNUnlockStmt = getDeleteNUnlockStatement(conn);

        // Only null selects the unconditional delete here, unlike put, where an empty stamp is
        // also unconditional; an empty stamp here must match the stored lock exactly.
        if (lockStamp == null) {
          //unconditional remove
          removeStmt.setString(1, key);
          noOfRows = removeStmt.executeUpdate();
        } else {
          //remove only if stamps match
          removeNUnlockStmt.setString(1, key);
          removeNUnlockStmt.setString(2, lockStamp);
          noOfRows = removeNUnlockStmt.executeUpdate();
        }
        
        break;
      }

      catch (SQLException sqle) {
        String e = handleError(sqle, true);
        if (e != null || ++retries > getMaxRetries())
          throw new ValuesHashException(sqle);

        gPool.removeConnection(conn);
        removeNUnlockStmt = null;
        removeStmt = null;
        conn = null;
        code = 1;
      }

      catch (Exception e) {
        throw new ValuesHashException(e);

      }

      finally {
        try {
          if (removeStmt != null)
            removeStmt.close();
         if (removeNUnlockStmt != null)
            removeNUnlockStmt.close();
        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

    // Zero rows covers both a missing key and a stamp mismatch; the two cases are not told apart.
    if(noOfRows < 1)
      return false;

    return true;
  }

  /**
   * Returns an enumerator of the keys of the hashtable.
   * @return - An enumerator of keys <code>java.lang.String</code>.
   */
  public Enumeration keys() {
    //returns enumeration of Strings of all keys in table
    ResultSet rs = null;
    Enumeration ret = null;
    Connection conn = null;
    PreparedStatement enumStmt = null;

    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          // A disabled store yields null rather than an empty enumeration, as do non-retryable SQL
          // errors and any other exception.
          return ret;
        }

        conn = gPool.getConnection();
        enumStmt = getKeysStatement(conn);

        //start the scan
        Vector v = new Vector();
        String key;
        rs = enumStmt.executeQuery();

        while (rs.next()) {
          key = rs.getString(keyColumnName);
          v.addElement(key);
        }

        // All keys are copied into memory before the connection is released, so the enumeration
        // stays valid afterwards.
        ret = v.elements();
      }

      catch (SQLException sqle) {
        String e = handleError(sqle, true);
        if (e != null || ++retries > getMaxRetries())
          return ret;

        gPool.removeConnection(conn);
        enumStmt = null;
        conn = null;
        rs = null;
        code = 1;
      }

      catch (Exception e) {
        ret = null;
      }

      finally {
        try {
          if (enumStmt != null)
            enumStmt.close();
          if (rs != null)
            rs.close();
        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (Exception e) {
          JournalLogger.logError(
            9998,
            Debug2.FAC_REPOSITORY,
            e);
        }
      }
    } while (code > 0);

    return ret;
  }

  /**
   * Returns an enumerator of the elements of the hash table.
   * @return - An enumerator of values <code>com.wm.util.Values</code>
   */
  public Enumeration elements() {
    ResultSet rs = null;
    Enumeration ret = null;
    InputStream valStream = null;
    Values val = null;
    Connection conn = null;
    PreparedStatement elementsStmt = null;

    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          return ret;
        }

        conn = gPool.getConnection();
        elementsStmt = getElementsStatement(conn);

        //start the scan
        Vector v = new Vector();
        rs = elementsStmt.executeQuery();

        while (rs.next()) {
          valStream = rs.getBinaryStream(valColumnName);

          RPCBinCoder2 coder = new RPCBinCoder2();
          // Every value is decoded inside the scan; a decoding failure anywhere discards the whole
          // result and returns null.
          val = coder.decode(valStream);

          v.addElement(val);
        }

        ret = v.elements();
      }

      catch (SQLException sqle) {
        String e = handleError(sqle, true);
        if (e != null || ++retries > getMaxRetries())
          return ret;

        gPool.removeConnection(conn);
        elementsStmt = null;
        conn = null;
        rs = null;
        code = 1;

      }

      catch (Exception e) {
        ret = null;

      }

      finally {
        try {
          if (elementsStmt != null)
            elementsStmt.close();
          if (rs != null)
            rs.close();
        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (Exception e) {
          JournalLogger.logError(
            9998,
            Debug2.FAC_REPOSITORY,
            e);
        }
      }
    } while (code > 0);

    return ret;
  }

  /**
   * Drops the database table of this hashtable
   * @exception ValuesHashException
   */
  public boolean delete() throws ValuesHashException {
    boolean ret = false;

    Connection conn = null;
    PreparedStatement dropStmt = null;

    int code;
    int retries = 0;

    do {
      code = 0;

      try {
        if (!isEnabled()) {
          return ret;
        }

        conn = gPool.getConnection();
        dropStmt = getDropStatement(conn);

        // execute returns false for a DROP that yields an update count, so a successful drop
        // usually reports false; true only if the driver returns a result set.
        ret = dropStmt.execute();
        conn.commit();

        break;

      }

      catch (SQLException sqle) {
        String e = handleError(sqle, true);
        if (e != null || ++retries > getMaxRetries()) {
          ret = false;
          return ret;
        }

        gPool.removeConnection(conn);
        dropStmt = null;
        conn = null;
        code = 1;
      }

      catch (Exception e) {
        ret = false;

      }

      finally {
        try {
          if (dropStmt != null)
            dropStmt.close();
        } catch (Throwable t) {
        }

        try {
          //release connection
          gPool.releaseConnection(conn);
        } catch (SQLException se) {
          throw new ValuesHashException(se);
        }
      }
    } while (code > 0);

    return ret;
  }

  /**
   * Closes the hashtable.
   * <p>
   * @exception IOException If a communication failure occurs.
   */
  public void close() throws IOException {
    //nothing to close
  }

  /**
   *
   * Handles the errors returned by the database. Determines what
   * errors need to be ignored while performing operations, and
   * what exceptions need to be thrown as ValuesHashExceptions.
   * Returns null if the operation should be retried.
   */
  private String handleError(SQLException e, boolean reconnect) {
    // Walks the whole getNextException chain; the first link whose message or SQLState marks it
    // transient causes a sleep and a null return, which every caller treats as "drop this
    // connection and retry". Any non-null return means the failure is final and callers throw it
    // or give up.
    SQLException sqle = e;
    while (sqle != null) {
      String msg = sqle.getMessage();
      String sqlState = sqle.getSQLState();

      JournalLogger.logDebug(
        9999,
        Debug2.FAC_REPOSITORY,
        "Cluster Database Exception => " + msg + " " + sqlState);

      try {
        // Message matching is case-insensitive on the SQL message, but configured substrings are
        // compared as given against the upper-cased message, so a configured entry with lower-case
        // letters never matches.
        if (isExceptionRetryable(msg)
          || msg.toUpperCase().indexOf("CONNECTION RESET") != -1
          || msg.toUpperCase().indexOf("CONNECTION REFUSED") != -1
          || msg.toUpperCase().indexOf("INVALID CONNECTION") != -1
          || msg.toUpperCase().indexOf("SHUTDOWN IN PROGRESS") != -1
          || msg.toUpperCase().indexOf("INITIALIZATION IN PROGRESS") != -1
          || msg.toUpperCase().indexOf("SKGMBUSY") != -1
          || msg.toUpperCase().indexOf("COULD NOT ESTABLISH CONNECTION") != -1
          || msg.toUpperCase().indexOf("CLOSED CONNECTION") != -1
          || msg.toUpperCase().indexOf("NOT AVAILABLE") != -1
          || msg.toUpperCase().indexOf("IO EXCEPTION") != -1) {

          JournalLogger.logDebug(
            9999,
            Debug2.FAC_REPOSITORY,
            "=> Retrying Database Operation ");

          // Blocks the calling thread for gDelayRetry milliseconds before each retry; interruption
          // is swallowed, so the sleep may end early but the retry still happens.
          delayRetry();
          return null;

        }

        // SQLStates are compared ignoring case, both for the configured list and for the built-in
        // connection-class states listed here.
        if (sqlState != null
          && (isSQLStateRetryable(sqlState)
            || sqlState.equalsIgnoreCase("01S00")
            || sqlState.equalsIgnoreCase("08001")
            || sqlState.equalsIgnoreCase("08002")
            || sqlState.equalsIgnoreCase("08003")
            || sqlState.equalsIgnoreCase("08004")
            || sqlState.equalsIgnoreCase("08007")
            || sqlState.equalsIgnoreCase("08S01")
            || sqlState.equalsIgnoreCase("S1000"))) {
          JournalLogger.logDebug(
            9999,
            Debug2.FAC_REPOSITORY,
            "=> Retrying Database Operation ");

          delayRetry();
          return null;
        }

        sqle = sqle.getNextException();

        if (sqle == null)
          break;

      } catch (Throwable t) {
        JournalLogger.logDebug(
          9999,
          Debug2.FAC_REPOSITORY,
          "Exception while handling error " + t.getMessage());
        return t.getMessage();
      }
    }

    // Returns the message of the first exception in the chain, never null, which callers would
    // read as "retry".
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /**
   *
   * Get the particular SQL types to be used for the different
   * datatypes(depending on the JDBC vendor) used by
   * the repository.
   */
  private void getDBSpecificSQLTypes() throws ValuesHashException {
    Connection conn = null;
    ResultSet rs = null;

    try {
      conn = gPool.getConnection();

      DatabaseMetaData dbmd = conn.getMetaData();
      rs = dbmd.getTypeInfo();

      boolean vcNotFound = true;
      boolean vbNotFound = true;

      // Takes the first LONGVARBINARY and first VARCHAR types in the driver's type listing; if
      // none is listed, the fields stay null and the default CREATE text contains "null".
      while (rs.next()) {
        String typeName = rs.getString("TYPE_NAME");
        short dataType = rs.getShort("DATA_TYPE");
        int precision;

        try {
          precision = rs.getInt("PRECISION");
        } catch (SQLException ex) {
          // A driver without a PRECISION column gets 200 as the key column length.
          precision = 200;
        }

        if (dataType == Types.LONGVARBINARY && vbNotFound) {
          gLongVarBin = typeName;
          vbNotFound = false;
        } else if (dataType == Types.VARCHAR && vcNotFound) {
          gLongVarChar = typeName;
          gLongVarCharPrecision = Integer.toString(precision);
          vcNotFound = false;
        }
      }
    }

    catch (SQLException ex) {
      throw new ValuesHashException(ex.getMessage());
    }

    finally {
      try {
        if (rs != null)
          rs.close();
      } catch (Throwable t) {
      }

      try {
        //release connection
        gPool.releaseConnection(conn);
      } catch (Exception se) {
        throw new ValuesHashException(se.getMessage());
      }
    }
  }
  /**
   *
   * Sets the prefix to be used to set unique LockStamp
   */
  private void setUniqKeyPrefix() {
    try {
      // The lock stamp prefix is this host's address so stamps differ across cluster nodes; on
      // failure the prefix is null and appears as the text "null".
      gPrefix = InetAddress.getLocalHost().getHostAddress();
    } catch (Exception e) {
      gPrefix = null;
    }
  }

  /**
   *
   * Forms the lock value
   */
  private String getLockValue() {
    String lockStamp =
      new StringBuffer().append(gPrefix).append(
        Long.toString(System.currentTimeMillis() + (++gCount))).toString();

    return lockStamp;
  }

  /**
   *
   * Returns the descriptive string for this RDBValuesHash
   */
  public String toString() {
    return new StringBuffer().append(url).append("$").append(table).toString();
  }

  /**
   *
   * Gets the maximum number of retries for a query
   */
  private int getMaxRetries() {
    return gMaxRetries;
  }

  /**
   *
   * Delays before retrying a query
   */
  private void delayRetry() {
    try {
      Thread.sleep(gDelayRetry);
    } catch (InterruptedException ie) {
    }
  }

  /**
   *
   * Sets Database as Enabled
   */
  private void setEnabled(boolean enabled) {
    gEnabled = enabled;
  }

  /**
   *
   * Returns whether Database is Enabled
   */
  private boolean isEnabled() {
    return gEnabled;
  }

  /**
   * Main Method for testing
   */
  public static void main(String args[]) {
    try {
      //make sure args[0] - key , args[1] -val for testing
      RDBValuesHash rdbVals = new RDBValuesHash();
      rdbVals.init("jdbc:odbc:RDBSQLTest", "sa", "sa");
      rdbVals.setTableProps("RDBTable", 
        "VALUE_KEY", "DATA", "SIZE", "LOCK");
      Values test = new Values(1);
      test.put(args[0], args[1]);
      rdbVals.put(args[0], test);
      System.out.println(
        "The stored val=" + rdbVals.get(args[0]));

      Enumeration e = rdbVals.keys();
      while (e.hasMoreElements())
        System.out.println("The key=" + e.nextElement());

      rdbVals.close();
    } catch (Exception e) {
      System.out.println("Exception in main" + e.toString());
    }
  }

  /**
   * Statements are cached per connection by its toString value, in a table shared by all
   * instances; columns and table come from whichever instance first builds the entry.
   */
  RDBPreparedStatements getStatements(Connection conn) throws SQLException {
    synchronized (gStmtsTable) {
      if (!gStmtsTable.containsKey(conn.toString())) {
        RDBPreparedStatements rps = new RDBPreparedStatements(conn);
        gStmtsTable.put(conn.toString(), rps);
        return rps;
      } else {
        RDBPreparedStatements rps =
          (RDBPreparedStatements) gStmtsTable.get(conn.toString());
        return rps;
      }
    }
  }

  /**
   * Closes every cached statement set and empties the shared table for all instances.
   */
  void clearStatements() throws SQLException {
    synchronized (gStmtsTable) {
      Enumeration en = gStmtsTable.elements();
      while (en.hasMoreElements()) {
        RDBPreparedStatements rps = (RDBPreparedStatements) en.nextElement();
        rps.clearStmts();
      }
      gStmtsTable.clear();
    }
  }

  class RDBPreparedStatements {
    PreparedStatement insertStmt = null;
    PreparedStatement updateStmt = null;
    PreparedStatement getStmt = null;
    PreparedStatement removeStmt = null;
    PreparedStatement enumStmt = null;
    PreparedStatement elementsStmt = null;
    PreparedStatement createTblStmt = null;
    PreparedStatement updateNUnlockStmt = null;
    PreparedStatement removeNUnlockStmt = null;
    PreparedStatement dropStmt = null;
    PreparedStatement queryStmt = null;

    /**
     * Closing stops at the first failure; later statements in the list stay open.
     */
    void clearStmts() throws SQLException {
      try {
        insertStmt.close();
        updateStmt.close();
        getStmt.close();
        queryStmt.close();
        removeStmt.close();
        enumStmt.close();
        elementsStmt.close();
        updateNUnlockStmt.close();
        removeNUnlockStmt.close();
        dropStmt.close();
      } catch (SQLException sqlex) {

      }
    }

    /**
     * Builds the same SQL as the per-call getters below; the two copies must be kept in step when
     * column names or statement text change.
     */
    private void setupPreparedStmts(Connection conn) throws SQLException {
      queryStmt =
        conn.prepareStatement(
          new StringBuffer("SELECT ").append(keyColumnName).append(
            " from \"").append(
            table).append(
            "\" where ").append(
            keyColumnName).append(
            " =?").toString());

      getStmt =
        conn.prepareStatement(
          new StringBuffer("SELECT ").append(keyColumnName).append(
            ", ").append(
            valColumnName).append(
            ", ").append(
            sizeColumnName).append(
            ", ").append(
            lockColumnName).append(
            " from \"").append(
            table).append(
            "\" where ").append(
            keyColumnName).append(
            " =?").toString());

      // The positional INSERT needs the table's columns in key, value, size, lock order, as
      // created by createTable.
      insertStmt =
        conn.prepareStatement(
          new StringBuffer("INSERT INTO \"").append(table).append(
            "\" VALUES(?,?,?,?)").toString());

      updateStmt =
        conn.prepareStatement(
          new StringBuffer("UPDATE \"").append(table).append("\" SET ").append(
            valColumnName).append(
            "=? , ").append(
            sizeColumnName).append(
            "=? , ").append(
            lockColumnName).append(
            "=? WHERE ").append(
            keyColumnName).append(
            " = ?").toString());

      removeStmt =
        conn.prepareStatement(
          new StringBuffer("DELETE from \"").append(table).append(
            "\" where ").append(
            keyColumnName).append(
            " =?").toString());

      enumStmt =
        conn.prepareStatement(
          new StringBuffer("SELECT ").append(keyColumnName).append(
            " FROM \"").append(
            table).append(
            "\"").toString());

      elementsStmt =
        conn.prepareStatement(
          new StringBuffer("SELECT ").append(valColumnName).append(
            " FROM \"").append(
            table).append(
            "\"").toString());

      updateNUnlockStmt =
        conn.prepareStatement(
          new StringBuffer("UPDATE \"").append(table).append("\" SET ").append(
            valColumnName).append(
            "=? , ").append(
            sizeColumnName).append(
            "=? , ").append(
            lockColumnName).append(
            "=? WHERE ").append(
            keyColumnName).append(
            " = ? AND ").append(
            lockColumnName).append(
            " = ?").toString());

      removeNUnlockStmt =
        conn.prepareStatement(
          new StringBuffer("DELETE from \"").append(table).append(
            "\" where ").append(
            keyColumnName).append(
            " =? AND ").append(
            lockColumnName).append(
            " =?").toString());

      dropStmt =
        conn.prepareStatement(
          new StringBuffer("DROP table \"").append(table).append("\"").toString());
    }

    RDBPreparedStatements(Connection conn) throws SQLException {
      setupPreparedStmts(conn);
    }

  }

  PreparedStatement getGetStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("SELECT ").append(keyColumnName).append(
        ", ").append(
        valColumnName).append(
        ", ").append(
        sizeColumnName).append(
        ", ").append(
        lockColumnName).append(
        " from \"").append(
        table).append(
        "\" where ").append(
        keyColumnName).append(
        " =?").toString());
   }

  PreparedStatement getQueryStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("SELECT ").append(keyColumnName).append(
        " from \"").append(
        table).append(
        "\" where ").append(
        keyColumnName).append(
        " =?").toString());
  }

  PreparedStatement getInsertStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("INSERT INTO \"").append(table).append(
        "\" VALUES(?,?,?,?)").toString());  
  }

  PreparedStatement getUpdateStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("UPDATE \"").append(table).append("\" SET ").append(
        valColumnName).append(
        "=? , ").append(
        sizeColumnName).append(
        "=? , ").append(
        lockColumnName).append(
        "=? WHERE ").append(
        keyColumnName).append(
        " = ?").toString());
  }

  PreparedStatement getDeleteStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("DELETE from \"").append(table).append(
        "\" where ").append(
        keyColumnName).append(
        " =?").toString());
  }

  PreparedStatement getKeysStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("SELECT ").append(keyColumnName).append(
        " FROM \"").append(
        table).append(
        "\"").toString());
  }

  PreparedStatement getElementsStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("SELECT ").append(valColumnName).append(
        " FROM \"").append(
        table).append(
        "\"").toString());
  }

  PreparedStatement getUpdateNUnlockStatement(Connection conn) 
    throws SQLException {

    return conn.prepareStatement(
      new StringBuffer("UPDATE \"").append(table).append("\" SET ").append(
        valColumnName).append(
        "=? , ").append(
        sizeColumnName).append(
        "=? , ").append(
        lockColumnName).append(
        "=? WHERE ").append(
        keyColumnName).append(
        " = ? AND ").append(
        lockColumnName).append(
        " = ?").toString());
  }

  PreparedStatement getDeleteNUnlockStatement(Connection conn) 
    throws SQLException {

    return conn.prepareStatement(
      new StringBuffer("DELETE from \"").append(table).append(
        "\" where ").append(
        keyColumnName).append(
        " =? AND ").append(
        lockColumnName).append(
        " =?").toString());
  }

  PreparedStatement getDropStatement(Connection conn) throws SQLException {
    return conn.prepareStatement(
      new StringBuffer("DROP table \"").append(table).append("\"").toString());
  }

  private boolean isExceptionRetryable(String sqleMsg) {
    try {
      Enumeration en = gRetryableErrors.elements();

      while (en.hasMoreElements()) {
        String msg = (String) en.nextElement();
        String sqleMsgU = sqleMsg.toUpperCase();

        if (sqleMsgU.indexOf(msg) != -1)
          return true;
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return false;
  }

  private boolean isSQLStateRetryable(String sqlState) {
    try {
      Enumeration en = gRetryableSQLStates.elements();

      while (en.hasMoreElements()) {
        String msg = (String) en.nextElement();

        if (sqlState.equalsIgnoreCase(msg))
          return true;
      }

    } catch (Throwable t) {
      t.printStackTrace();
    }

    return false;
  }

}
