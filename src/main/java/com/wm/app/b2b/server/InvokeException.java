package com.wm.app.b2b.server;

/**
* Generic exception thrown to represent an error when invoking a method.
* @see        com.wm.app.b2b.server.ServiceException
**/

public class InvokeException extends ServerException{

    /**
     * Severity stays QUIET because ServerException() sets it.
     */
    public InvokeException(){
        super();
    }

    /**
     * Wraps another throwable as the cause, and severity is QUIET.
     */
    public InvokeException(Throwable cause) {
	super(cause);
    }


    /**
     * Plain-text message that bypasses the bundle lookup.
     */
    public InvokeException(String msg){
      super(msg);
    }


  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param parameter the parameter that is used with the bundle key to help
   *      create the message.
   */
  public InvokeException(Class bundleClass, String bundleKey, String sourceId,
                          String parameter)
  {
    // The message comes from bundleKey in bundleClass, with the parameter filling the placeholder.
    super(bundleClass, bundleKey, sourceId, parameter);
  }


  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   */
  public InvokeException(Class bundleClass, String bundleKey, String sourceId)
  {
    // For keys whose text has no placeholders.
    super(bundleClass, bundleKey, sourceId);
  }


  /**
   * Constructor for loading the resources from the bundle with substitutions
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param substitutions a _required_ array of strings to use as
   *        substitution Strings in the desc.
   */
  public InvokeException(Class bundleClass, String bundleKey, String sourceId,
                          Object[] substitutions)
  {
    // Substitutions fill {0}, {1} and so on in order, and the array is required.
    super(bundleClass, bundleKey, sourceId, substitutions);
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

  public InvokeException(Class bundleClass, String bundleKey, String sourceId, Throwable cause, Object[] substitutions)
  {
	// Unlike the other constructors, ServerException leaves severity at its default here, which is
	// 0 (QUIET).
	super(bundleClass,bundleKey, sourceId, cause, substitutions);
  }

}
