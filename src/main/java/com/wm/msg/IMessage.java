package com.wm.msg;

/**
 * Represents a message. It provides some rudimentary accessor methods for dealing
 * with consistent elements in all messages. These include the data (content) and
 * the headers (meta information).
 *
 */
public interface IMessage
{

    /**
     * Returns the named header.
     *
     * @param       name    the name of the header.
     * @return      the named header.
     */
    public Header getHeader(String name);

    /**
     * Returns all headers in this message.
     *
     * @return      all headers in this message.
     */
    public Header[] getHeaders();

    /**
     * Returns the "type" of the message.
     */
    public String getType();

    /**
     * Gets the data in the message. The message data is stored in an opaque object.
     *
     * @return      the message data.
     */
    public Object getData();

    /**
     * Sets the data in the message. The message data is stored in an opaque object.
     *
     * @param      data    the message data.
     */
    public void setData(Object data);
}
