/*
 * A Swing text field that edits one date through a DateDocument, which does the parsing and
 * formatting. Pressing Enter commits any pending input-method text and reads the value, which
 * makes the document reparse and reformat its text. If parsing fails and the field is not lenient,
 * a modal dialog with a calendar panel lets the user pick a date instead. Constructors can seed
 * the value from a Date, a GMT string or an ISO 8601 string, and the messages come from a resource
 * bundle loaded once per class.
 */
package com.wm.g11n.util;

import com.wm.g11n.text.DateUtils;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.im.InputContext;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class DateField extends JTextField {

    public DateField( ) {
        super();
        showTime = false;
        // A null locale makes the document use the JVM default locale.
        dd = new DateDocument(null, showTime);
        setDocument( dd );
        addActionListener(
            new ActionListener() {
                public void 	actionPerformed(ActionEvent e)  {
                    Date d;
                    DateField source = (DateField) e.getSource();

                    // endComposition commits unfinished input-method text so it is part of the
                    // document before parsing; the input context may be null, and any exception
                    // thrown here, including that case, is ignored.
                    InputContext ic = source.getInputContext();
                    try {
                        ic.endComposition();
                    } catch (Exception fe) {
                    }
                    d = source.dd.getValue();
                    // lenient starts true, so the dialog appears only after setLenient(false).
                    if (d == null && !lenient) {
                        source.showErrorMessage();
                    }
                }
            }
        );
    }


    public DateField(String initialGmtValue) throws IllegalArgumentException {
        this();
        try {
            dd.setValue(DateUtils.getGmtDate(initialGmtValue));
        }
        catch (ParseException pe) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The date is copied here and copied again by the document; a null initialValue fails on
     * getTime.
     */
    public DateField(Date initialValue) {
        this();
        dd.setValue(new Date( initialValue.getTime()));
    }

    public DateField(Locale l) {
        this(); 
        // dd is already assigned by this(), so the overriding setLocale also passes the locale to
        // the document.
        setLocale(l);
    }

    public DateField(boolean time) {
        this();
        showTime = time;
        // The document reformats at once, so the current-time default value is redrawn with the
        // time part.
        dd.setDocumentShowsTime( showTime );
    }

    public DateField(Locale l, boolean time) {
        this();
        showTime = time;
        dd.setDocumentShowsTime( showTime );
        setLocale(l);
    }

    public DateField(Date initialValue, boolean time) {
        this();
        showTime = time;
        dd.setDocumentShowsTime( showTime );
        dd.setValue(new Date( initialValue.getTime()));
    }

    public DateField(String initialValue, boolean time) {
        this();
        Date temp = null;
        showTime = time;
        dd.setDocumentShowsTime( showTime );

        try {
            // The GMT form is tried first and the ISO 8601 form second; only a failure of both
            // throws IllegalArgumentException.
            temp = DateUtils.getGmtDate(initialValue);
        } catch (ParseException pe) {
            temp=null;
        }

        if (temp == null) {
            try {
                temp = DateUtils.get8601Date( initialValue );
            } catch ( ParseException pe ) {
                throw new IllegalArgumentException();
            }
        }
        dd.setValue( temp );
    }

    public void setLenient( boolean b ) {
        lenient = b;
    }

    public boolean getLenient() {
        return lenient;
    }

    public void setShowTime( boolean time ) {
        showTime = time;
        dd.setDocumentShowsTime( showTime );
    }

    public boolean getShowTime() {
        return showTime;
    }

    protected void  showErrorMessage() {
        Object[] pattern = new Object[1];
        MessageFormat mf = new MessageFormat( res.getString("date_parse_error") );
        if ( showTime )
            pattern[0] = new String(DateUtils
                                    .getLocalizedPatternWithTime(getLocale()));
        else
            pattern[0] = new String(DateUtils
                                    .getLocalizedPattern(getLocale()));

        mf.format(pattern);
        
        // With no parsable value the calendar opens on the current time; each getValue call here
        // reparses the text.
        Date fieldValue = new Date();
        
        if ( getValue() != null )
            fieldValue = getValue();

        CalendarPanel calpnl = new CalendarPanel(fieldValue,
                                                 getLocale(),
                                                 TimeZone.getDefault()
                                                );

        // 4 selects day and time, 0 selects the day only
        if ( showTime )
            calpnl.setSelectionMode( 4 );
        else
            calpnl.setSelectionMode( 0 );

        JOptionPane dateSelectDlg =
            new JOptionPane( calpnl,
			     JOptionPane.PLAIN_MESSAGE,
			     JOptionPane.OK_CANCEL_OPTION);

        dateSelectDlg.setLocale( getLocale());
        dateSelectDlg.setComponentOrientation( ComponentOrientation
						.getOrientation(getLocale()));

        JDialog dateDialog = dateSelectDlg.createDialog(getParent(), 
					       res.getString("get_parse_error_title"));
        dateDialog.setLocale( getLocale());
        dateDialog.setComponentOrientation( ComponentOrientation
					    .getOrientation(getLocale()));
        // The dialog from createDialog is modal, so show blocks until the user closes it.
        dateDialog.show();

        // The value is the Integer of the pressed button, or null when the window is closed
        // without one.
        Integer okay_or_cancel = (Integer)
	    dateSelectDlg.getValue();
        
        if ( okay_or_cancel != null )  // Cancel on window
            if (okay_or_cancel.equals(new Integer(JOptionPane.OK_OPTION))) 
            {
                Date selectedDate = calpnl.getSelected();
                // Goes through the document, which copies the date and rewrites the text.
                setValue( selectedDate);
            }
    }

    public void setLocale( Locale l ) {
        super.setLocale( l );
        // dd is still null while the JTextField constructor runs, so this guards any setLocale
        // call made during that time.
        if ( dd != null )
            dd.setLocale( l );
    }
    

    public Date getValue() {
        return dd.getValue();
    }

    public String getGmtText() {
        // dd.getValue first reparses the current text, so the string reflects what is typed now.
        return DateUtils.getGmtDateString( dd.getValue() );
    }

    public String get8601Text() {
        return DateUtils.get8601String( dd.getValue() );
    }

    public void set8601Text( String _8601String ) {
        try {
            Date value;
            value = DateUtils.get8601Date( _8601String );
            dd.setValue( value );
        } catch (ParseException pe) {
            // A parse failure leaves the current value unchanged.
            throw new IllegalArgumentException();
        }
    }

    public void setGmtText( String GmtString ) {
        try {
            Date value;
            value = DateUtils.getGmtDate( GmtString );
            dd.setValue( value );
        } catch (ParseException pe) {
            throw new IllegalArgumentException();
        }
    }

    public void setValue( Date d ) {
        dd.setValue(d);
    }

    private boolean showTime;
    protected DateDocument dd;
    /**
     * true means an unparseable entry silently leaves the value null instead of opening the
     * dialog.
     */
    private boolean lenient = true;
    private static ResourceBundle res; 

    static {
        try {
            // Loaded once when the class initializes; both the dialog message and its title are
            // read from this bundle.
            res = wmResourceBundleLoader.getBundle("com.wm.g11n.resources.DateFieldMessages");
        }
        catch (MissingResourceException mre) {
            // Rethrowing from the static initializer makes class initialization fail, so no
            // DateField can be created without the bundle.
            throw new MissingResourceException(mre.getLocalizedMessage(),
                                               mre.getClassName(),
                                               mre.getKey());
        }
    }

}
