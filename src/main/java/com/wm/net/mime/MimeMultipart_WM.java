/*
 * Multipart container built on the S/MIME library's multipart class. It adds ways to set
 * Content-Type parameters by parsing the inherited contentType string, changing it and writing the
 * result back.
 */
package com.wm.net.mime;

import iaik.security.smime.SMimeMultipart;

import java.util.Enumeration;

import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class MimeMultipart_WM extends SMimeMultipart
{
    public MimeMultipart_WM ()
    {
        super ();
    }

    public MimeMultipart_WM (DataSource ds)
        throws MessagingException
    {
        super (ds);
    }

    public MimeMultipart_WM (String subtype)
    {
        super (subtype);
    }

    /**
     * Copies each parameter from the list onto the content type the superclass built for the
     * subtype. A parameter already present under the same name is replaced by the list's value.
     */
    public MimeMultipart_WM(String subtype, ParameterList pl)
        throws ParseException
    {
        super(subtype);

        if (pl != null)
        {
            Enumeration params = pl.getNames();
            // A ParseException from this parse leaves the constructor, as its signature declares.
            ContentType ct = new ContentType(contentType);

            while (params.hasMoreElements())
            {
                String name = (String)params.nextElement();

                ct.setParameter(name, pl.get(name));
            }

            contentType = ct.toString();
        }
    }

    /**
     * Sets one Content-Type parameter, replacing any existing value of that name, and reports a
     * parse failure as MimeDataException.
     */
    public void setContentTypeParam(String name, String value)
        throws MimeDataException
    {
        try
        {
            ContentType ct = new ContentType(contentType);

            ct.setParameter(name, value);

            contentType = ct.toString();
        }
        catch(javax.mail.internet.ParseException ex)
        {
            throw new MimeDataException(ex.getMessage ());
        }
    }
}
