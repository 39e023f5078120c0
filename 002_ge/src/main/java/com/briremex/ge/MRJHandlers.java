/*
 * Hooks the application into the Mac OS MRJ toolkit's about, open, print, quit and preferences
 * events. register() installs the handlers only when MRJApplicationUtils reports that the toolkit
 * is available. Each handler except About wraps the request in one of the nested AAction
 * subclasses and runs it with doActionOnUIThread, so application work happens on the UI thread
 * rather than on the thread the toolkit calls. The preferences handler is installed only after a
 * reflective check that its registration method exists.
 */
package com.briremex.ge;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJApplicationUtils;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJPrintDocumentHandler;
import com.apple.mrj.MRJQuitHandler;

import java.io.File;
import java.lang.reflect.Method;

/**
 * MRJ handlers.
*/
public class MRJHandlers
{
    /**
     * Open Document Handler
    */
    public static class OpenFileAction extends AAction
    {
        /**
         * The file from the event, kept until action() runs on the UI thread.
         */
        private File file;
        
        /** constructor */
        public OpenFileAction(File file)
        {
            // Passes the action's name to AAction.
            super( "Open" );
            this.file = file;
        }
        
        /** open the file */
        public void action() throws Exception
        {
            // Directories are opened differently ..
            if ( file.isDirectory() )
            {
                AppGE.getApp().openDirectory( file );          
            }
            else
            {
                AppGE.getApp().openFile( file );
            }
        }
    }
    
    /**
     * Print Document Handler
    */
    public static class PrintFileAction extends AAction
    {
        private File file;
        
        /** constructor */
        public PrintFileAction(File file)
        {
            super( "Print" );
            this.file = file;
        }
        
        /** print the file */
        public void action() throws Exception
        {
            AppGE.getApp().printFile( file );
        }
    }
    
    /**
     * Quit Handler
    */
    public static class QuitAction extends AAction
    {
        /** constructor */
        public QuitAction()
        {
            super( "Quit" );
        }
        
        /** quit the application */
        public void action() throws Exception
        {
            AppGE.getApp().doQuit();
        }
    }
    
    /**
     * Prefs Handler.
    */
    public static class SetPrefsAction extends AAction
    {
        /** constructor */
        public SetPrefsAction()
        {
            super( "Preferences" );
        }
        
        /** action */
        public void action() throws Exception
        {
            AppGE.getApp().doSetPreferences();
        }
    }
    
    /** used to register MRJ handlers */
    public static void register()
    {
        // When the toolkit is unavailable, nothing is registered and the call simply returns.
        if ( MRJApplicationUtils.isMRJToolkitAvailable() )
        {
            // About
            MRJApplicationUtils.registerAboutHandler( new MRJAboutHandler()
            {
                public void handleAbout()
                {
                    // The About box is shown directly on the thread the toolkit calls, not through
                    // an AAction.
                    AboutBox_Swing.setFollowWithBanner();
                    AboutBox_Swing.showAbout( false );
                }
            } );
            
            // OpenDocument
            MRJApplicationUtils.registerOpenDocumentHandler(
                new MRJOpenDocumentHandler()
            {
                public void handleOpenFile(File file)
                {
                    AAction action = new OpenFileAction( file );
                    // Returns after scheduling; the open happens later on the UI thread.
                    action.doActionOnUIThread();
                }
            } );
            
            // PrintDocument
            MRJApplicationUtils.registerPrintDocumentHandler(
                new MRJPrintDocumentHandler()
            {
                public void handlePrintFile(File file)
                {
                    AAction action = new PrintFileAction( file );
                    action.doActionOnUIThread();
                }
            } );
            
            // Quit
            MRJApplicationUtils.registerQuitHandler( new MRJQuitHandler()
            {
                public void handleQuit()
                {
                    AAction action = new QuitAction();
                    // The quit runs later through doQuit on the UI thread. The exception below
                    // makes handleQuit end abnormally instead of returning, so the toolkit does
                    // not treat the quit as done and ending the application is left to doQuit.
                    action.doActionOnUIThread();
                    
                    // Postpone quit
                    throw new IllegalStateException( "Pending user quit" );
                }
            } );
            
            // Prefs
            if ( isMRJPrefsHandlerAvailable() )
            {
                // Registered only after the reflective check, since registerPrefsHandler may be
                // absent from the MRJ classes present.
                MRJApplicationUtils.registerPrefsHandler( new MRJPrefsHandler()
                {
                    public void handlePrefs()
                    {
                        AAction action = new SetPrefsAction();
                        action.doActionOnUIThread();
                    }
                } );            
            }
        }
    }
    
    /** is a preferences handler available ? */
    public static boolean isMRJPrefsHandlerAvailable()
    {
        boolean isMRJPrefsHandlerAvailable;
        
        try
        {
            Class handlerClass = Class.forName( "com.apple.mrj.MRJApplicationUtils" );
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // method or class ends in the catch below.
            Method method =
                handlerClass.getMethod( "registerPrefsHandler", 
                    new Class[] { Class.forName( "com.apple.mrj.MRJPrefsHandler" ) } );
            // On success the method is never null, so this is true.
            isMRJPrefsHandlerAvailable = (method != null);
        }
        catch ( Exception e )
        {
            isMRJPrefsHandlerAvailable = false;
        }
        
        return isMRJPrefsHandlerAvailable;
    }
}
