/*
 * Wraps text at word breaks inside a JTextArea whose model is a LineWrappedDocument, and keeps the
 * wrap width current as the component changes. checkSize picks a pixel width: the visible width if
 * the area is laid out, otherwise the preferred width, a third of the screen, or MAGIC_VALUE.
 * resetWidth passes that width, the font metrics and the trim flag to the document, rebuilds its
 * line elements and repaints. Size, font, locale and trim setters call resetWidth, and a component
 * listener on the current parent calls it on resize. A hierarchy listener moves that listener when
 * the parent changes.
 */
package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * A class for text areas that wrap on word breaks -- NOT ELASTIC TABS
 */

public class LineBreakTextArea  
extends javax.swing.JTextArea
{

    //
    //  FIELDS
    //

    private boolean forceTrimLongStrings    = false;

    /**
     * Multiplied by getRowHeight to give the least height that getMinimumSize and getPreferredSize
     * report; this is separate from getRows, which counts the document's line elements.
     */
    private int rows;
    private Dimension minimumSize;
    /**
     * Gates every use of minimumSize, because a cleared minimum is kept as a 0x0 Dimension rather
     * than null.
     */
    private boolean isMinimumSizeSet = false;
    /**
     * The constructor replaces this with the bundle's minimum.size entry when that entry exists.
     */
    protected int MAGIC_VALUE=420;  // Fallback width when no size is known yet.
    /**
     * When true, getPreferredSize skips the screen lookup and uses the preferred width as the
     * screen width.
     */
    protected boolean needsPlatformLobotomy=false;  // Set when running on a 1.2 JVM.

    private boolean isOpaque = false;
    private boolean wrapping = true;
    
    /** Does the LineBreakTextArea have opaque property set to TRUE or FALSE...
     * @return boolean
     */
    public boolean isOpaque(){return isOpaque;}
    
    
    /**  Turns word wrapping on and off, default is ON.
      * 
      * @param verdict
      */
    public void setWrapping(boolean verdict){wrapping=verdict;}
    
    
    /** Returns whether or not the line wrap will occur on break characters
      * 
      *  @return verdict
      */
    public boolean getWrapping(){return wrapping;}
    
    
     // Do nothing, other than satisfy compiler.
    
    public void setWrapStyleWord(boolean a){}
    
    
    public boolean getWrapStyleWord(){return false;}
 
    
     // Delegates to setWrapping.
    
    public void setLineWrap(boolean a){setWrapping(a);}

    /**
     * The flag is kept locally so isOpaque returns what was set, and it is also passed on to
     * Swing.
     */
    public void setOpaque(boolean opaque) { this.isOpaque = opaque;super.setOpaque(this.isOpaque); }

    /**
     * Resizes the component and re-wraps the text to the new width.
     */
    public void setSize(int p_nWidth, int p_nHeight) {
	// The bounds change first so that checkSize reads the new visible width when resetWidth runs.
	super.setSize(p_nWidth, p_nHeight);
	resetWidth();
    }
    public void setSize(Dimension p_Size) {
	super.setSize(p_Size.width, p_Size.height);
	resetWidth();
    }
    
    public boolean isMinimumSizeSet() {
        return isMinimumSizeSet;
    }

    /**
     * A null argument clears the minimum and a negative dimension throws; otherwise the value is
     * copied, so later edits to p_Size do not affect it.
     */
    public void setMinimumSize(Dimension p_Size) { 
        if (p_Size == null) {
            isMinimumSizeSet = false;
            minimumSize=new Dimension(0,0);
            super.setMinimumSize(null);
            return;
        }
        if(p_Size.width < 0) throw new IllegalArgumentException();
        if(p_Size.height < 0) throw new IllegalArgumentException();
        minimumSize = new Dimension(p_Size.width, p_Size.height);
        super.setMinimumSize(minimumSize);
        isMinimumSizeSet = true;
    }
    
    public Dimension getMinimumSize() { 
        if (!isMinimumSizeSet) {
            return super.getMinimumSize();
        }
        if(minimumSize==null) return super.getMinimumSize();
        // With a 100x20 minimum, rows 3 and a 16-pixel row height, h is 48 and the result is
        // 100x48.
        int h = rows * getRowHeight();
        if(minimumSize.height < h) 
            return new Dimension(minimumSize.width,h);
        return new Dimension(minimumSize.width,minimumSize.height);            
    }
    
    public void setPreferredSize(Dimension p_Size) {
        // A null request becomes a copy of the minimum; a non-null request has its width raised in
        // place to at least the minimum width.
        if (p_Size == null && isMinimumSizeSet) {
            p_Size = new Dimension(minimumSize);
        }
        if (isMinimumSizeSet) {
            if (p_Size.width < minimumSize.width) {
                p_Size.width = minimumSize.width;
            }
        }
        super.setPreferredSize(p_Size);
    }
    
    public Dimension getPreferredSize() { 
        // Clamps the width to the screen and the minimum size,
        // and the height to the row count.
        
        Dimension preferred = super.getPreferredSize();
        if(preferred == null && isMinimumSizeSet) {
        	// This returns the stored minimum instance itself, not a copy.
        	return minimumSize;
        }
        if(preferred == null) return null;

        int maxScreenWidth=0;
        
        // Get the actual screen width          
        try {
            // Any failure here, including a missing graphics configuration, falls back to the
            // preferred width, so no screen limit applies.
            if (!needsPlatformLobotomy) {
                java.awt.GraphicsConfiguration gc = getGraphicsConfiguration();
                if(gc != null) {
                    java.awt.Rectangle r1 = gc.getBounds();
                    maxScreenWidth = r1.width;
                }
            } else {
                maxScreenWidth = preferred.width;
            }
        } catch (NullPointerException npe) {
            maxScreenWidth = preferred.width;
        } catch (Exception e) {
            if(DEBUG.VALUE()) {
                e.printStackTrace();
            }
            maxScreenWidth = preferred.width;
        }
        // Takes the smaller of the two widths, so a 2500-pixel preference on a 1920-pixel screen
        // gives 1920.
        maxScreenWidth = maxScreenWidth < preferred.width ? maxScreenWidth : preferred.width;
        
        int maxRowSize = rows * getRowHeight();
        preferred.height = 
            preferred.height < maxRowSize ? maxRowSize : preferred.height;

        // The minimum width takes priority over the screen clamp: a 300-pixel clamp with a 400
        // minimum gives 400.
        if (isMinimumSizeSet) {
            preferred.width = maxScreenWidth < minimumSize.width ? minimumSize.width : maxScreenWidth;
        }
        return preferred;
    }
    
    public int getRows() {
        return (( LineWrappedDocument ) getDocument()).getRows();
    }

    private int checkSize() {
        int size;
        int border = 0;

        // Prefer the visible width when the component is laid out.
        java.awt.Rectangle r = getVisibleRect();
        
        // A non-empty visible rectangle means the area is laid out, and its width wins over every
        // estimate below.
        if(r.width != 0) {
        	return r.width-border;
        }
        
        int w=MAGIC_VALUE;
        Dimension d = getPreferredSize();
        // The preferred width is used when it is non-zero, or always on the old platform.
        if(d != null && d.width !=0 || needsPlatformLobotomy) {           
            w=d.width;
        } else {
            // Fall back to a third of the screen width
            java.awt.GraphicsConfiguration gc = getGraphicsConfiguration();
            if(gc != null) {
                java.awt.Rectangle r1 = gc.getBounds();
                w = r1.width;
                // On an 1800-pixel-wide screen this gives a 600-pixel wrap width.
                w = w/3;
            }
        }                  
        if (isMinimumSizeSet) {
            // When a minimum is set, this replaces the estimate above with the larger of the
            // preferred width and the minimum width.
            w = d.width < minimumSize.width ? minimumSize.width : d.width;     
        }

        return w;
    }
    
    
    /**  Forces trimming long strings, default is OFF.
      * 
      * @param verdict
      */
    public void setForceTrimLongStrings(boolean verdict){
        forceTrimLongStrings = verdict;
        // Rewraps at once so the new trimming choice shows without waiting for a resize.
        resetWidth();
    }

    
    public void setLocale(java.util.Locale p_Locale) {
      LineWrappedDocument myDoc = (LineWrappedDocument)getDocument();
      if(myDoc != null) {
          // The document uses this locale to pick its line BreakIterator, so the lines are rebuilt
          // afterwards.
          myDoc.setLocale(p_Locale);
          resetWidth();
      }
    }
    
    /** Returns whether forcing is on or off.
      * 
      * @return verdict
      */
    public boolean getForceTrimLongStrings(){return forceTrimLongStrings;}
    
    
    public void setFont(java.awt.Font font) {
        super.setFont(font);      
        // A null font is handed to Swing but skips rewrapping, since there are no metrics to
        // measure with.
        if(font == null) {
        	return;
        }
        DEBUG.println("FONT: " + font.getFontName());
        resetWidth();
    }
    
      /** Constructor. Presently the only constructor available
        *  
        */
    public LineBreakTextArea(){
        // The wrapping document is given to the superclass so that the casts in getRows, setLocale
        // and resetWidth hold for the default model.
        super(new LineWrappedDocument());
        minimumSize = new Dimension(0,0);
        isMinimumSizeSet = false;
        Properties sysProps = System.getProperties();

        String version = sysProps.getProperty("java.version");
        sysProps.getProperty("os.name");
        // Only a version string starting with 1.2 sets the flag.
        if(version.startsWith("1.2"))
            needsPlatformLobotomy=true;
        
        try {
            ResourceBundle rb = ResourceBundle.getBundle("com.wm.g11n.resources.LineBreakTextAreaMessagesNXL");
            Integer i = (Integer)rb.getObject("minimum.size");
            MAGIC_VALUE = i.intValue();
        } catch(MissingResourceException mre){
            // A missing bundle or key restores the built-in 420-pixel fallback.
            MAGIC_VALUE = 420;
        }
        // The component has no bounds yet, so this first width comes from checkSize's fallback
        // chain.
        int size = checkSize();
        ((LineWrappedDocument)getDocument()).setWrappingParams(
        size,
        getFontMetrics(getFont()),
        forceTrimLongStrings );
              
        // Re-wrap when the parent (or, without one, this component) is resized.
        Component c = getParent();
        // A component under construction has no parent yet, so the listener usually goes on the
        // text area itself.
        if(c != null) {
            c.addComponentListener(new internal_ComponentAdapter(this,this));
        } else {
            super.addComponentListener(new internal_ComponentAdapter(this,this));
        }

         // Add a component listener that adjusts if the component parent
         // becomes null or if the parent changes.
         
        addHierarchyListener(new HierarchyListener() {
            // A single adapter instance is moved from parent to parent, so at most one
            // registration from this listener exists at a time.
            private internal_ComponentAdapter my_iCA = new internal_ComponentAdapter(LineBreakTextArea.this, LineBreakTextArea.this);
            private Component oldParent = null;            
            public void hierarchyChanged(HierarchyEvent he) {
                 // The whole flag set is compared for equality, so an event that carries other
                 // flags along with PARENT_CHANGED is ignored.
                 if(he.getChangeFlags() != HierarchyEvent.PARENT_CHANGED) {
                    return; 
                 }

                 Component c = he.getComponent();
                 if(c instanceof LineBreakTextArea == false) {
                     return;
                 }
                     
                Component p = c.getParent();
                 
                 // On detachment the listener leaves the old parent, but oldParent still holds
                 // that reference.
                 if(p == null) {
                    if(oldParent != null) {
                        oldParent.removeComponentListener(my_iCA);                    
                    }
                    return;
                } else if (p!=oldParent) {
                     if(oldParent != null) {
                        oldParent.removeComponentListener(my_iCA);                    
                     }
                     oldParent = p;
                     p.addComponentListener(my_iCA);
                }                
            }
        });


    } // constructor
                   
    /**
     * Rewraps the area when the component it listens to is resized; both constructor arguments are
     * the same text area at every call site.
     */
    private static class internal_ComponentAdapter
    extends ComponentAdapter
    {
        final private LineBreakTextArea outer;
        private LineBreakTextArea copy_of_lbta;
        
        public internal_ComponentAdapter(LineBreakTextArea x, LineBreakTextArea y) {
            outer = x;
            copy_of_lbta = y;
        }

        public void componentResized(ComponentEvent p) { 
            DEBUG.println("is firing");
            Rectangle r = copy_of_lbta.getBounds();
            // Zero-sized bounds or a parent that is not showing mean no useful width yet, so the
            // rewrap is skipped.
            if(r.width != 0 && r.height != 0){
                Component c = copy_of_lbta.getParent();
                if(c != null && c.isShowing()) {
                    copy_of_lbta.resetWidth();
                }
            }
        }
    }

    public void resetWidth() {
        // The order matters: measure, then update the document's parameters, then rebuild the line
        // elements, then repaint with the new lines.
        int size = checkSize();
        LineWrappedDocument lwd = ( LineWrappedDocument ) getDocument();
        if(lwd != null) {
            lwd.setWrappingParams(size, getFontMetrics(getFont()), forceTrimLongStrings );
            lwd.remapLines();            
            repaint();
        }
    }

}
