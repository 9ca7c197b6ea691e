package com.wm.app.b2b.server;

/**
 * Service-level failure. All constructors pass straight to ServerException, so severity starts
 * QUIET.
 */
public class ServiceException extends ServerException{

    /**
     * No message and no cause.
     */
    public ServiceException(){
        super();
    }

    /**
     * Plain-text message with no bundle lookup.
     */
    public ServiceException(String msg){
      super(msg);
    }

    /**
     * Keeps the given throwable as the cause.
     */
    public ServiceException(Throwable cause) {
	super(cause);
    }
  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   * @param parameter the parameter that is used with the bundle key to help
   *      create the message.
   */
  public ServiceException(Class bundleClass, String bundleKey, String sourceId,
		     String parameter)
  {
    // The parameter fills the placeholder in the bundle text.
    super(bundleClass, bundleKey, sourceId, parameter);
  }


  /**
   * Constructor for loading the resources from the bundle.
   * @param bundleClass the bundle class.
   * @param bundleKey the key into the bundle to create the desc.
   * @param sourceId the fully qualified node names that needs this error.
   */
  public ServiceException(Class bundleClass, String bundleKey, String sourceId)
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
  public ServiceException(Class bundleClass, String bundleKey, String sourceId,
		     Object[] substitutions)
  {
    // Substitutions are required and are applied in order to {0}, {1} and so on.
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

  public ServiceException(Class bundleClass, String bundleKey, String sourceId, Throwable cause, Object[] substitutions)
  {
	// Carries both cause and substitutions, and severity is left at its default 0 (QUIET).
	super(bundleClass,bundleKey, sourceId, cause, substitutions);
  }

}
