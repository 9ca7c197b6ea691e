package com.wm.g11n.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.im.InputContext;

import javax.swing.JComponent;

/**
 * FocusListener implementation which disables IME composition
 * of Components when they gain focus. This 
 * listener must be registered with a component to enable it.
 *
 * @see FocusAdapter
 */
public class IMEFocusAdapter extends FocusAdapter
{
        
  	/**
         * Disables IME composition for this component's input context.
         *
         * @see #focusLost
         * @param e the focus event of the component that gained focus
         */
        public void focusGained(FocusEvent e)
        {
                // Some platforms do not support turning composition off; that exception is
                // swallowed so focus handling goes on.
                try
                {
                        // The listener must be registered only on JComponent sources, or this cast
                        // throws ClassCastException, which is not caught.
                        JComponent jc = (JComponent)(e.getSource());
                        InputContext ic = jc.getInputContext();
                        // A component may have no input context, in which case there is nothing to
                        // disable.
                        if (ic != null)
                         {
                                 ic.setCompositionEnabled(false);
                         }
                 }
		 catch(UnsupportedOperationException ex) {} 
  	 }
        /**
         * Does nothing when focus is lost.
         *
         * @see #focusGained
         * @param e the focus event of the component that lost focus
         */
         public void focusLost(FocusEvent e)
         {
         }
         
}
