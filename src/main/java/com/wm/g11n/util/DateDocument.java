/*
 * Holds one date value and keeps the Swing text in step with it, written in a locale-dependent
 * pattern that shows either the date alone or the date and time. Setting the value, locale or time
 * flag rewrites the whole text through performFormat. Reading the value goes through
 * validateDocument, which parses whatever the user typed, updates the value, then rewrites the
 * text in the canonical pattern.
 */
package com.wm.g11n.util;

import com.wm.g11n.text.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document model for the DateField class.  Specifies the locale to be used for
 * formatting the string and binds a value to the document.
 */
public class DateDocument extends PlainDocument {

    /**
     * Create a new empty document with the (given locale).
     */
    public DateDocument(Locale locale) {
        super();
        // A null locale falls back to the JVM default; the locale is then rebuilt from its three
        // parts so the document holds its own instance.
        if ( locale == null )
            locale = Locale.getDefault();

        this.documentLocale = 
            new Locale( locale.getLanguage(), 
						locale.getCountry(), 
						locale.getVariant() );

        // The value starts as the current time, but no text is inserted until something calls
        // performFormat.
        this.value = new Date();
        this.documentShowsTime = false;
    }

    public DateDocument(Locale locale, boolean showTime) {
        this(locale);
        // Set after this(locale) without calling performFormat, so the document stays empty here.
        documentShowsTime = showTime;
    }

    public Locale getLocale() {
        return documentLocale;
    }

    public boolean getDocumentShowsTime() {
        return documentShowsTime;
    }

    public void setDocumentShowsTime( boolean showTime) {
        documentShowsTime = showTime;
        performFormat();
    }

    protected void performFormat() {
        // A null value leaves the existing text untouched.
        try {
            if ( value == null )
                return;
            remove(0, getLength());

            AttributeSet a = getAttributeContext().getEmptySet();
            insertString(0, 
                         DateUtils.
                         getLocalizedStringUsingPattern( value,
                                                         documentLocale,
                                                         DateUtils.
                                                         calculateDatePattern( 
                                                             documentLocale,
                                                             documentShowsTime
                                                         )
                         ),
                         a
            );
        } catch (BadLocationException ble) {
            // AbstractDocument throws IllegalStateException when the document is changed from
            // inside one of its own notifications, so a reformat triggered there is dropped rather
            // than propagated.
            ble.printStackTrace();
        }
        catch (IllegalStateException ex) {
            // formatting is skipped in this state
        }
    }
        
    public void setLocale( Locale l ) {
        if ( l == null )
            l = new Locale("", "");

        documentLocale = (Locale) l.clone();
        if ( value != null )
            performFormat();
    }

    public void setValue(Date d) {
        // Clearing the value does not clear the text; the next validateDocument parses that text
        // again.
        if ( d == null ) {
            value = null;
            return;
        }
        value = new Date( d.getTime() );
        performFormat();
    }


    public Date getValue() {
        // Each read reparses the text, so edits typed since the last call are picked up.
        validateDocument();
        return value;
    }

    public void 
    validateDocument() {
        int len = getLength();
        
        // An emptied field keeps its last value and gets it written back.
        if ( len == 0 && value != null ) {
            performFormat();
            return;
        }

        String content;
        try {
            content = getText( 0, len );
        } catch ( BadLocationException ble ) {
            value = null;
            return;
        }
        Date temp;

        if (documentShowsTime) {
            try {
                temp = DateUtils.getDateTimeFromString( content, documentLocale );
            } catch (ParseException pe) {
                temp = null;
            }
        }
        else {
            try {
                temp = DateUtils.getDateFromString( content, documentLocale );
            } catch (ParseException pe) {
                temp = null;
            }
        }

        // The null check comes first so compareTo never sees a null value; an equal parse result
        // keeps the existing object, and empty text with a null value stays null.
        if ( temp != null && value == null)
            value = new Date( temp.getTime() );
        else if (temp != null && temp.compareTo(value) != 0)
            value = new Date( temp.getTime() );
        else if (temp == null && len > 0)
            value = null;

        // When the text was unparseable the value is now null and performFormat returns early,
        // leaving the bad text visible.
        performFormat();
    }

    private Date value;
    private Locale documentLocale;
    private boolean documentShowsTime;

}
