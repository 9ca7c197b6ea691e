package com.wm.app.b2b.server;

import com.wm.util.LocalizedException;

/**
* Generic exception thrown to represent an error when invoking a method.
**/

public class ServerException extends LocalizedException {

    /**
     * Severity levels. The int field defaults to 0, so any path that does not set it still ends up
     * QUIET.
     */
    public static final int QUIET = 0;
    public static final int ALARM = 1;

    private int severity;

    /**
     * Set only by the String constructor, and null after every other constructor.
     */
    String msg;

    /**
     * Every constructor except the cause-plus-substitutions one sets severity explicitly to QUIET.
     */
    public ServerException(){
        super();
	severity = QUIET;
    }

    /**
     * The cause is passed up, and the message comes from the superclass.
     */
    public ServerException(Throwable cause) {
	super(cause);
	severity = QUIET;
    }

    /**
     * Keeps its own copy of the raw text in msg as well as passing it up.
     */
    public ServerException(String msg){
      super(msg);
      this.msg = msg;
      severity = QUIET;
    }


  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param parameter the parameter that is used with the bundle key to help
   *      create the message.
   */
  public ServerException(Class bundleClass, String bundleKey, String sourceId, String parameter)
  {
    // Looks up bundleKey in bundleClass, and parameter fills the message placeholder.
    super(bundleClass, bundleKey, sourceId, parameter);
    severity = QUIET;
  }


  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   */
  public ServerException(Class bundleClass, String bundleKey, String sourceId)
  {
    // For bundle keys whose text has no placeholders.
    super(bundleClass, bundleKey, sourceId);
    severity = QUIET;
  }


  /**
   * Constructor for loading the resources from the bundle with substitutions
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param substitutions a _required_ array of strings to use as
   *        substitution Strings in the desc.
   */
  public ServerException(Class bundleClass, String bundleKey, String sourceId, Object []substitutions)
  {
    // Substitutions are applied in array order to {0}, {1} and so on.
    super(bundleClass, bundleKey, sourceId, substitutions);
    severity = QUIET;
  }
/**
   * Constructor for loading the resources from the bundle with substitutions and a cause.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param cause the underlying cause.
   * @param substitutions a _required_ array of strings to use as
   *        substitution Strings in the desc.
   */

  public ServerException(Class bundleClass, String bundleKey, String sourceId, Throwable cause, Object[] substitutions)
  {
	// No severity assignment here; the field keeps its default 0, the same as QUIET.
	super(bundleClass,bundleKey, sourceId, cause, substitutions);
  }

/**
   * Return the message for this exception.
   * @return the description taken from the i18n facility.
   */
  public String getMessage()
    {
    // Returns exactly what the superclass produces; msg is not consulted.
    return super.getMessage();
  }

  /**
   * Either QUIET or ALARM unless setSeverity was given another value.
   */
  public int getSeverity() {
    return severity;
  }


  /**
   * Any int is accepted, and values outside QUIET and ALARM are not checked.
   */
  public void setSeverity(int severity) {
    this.severity = severity;
  }

}
