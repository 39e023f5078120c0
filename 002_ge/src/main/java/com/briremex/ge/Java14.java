/*
 * Resolves optional AWT methods once by reflection so callers can use them without compiling
 * against them. register() looks up each Method and stores it in a static field, caching the
 * Component, Frame and Toolkit classes in shared static fields on first use. Each public wrapper
 * does nothing unless its Method was found, and invokes it while discarding exceptions; only
 * setUndecorated prints them. Call register() before the wrappers: until then every Method field
 * is null and the calls are silent no-ops. The mouse wheel helpers build a dynamic
 * MouseWheelListener proxy and attach or detach it through Component methods found by reflection.
 */
package com.briremex.ge;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Toolkit;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Dynamic method invocations for Java 1.4 stuff.
*/
public class Java14
{
    /** true if dynamic methods have been resolved */
    private static boolean registered = false;
    
    /** set focus traversal */
    private static Method setFocusTraversalKeysEnabledMethod = null;
    
    /** mouse wheel event */
    private static Class mouseWheelEventClass = null;
    /**
     * Stays null when MouseWheelEvent or its getWheelRotation is missing; the proxy handler
     * invokes it for every wheel event.
     */
    private static Method getWheelRotationMethod = null;
    
    /** set extended state */
    private static Method setExtendedStateMethod = null;
    /**
     * Paired with setExtendedStateMethod; toggleZoomed needs both of them, while zoomWindow needs
     * only the setter.
     */
    private static Method getExtendedStateMethod = null;
    
    /** check for extended state */
    private static Method isFrameStateSupportedMethod = null;
    
    /** set focusable */
    private static Method setFocusableMethod = null;
    
    /** set undecorated */
    private static Method setUndecoratedMethod = null;
        
    /** focusNextComponent */
    private static Method getCurrentKeyboardFocusManagerMethod = null;
    /**
     * Both focus methods are invoked on the object returned by
     * getCurrentKeyboardFocusManagerMethod, not statically.
     */
    private static Method focusNextComponentMethod = null;
    private static Method focusPreviousComponentMethod = null;
    
    /**
     * Filled lazily through loadClass by the ternaries in this class and reused by later lookups,
     * so each class is loaded once.
     */
    static Class componentClass;
    static Class frameClass;
    static Class toolkitClass;
    
    /** zoomed/unzoomed states */
    public static final int NORMAL = 0;
    /**
     * The values match java.awt.Frame's extended-state constants, and MAXIMIZED_BOTH is the bits 2
     * and 4 combined. They are boxed as Integer for the reflective setExtendedState and
     * isFrameStateSupported calls.
     */
    public static final int MAXIMIZED_HORIZ = 2;
    public static final int MAXIMIZED_VERT = 4;
    public static final int MAXIMIZED_BOTH = 6;
    
    /** register which methods are available */
    public static void register()
    {    
        // Later calls return at once, so the lookups run at most once per class load.
        if ( !registered )
        {
            // Set before any lookup, so if loadClass throws NoClassDefFoundError out of this
            // method, a later call does not retry.
            registered = true;
        
            try
            {
            
                // Each block catches only NoSuchMethodException; a failure to load the class
                // itself propagates as NoClassDefFoundError from loadClass.
                setFocusTraversalKeysEnabledMethod =
                    ( ( componentClass != null ) ? componentClass :
                        ( componentClass = loadClass( "java.awt.Component" ) ) )
                        .getMethod("setFocusTraversalKeysEnabled",
                            new Class[] {Boolean.TYPE} );
            }        
            catch ( NoSuchMethodException e )
            {
                // Ignore
            }
            
            try
            {            
                setFocusableMethod = 
                     ( ( componentClass != null ) ? componentClass :
                         ( componentClass = loadClass( "java.awt.Component" ) ) )
                        .getMethod("setFocusable",
                            new Class[] {Boolean.TYPE} );                   
            }
            catch ( NoSuchMethodException e )
            {
                // Ignore
            }
            
            try
            {
            	// Unlike the other lookups, a missing setUndecorated is reported on standard
            	// output.
            	setUndecoratedMethod =
                 	( ( frameClass != null ) ? frameClass :
                        ( frameClass = loadClass( "java.awt.Frame" ) ) )
                        .getMethod("setUndecorated", new Class[] {Boolean.TYPE} );
            }
            catch ( NoSuchMethodException e )
            {
            	System.out.println( "Java14.register " + e.toString() );
            }
                          
            try
            {
            	// The three lookups share one try block. If getExtendedState or
            	// isFrameStateSupported is missing, the lookups before it stay assigned and the
            	// later ones stay null.
            	setExtendedStateMethod =
                    ( ( frameClass != null ) ? frameClass :
                        ( frameClass = loadClass( "java.awt.Frame" ) ) )
                        .getMethod("setExtendedState", new Class[] {Integer.TYPE} );
                getExtendedStateMethod = 
                    ( ( frameClass != null ) ? frameClass :
                        ( frameClass = loadClass( "java.awt.Frame" ) ) )
                        .getMethod("getExtendedState", new Class[] {} );
                    
                isFrameStateSupportedMethod =
                    ( ( toolkitClass != null ) ? toolkitClass :
                        ( toolkitClass = loadClass( "java.awt.Toolkit" ) ) )
                        .getMethod("isFrameStateSupported", new Class[] {Integer.TYPE} );
            }
            catch ( NoSuchMethodException e )
            {
           		// Ignore
            }
                        
            try
            {
                // Loaded with Class.forName directly, so a missing class is caught here instead of
                // raising NoClassDefFoundError.
                mouseWheelEventClass = Class.forName( "java.awt.event.MouseWheelEvent" );
                
                getWheelRotationMethod =
                    mouseWheelEventClass.getMethod("getWheelRotation", new Class[] {} );
            }
            catch ( ClassNotFoundException e )
            {
                // Ignore
            }
            catch ( NoSuchMethodException e )
            {
                // Ignore
            }    

            try
            {
                // A local variable is enough because each Method carries its own class; if any
                // lookup fails, the fields after it stay null.
                Class keyboardFocusManagerClass =
                    Class.forName( "java.awt.KeyboardFocusManager" );            
                getCurrentKeyboardFocusManagerMethod =
                    keyboardFocusManagerClass.getMethod("getCurrentKeyboardFocusManager", new Class[] {} );
                focusNextComponentMethod =
                    keyboardFocusManagerClass.getMethod("focusNextComponent", new Class[] {} );
                focusPreviousComponentMethod =
                    keyboardFocusManagerClass.getMethod("focusPreviousComponent", new Class[] {} );
            }
            catch ( ClassNotFoundException e )
            {
                // Ignore
            }
            catch ( NoSuchMethodException e )
            {
                // Ignore
            }  
        }
    }
    
    /** add mouse wheel listener proxy */
    public static Object addMouseWheelProxyListener(Component component,
        final MouseWheelProxyListener proxyListener)
    {
        // The handler receives every call made on the proxy and returns null, which fits the void
        // mouseWheelMoved of the listener interface.
        InvocationHandler invocationHandler = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
            {            
                // Only a call with a single MouseWheelEvent argument is forwarded. This relies on
                // register() having set mouseWheelEventClass and getWheelRotationMethod.
                if ( args.length == 1 &&
                    mouseWheelEventClass.isInstance( args[0] ) )
                {
                    // getWheelRotation returns an int, which reflection boxes as Integer; one
                    // notch toward the user arrives as 1 and one notch away as -1.
                    Integer wheelRotation =
                        (Integer) getWheelRotationMethod.invoke( args[0], new Object[] {});
            
                    proxyListener.mouseWheelMoved( wheelRotation );
                }
            
                return null;
            }
        };
        
        // Stays null if the listener interface cannot be loaded; in that case nothing is attached
        // and null is returned.
        Object mwl = null;
        
        try
        {
            // The proxy is defined in the system class loader and implements only
            // MouseWheelListener, which is found by name.
            mwl = Proxy.newProxyInstance( ClassLoader.getSystemClassLoader(),
               new Class[] { Class.forName(  "java.awt.event.MouseWheelListener" ) },
               invocationHandler );
        }
        catch ( Exception err )
        {
        }
        
        Method addMouseWheelListenerMethod = null;
        
        try
        {
            addMouseWheelListenerMethod =
                ( ( componentClass != null ) ? componentClass :
                    ( componentClass = loadClass( "java.awt.Component" ) ) )
                    .getMethod("addMouseWheelListener",
                        new Class[] { Class.forName( "java.awt.event.MouseWheelListener" ) } );
        }
        catch ( Exception err )
        {
        }
        
        // Both the proxy and the Component method must exist. Any failure inside the invocation is
        // swallowed, so the caller cannot tell whether the listener was attached.
        if ( mwl != null && addMouseWheelListenerMethod != null )
        
        {
            try
            {
                addMouseWheelListenerMethod.invoke( component,
                    new Object[] { mwl } );
            }
            catch ( Exception err )
            {
            }
        }
        
        // Callers keep this object and pass it to removeMouseWheelListener to detach the same
        // proxy.
        return mwl;
    }
  
    /** remove mouse wheel listener proxy */
    public static void removeMouseWheelListener(Component component,
        Object mouseWheelListener)
    {
        Method removeMouseWheelListenerMethod = null;
        
        try
        {
            // Looked up on every call rather than cached in register().
            removeMouseWheelListenerMethod =
                 ( ( componentClass != null ) ? componentClass :
                     ( componentClass = loadClass( "java.awt.Component" ) ) )
                    .getMethod("removeMouseWheelListener",
                        new Class[] { Class.forName( "java.awt.event.MouseWheelListener" ) } );
        }
        catch ( Exception err )
        {
        }
        
        // A null listener is skipped, such as the null returned when no proxy could be built.
        if (mouseWheelListener != null &&
            removeMouseWheelListenerMethod != null)
        
        {
            try
            {
                removeMouseWheelListenerMethod.invoke( component,
                    new Object[] { mouseWheelListener } );
            }
            catch ( Exception err )
            {
            }
        }
    }
    
    /** set focusable */
    public static void setFocusable(Component component, boolean focusable)
    {
        if ( setFocusableMethod != null )
        {
            try
            {
                // The boolean is boxed because Method.invoke takes an Object array.
                setFocusableMethod.invoke( component,
                    new Object[] {new Boolean( focusable )});
            }
            catch ( Exception err )
            {
            }
        }
    }
    
    /** set undecorated */
    public static void setUndecorated(Frame frame, boolean undecorated)
    {
        if ( setUndecoratedMethod != null )
        {
            try
            {
                setUndecoratedMethod.invoke( frame,
                    new Object[] {new Boolean(undecorated)});
            }
            catch ( Exception err )
            {
            	// Frame.setUndecorated rejects frames that are already displayable; that failure
            	// and any other are printed here and otherwise ignored.
            	System.out.println("Java14.setUndecorated " + err.toString());
            }
        }
    }
    
    /** toggle zoomed frame */
    public static void toggleZoomed(Frame frame)
    {
         if ( setExtendedStateMethod != null && getExtendedStateMethod != null )
         {
            try
            {
                // The current state comes back boxed as Integer.
                Integer oldState = (Integer) getExtendedStateMethod.invoke( frame, new Object[] {} );
                
                // Only the exact NORMAL state zooms: 0 becomes 6, while any other value, such as 2
                // for horizontally maximized or 6, becomes 0.
                int newState = oldState.intValue() == NORMAL? MAXIMIZED_BOTH : NORMAL;
            
                setExtendedStateMethod.invoke( frame, new Object[] {new Integer(newState)} );
            }
            catch ( Exception err )
            {
            }
         }
    }
    
    /** focus next component */
    public static void focusNextComponent()
    {
        if ( focusNextComponentMethod != null )
        {
            try
            {
                // getCurrentKeyboardFocusManager is static, so the receiver passed is null.
                Object keyboardFocusManager =
                    getCurrentKeyboardFocusManagerMethod.invoke( null, new Class[] {} );
                focusNextComponentMethod.invoke( keyboardFocusManager, new Class[] {} );
            }
            catch ( Exception err )
            {
            }
        }
    }
    
    /** focus previous component */
    public static void focusPreviousComponent()
    {
        if ( focusNextComponentMethod != null )
        {
            try
            {
                Object keyboardFocusManager =
                    getCurrentKeyboardFocusManagerMethod.invoke( null, new Class[] {} );
                focusPreviousComponentMethod.invoke( keyboardFocusManager, new Class[] {} );
            }
            catch ( Exception err )
            {
            }
        }
    }
    
    /** enable/disable focus traversal keys */ 
    public static void setFocusTraversalKeysEnabled(Component component,
        boolean focusTraversalKeysEnabled)
    {
        if ( setFocusTraversalKeysEnabledMethod != null )
        {
            try
            {
                // Only IllegalAccessException and InvocationTargetException are caught here; other
                // runtime failures of invoke reach the caller.
                setFocusTraversalKeysEnabledMethod.invoke( component,
                    new Object[] {new Boolean( focusTraversalKeysEnabled) });
            }
            catch ( IllegalAccessException err1 )
            {
            }
            catch ( InvocationTargetException err2 )
            {
            }
        }
    }
    
    /** Can this frame handle zoom method ? */
    public static boolean canZoomWindow()
    {
        // Stays false when the method is missing or any call fails.
        boolean supported = false;
        
        if ( isFrameStateSupportedMethod != null )
        {
            try
            {
                // Toolkit.getDefaultToolkit() is the receiver because isFrameStateSupported is an
                // instance method of Toolkit.
                Boolean horizProperty =
                    (Boolean) isFrameStateSupportedMethod.invoke(
                        Toolkit.getDefaultToolkit(),
                        new Object[] {new Integer( MAXIMIZED_HORIZ )});
                Boolean vertProperty =
                    (Boolean) isFrameStateSupportedMethod.invoke(
                        Toolkit.getDefaultToolkit(),
                        new Object[] {new Integer( MAXIMIZED_VERT )});
                
                // Zooming counts as supported only when both axes are; horizontal true with
                // vertical false gives false.
                supported = horizProperty.booleanValue() &&
                    vertProperty.booleanValue();
            }
            catch ( Exception err )
            {
            }
        }
        
        return supported;
    }
    
    /** zoom a window */
    public static void zoomWindow(Frame frame)
    {
        if ( setExtendedStateMethod != null )
        {
            try
            {
                // Always requests MAXIMIZED_BOTH whatever the current state, unlike toggleZoomed.
                setExtendedStateMethod.invoke( frame,
                    new Object[] {new Integer( MAXIMIZED_BOTH )});
            }
            catch ( Exception err )
            {
            }
        }
    }
    
    /** load a class or throw NoClassDefFoundError */
    static Class loadClass( String className )
    {
        try
        {
            return Class.forName( className );
        }
        catch (ClassNotFoundException e)
        {
            // Turns the checked exception into an Error, so the inline ternaries can call
            // loadClass without a catch at each site.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
