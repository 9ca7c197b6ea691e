/*
 * Builds a panel for choosing a TimeZone from one of two TimeZoneTree views, one per radio button,
 * which swap in and out of a single scroll pane. A read-only area shows the current zone's ID, raw
 * GMT offset, long and short display names and daylight-saving use. Both trees' selection
 * listeners and setTimeZone write the shared m_CurrentTZ and refresh those fields; the listeners
 * then fire a "timezone" property change. An optional checkbox drives setLinked, which fires
 * "timezonelink". The constructor builds every field before calling setTimeZone and adds the tree
 * listeners only after that call, so its own initial selection fires no "timezone" event.
 */
package com.wm.g11n.util;

import com.wm.g11n.ui.DEBUG;
import com.wm.g11n.ui.TimeZoneTree;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * JTimeZoneChooser is a TimeZone selection panel.
 */

public class JTimeZoneChooser extends JPanel
{
	/**
	 * Bundle for every label, the sign strings and the offset pattern; it is loaded for m_Locale
	 * after the null fallback.
	 */
	protected ResourceBundle m_Res;
	/**
	 * Locale number format used to write the offset digits, including the padding zero.
	 */
	protected NumberFormat m_nf;

	private Locale m_Locale=Locale.getDefault();
	/**
	 * Zone shown in the info fields and returned by getTimeZone; either tree listener or
	 * setTimeZone replaces it.
	 */
	private TimeZone m_CurrentTZ = TimeZone.getDefault();

	/**
	 * Starts true, so the constructor's setLinked call fires an event only when the caller passes
	 * false.
	 */
	private boolean m_Linked=true;
	/**
	 * When false, m_SynchronizeCb is never created and every use of it is skipped by the same
	 * test.
	 */
	private boolean m_showChangeTimeCheck = true;

	// sub components
	private JComboBox m_tzIDCombo;

	/**
	 * These fields are set read-only, so they only show values taken from m_CurrentTZ.
	 */
	private JTextField m_GmtOffsetLb;
	private JTextField m_DisplayNameLb;
	private JTextField m_LongDisplayName;
	private JCheckBox m_DayLightLb;
	private JTextField m_IDLb;
	private JCheckBox m_SynchronizeCb;

	/**
	 * zoneTreeID is built with argument 1 and zoneTreeOffset with argument 2, and the radio
	 * buttons pick which of them the scroll pane shows.
	 */
	private TimeZoneTree
	zoneTreeID, zoneTreeOffset;
	private JScrollPane zoneTreePane;
	private ButtonGroup groupZoneStyle;
	private JRadioButton zoneStyleOffset, zoneStyleID;

	/**
	 * Used as a maximum width so BoxLayout can stretch a component sideways while its height stays
	 * capped at the preferred height.
	 */
	protected static final int MAXWIDTH = 9999;

	public JTimeZoneChooser( Locale p_Locale,
	                         TimeZone p_TimeZone,
	                         boolean  p_Linked )
	{
		this( p_Locale, p_TimeZone, p_Linked, true );
	}

	public JTimeZoneChooser(Locale p_Locale, TimeZone p_TimeZone, boolean p_Linked,
	                        boolean p_showChange)
	{
		m_showChangeTimeCheck = p_showChange;
		DEBUG.println( "JTimeZoneChooser: constructor: "+p_Locale+" "+p_TimeZone, 10 );
		if ( p_Locale != null ) m_Locale = p_Locale;
		m_Res = wmResourceBundleLoader.getBundle(
			"com.wm.g11n.resources.JTimeZoneChooserRes",
			m_Locale);
		m_nf = NumberFormat.getInstance(m_Locale);


		this.setLayout( new BorderLayout() );

		zoneTreeOffset = new TimeZoneTree(2, m_Locale);
		zoneTreeID = new TimeZoneTree(1, m_Locale);
		// The visible row count is set before the scroll pane is built, so the pane's preferred
		// height at 420 depends on it.
		zoneTreeID.setSelected( p_TimeZone );
		zoneTreeID.setVisibleRowCount(12);
		zoneTreeOffset.setSelected( p_TimeZone );
		zoneTreeOffset.setVisibleRowCount(12);

		// selection radio buttons
		groupZoneStyle = new ButtonGroup();
		zoneStyleID = new JRadioButton( m_Res.getString( "styleByID_label" ), true );
		zoneStyleOffset = new JRadioButton( m_Res.getString( "styleByOffset_label" ), false );
		groupZoneStyle.add( zoneStyleID );
		groupZoneStyle.add( zoneStyleOffset );
		// Runs only when the button is selected; the hidden tree keeps its own selection, and
		// nothing changes m_CurrentTZ until a tree selection event arrives.
		zoneStyleID.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				JRadioButton jrb = (JRadioButton)e.getSource();
				if( jrb.isSelected() )
				{
					zoneTreePane.setViewportView( zoneTreeID );
					repaint();
				}
			}
		});

		zoneStyleOffset.addActionListener(new ActionListener(){
			public void actionPerformed( ActionEvent e )
			{
				JRadioButton jrb = (JRadioButton)e.getSource();
				if( jrb.isSelected() )
				{
					zoneTreePane.setViewportView( zoneTreeOffset );
					repaint();
				}
			}
		});

		// allow synchronization with the date panel
		if(m_showChangeTimeCheck)
		{
			// The initial check state follows p_Linked, so the checkbox and m_Linked agree from
			// the start.
			m_SynchronizeCb = new JCheckBox( m_Res.getString( "UpdateDateTime_CheckBox" ), p_Linked );
		}

		// Assigned before any radio click can happen, so the radio listeners above always find a
		// pane to switch.
		zoneTreePane = new JScrollPane( zoneTreeID );
		zoneTreePane.setMaximumSize( new Dimension(MAXWIDTH,
		                             zoneTreePane.getPreferredSize().height ));

		JPanel jp = new JPanel();

		jp.setBorder(
		  BorderFactory.createCompoundBorder(
		    BorderFactory.createTitledBorder( m_Res.getString( "TimeZoneInfoPanelTitle" ) ),
		    BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) ) );

		// left part
		jp.setLayout(new BoxLayout(jp,BoxLayout.Y_AXIS));
		jp.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));

		JLabel jl0 = new JLabel( m_Res.getString( "TimeZoneIDLabel" ) );
		JLabel jl1 = new JLabel( m_Res.getString( "TimeZoneOffsetLabel" ) );
		JLabel jl2_long = new JLabel( m_Res.getString( "TimeZoneLongNameLabel" ) );
		JLabel jl2 = new JLabel( m_Res.getString( "TimeZoneNameLabel" ) );
		JLabel jl3 = new JLabel( "" );
		JComponent[] jc = { jl0, jl1, jl2_long, jl2, jl3 };

		// Gives all five labels one shared size so the value fields in the rows line up; jl3 is an
		// empty label that indents the daylight checkbox to the same column.
		setToBiggestSize( jc );
		JPanel jp1_0 = new JPanel();
		jp1_0.setLayout(new BoxLayout(jp1_0,BoxLayout.X_AXIS));
		jp1_0.add( jl0 );
		m_IDLb = new JTextField();
		m_IDLb.setEditable(false);
		jp1_0.add( m_IDLb );

		jp.add(jp1_0);
		jp.add(Box.createRigidArea(new Dimension(0,5)));

		JPanel jp1_1 = new JPanel();
		jp1_1.setLayout(new BoxLayout(jp1_1,BoxLayout.X_AXIS));
		jp1_1.add( jl1 );
		m_GmtOffsetLb = new JTextField();
		m_GmtOffsetLb.setEditable(false);
		jp1_1.add( m_GmtOffsetLb );

		jp.add(jp1_1);

		jp.add(Box.createRigidArea(new Dimension(0,5)));
		JPanel jp1_2_long = new JPanel();
		jp1_2_long.setLayout(new BoxLayout(jp1_2_long, BoxLayout.X_AXIS));
		jp1_2_long.add( jl2_long );
		m_LongDisplayName = new JTextField();
		m_LongDisplayName.setEditable(false);
		jp1_2_long.add( m_LongDisplayName );

		jp.add(jp1_2_long);

		jp.add(Box.createRigidArea(new Dimension(0,5)));
		JPanel jp1_2 = new JPanel();
		jp1_2.setLayout(new BoxLayout(jp1_2, BoxLayout.X_AXIS));
		jp1_2.add( jl2 );
		m_DisplayNameLb = new JTextField();
		m_DisplayNameLb.setEditable(false);
		jp1_2.add( m_DisplayNameLb );

		jp.add(jp1_2);

		jp.add(Box.createRigidArea(new Dimension(0,5)));
		JPanel jp1_3 = new JPanel();
		jp1_3.setLayout(new BoxLayout(jp1_3,BoxLayout.X_AXIS));
		jp1_3.add(jl3);
		m_DayLightLb = new JCheckBox( m_Res.getString( "TimeZoneDayLightLabel" ), false );
		// By the time this runs, the click has already toggled the box, so flipping it back makes
		// the checkbox display only; setTimeZone and the tree listeners still set it in code.
		m_DayLightLb.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				JCheckBox check = (JCheckBox)e.getSource();
				// checkbox should not auto-invert, so:
				if( check.isSelected() ) check.setSelected( false );
				else                     check.setSelected( true );
			}
		});
		jp1_3.add(m_DayLightLb);
		jp.add(jp1_3);
		jp.add(Box.createVerticalGlue());

		// right part
		JPanel jp2 = new JPanel();
		jp2.setBorder(
		  BorderFactory.createCompoundBorder(
		    BorderFactory.createTitledBorder( m_Res.getString( "TimeZoneSelectionTitle" ) ),
		    BorderFactory.createEmptyBorder( 5, 5, 5, 5 )) );
		jp2.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		jp2.setLayout(new BoxLayout(jp2, BoxLayout.Y_AXIS));
		JPanel jp2_sub1 = new JPanel();
		jp2_sub1.setBorder( BorderFactory.createEmptyBorder(5, 5, 5, 5 ) );
		jp2_sub1.setLayout(new BoxLayout(jp2_sub1, BoxLayout.X_AXIS));
		jp2_sub1.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		jp2_sub1.add(new JLabel(m_Res.getString("ListTZBy")));
		jp2_sub1.add(zoneStyleID);
		jp2_sub1.add(zoneStyleOffset);

		if(m_showChangeTimeCheck)
		{
			jp2.add( m_SynchronizeCb );
		}
		jp2.add(jp2_sub1);
		jp2.add(zoneTreePane);
		JPanel jp2_sub2 = new JPanel();
		jp2_sub2.setLayout( new BoxLayout( jp2_sub2, BoxLayout.X_AXIS ) );
		jp2_sub2.setComponentOrientation(ComponentOrientation.getOrientation(m_Locale));
		if(m_showChangeTimeCheck)
		{
			// A component has only one parent, so this add moves the checkbox out of jp2 and into
			// this row under the tree.
			jp2_sub2.add( m_SynchronizeCb );
		}
		jp2.add(jp2_sub2);
		jp2.add(Box.createVerticalGlue());

		add(jp,BorderLayout.CENTER);
		add(jp2,BorderLayout.SOUTH);

		// set internal values
		setTimeZone(p_TimeZone);

		// callbacks...
		zoneTreeID.addTreeSelectionListener( new TreeSelectionListener(){
			public void valueChanged( TreeSelectionEvent e )
			{
				// propertyChanges are fired at the end
				TimeZone oldTz = m_CurrentTZ;
				// get new value
				TimeZoneTree tzt = (TimeZoneTree)e.getSource();
				TimeZone tz = tzt.getSelected();
				// Returning before any assignment leaves the fields and m_CurrentTZ unchanged and
				// fires nothing when the selection is not a time zone.
				if(tz == null) return; // no time zone node selected

				m_CurrentTZ = tz;
				m_IDLb.setText( m_CurrentTZ.getID() );
				m_GmtOffsetLb.setText(
					getOffsetString( m_CurrentTZ.getRawOffset() ) );
				m_LongDisplayName.setText(
					m_CurrentTZ.getDisplayName( false,
					                            TimeZone.LONG,
					                            m_Locale ) );
				m_DisplayNameLb.setText(
					m_CurrentTZ.getDisplayName( false,
					                            TimeZone.SHORT,
					                            m_Locale ) );

				if( m_CurrentTZ.useDaylightTime() )
				{
					m_DayLightLb.setSelected( true );
				}
				else
				{
					m_DayLightLb.setSelected( false );
				}

				// Fired after the fields are refreshed, with the old zone captured before
				// reassignment, so listeners that call getTimeZone see the new zone.
				firePropertyChange( "timezone", oldTz, m_CurrentTZ );
				repaint();
			}
		});
		// Does the same work as the ID tree's listener; selecting in this tree does not change the
		// selection shown in the other tree.
		zoneTreeOffset.addTreeSelectionListener( new TreeSelectionListener(){
			public void valueChanged( TreeSelectionEvent e )
			{
				// propertyChanges are fired at the end
				TimeZone oldTz = m_CurrentTZ;
				// get new value
				TimeZoneTree tzt = (TimeZoneTree)e.getSource();
				TimeZone tz = tzt.getSelected();
				if(tz == null) return; // no time zone node selected

				m_CurrentTZ = tz;
				m_IDLb.setText( m_CurrentTZ.getID() );
				m_GmtOffsetLb.setText(
					getOffsetString( m_CurrentTZ.getRawOffset() ) );
				m_LongDisplayName.setText(
					m_CurrentTZ.getDisplayName( false,
					                            TimeZone.LONG,
					                            m_Locale ) );

				m_DisplayNameLb.setText(
					m_CurrentTZ.getDisplayName( false,
					                            TimeZone.SHORT,
					                            m_Locale ) );

				if( m_CurrentTZ.useDaylightTime() )
				{
					m_DayLightLb.setSelected( true );
				}
				else
				{
					m_DayLightLb.setSelected( false );
				}

				firePropertyChange( "timezone", oldTz, m_CurrentTZ );
				repaint();
			}
		});
		if(m_showChangeTimeCheck)
		{
			// Only a real checked or unchecked state change reaches setLinked, and setLinked fires
			// only when the value differs.
			m_SynchronizeCb.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e)
				{
					if(e.getStateChange() == ItemEvent.DESELECTED )
						setLinked( false );
					else if( e.getStateChange() == ItemEvent.SELECTED )
						setLinked( true );
				}
			});
		}

		setLinked(p_Linked);



	}

	/**
	 * Takes the largest preferred width and height separately and adds 10 to the width. For
	 * example, labels of width 40, 75 and 60 and height 16 all become 85 by 16.
	 */
	private void setToBiggestSize( JComponent[] p_comp )
	{
		int maxX = 0;
		int maxY = 0;
		for( int i=0; i<p_comp.length; ++i )
		{
			Dimension dim = p_comp[i].getPreferredSize();
			if( maxX < dim.width ) maxX = dim.width;
			if( maxY < dim.height ) maxY = dim.height;
		}

		Dimension dim = new Dimension( maxX+10, maxY );
		for( int i=0; i<p_comp.length; ++i )
		{
			p_comp[i].setPreferredSize( dim );
		}
	}


	/**
	 * Sets the new TimeZone properties, calls private internal functions
	 * for this purpose.
	 */
	public void setTimeZone( TimeZone p_TimeZone )
	{
		// A null zone falls back to the JVM default for the fields and for getTimeZone, but the
		// two trees are still passed the argument as given.
		if( p_TimeZone != null )
		{
			m_CurrentTZ = p_TimeZone;
		}
		else
		{
			m_CurrentTZ = TimeZone.getDefault();
		}

		zoneTreeID.setSelected( p_TimeZone );
		zoneTreeOffset.setSelected( p_TimeZone );

		m_IDLb.setText( m_CurrentTZ.getID() );
		// Each field gets an unbounded width and its current preferred height as the maximum, so
		// its row in the Y-axis BoxLayout can widen but not grow taller.
		m_IDLb.setMaximumSize( new Dimension(MAXWIDTH,
		                                          m_IDLb.getPreferredSize().height ));

		m_GmtOffsetLb.setText( getOffsetString( m_CurrentTZ.getRawOffset() ) );
		m_GmtOffsetLb.setMaximumSize( new Dimension(MAXWIDTH,
		                                          m_GmtOffsetLb.getPreferredSize().height ));

		m_DisplayNameLb.setText( m_CurrentTZ.getDisplayName( false,
		                         TimeZone.SHORT,
		                         m_Locale ) );
		m_DisplayNameLb.setMaximumSize( new Dimension(MAXWIDTH,
		                                          m_GmtOffsetLb.getPreferredSize().height ));

		m_LongDisplayName.setText( m_CurrentTZ.getDisplayName( false,
		                           TimeZone.LONG,
		                           m_Locale ) );
		m_LongDisplayName.setMaximumSize( new Dimension(MAXWIDTH,
		                                          m_GmtOffsetLb.getPreferredSize().height ));

		if( m_CurrentTZ.useDaylightTime() )
		{
			m_DayLightLb.setSelected( true );
		}
		else
		{
			m_DayLightLb.setSelected( false );
		}

		m_DayLightLb.setMaximumSize( new Dimension(MAXWIDTH,
		                                          m_GmtOffsetLb.getPreferredSize().height ));
	}



	public TimeZone getTimeZone()
	{
		return m_CurrentTZ;
	}



	public boolean getLinked()
	{
		return m_Linked;
	}



	public void setLinked( boolean value )
	{
		if( value != m_Linked )
		{
			m_Linked = value;
			// After the assignment, !m_Linked is the previous value, so the event carries the
			// correct old and new pair.
			firePropertyChange( "timezonelink", !m_Linked, m_Linked );
		}
	}



	/**
	 * Integer division truncates toward zero, so both parts take the sign of the offset, and the
	 * signs are then removed. For example, -12600000 gives hours -3 and then 3, and mins -210 % 60
	 * = -30 and then 30. Each part is padded to two digits with the locale's zero. The result is
	 * "minus" + 03 and 30 passed into GMTOffsetPattern as {0} and {1}.
	 */
	private String getOffsetString( int p_OffsetMillis )
	{
		int hours = p_OffsetMillis / 3600000;
		// The sign comes from the whole-hour part, so it is tested before the absolute value is
		// taken.
		boolean positive = hours >= 0;
		hours = hours<0?-hours:hours;
		int mins = p_OffsetMillis / 60000 % 60;
		mins = mins<0?-mins:mins;
		String sminutes = (mins < 10? m_nf.format(0):"")+m_nf.format(mins);
		String shours = (positive? m_Res.getString("plus") : m_Res.getString("minus"))
			+(hours < 10? m_nf.format(0):"")+m_nf.format(hours);
		Object[] arguments = {shours, sminutes};
		String pattern = m_Res.getString("GMTOffsetPattern");
		return MessageFormat.format(pattern, arguments);
	}


}
