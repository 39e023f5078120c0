/*
 * Bridges Apple EAWT application events to the application. register installs a single listener
 * only when com.apple.eawt.Application can be loaded and adds an enabled Preferences menu item.
 * Each handler wraps its work in a nested AAction, which holds any file and calls AppGE.getApp(),
 * and hands it to doActionOnUIThread. Every event is then marked handled except quit.
 */
package com.briremex.ge;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;

import java.io.File;

public class EAWTHandlers implements ApplicationListener {

    /**
     * Non-null after register, which stops a second call from adding another listener and menu
     * item.
     */
    static Application application = null;

    static public class OpenFileAction extends AAction {
        private File file;
        public OpenFileAction(File file) {
            super("Open");
            this.file = file;
        }
        @Override
        public void action() throws Exception {
            // Directories and files go to different open methods on the app.
            if (file.isDirectory()) {
                AppGE.getApp().openDirectory(file);
            } else {
                AppGE.getApp().openFile(file);
            }
        }
    }

    static public class PrintFileAction extends AAction {
        private File file;
        public PrintFileAction(File file) {
            super("Print");
            this.file = file;
        }
        @Override
        public void action() throws Exception {
            AppGE.getApp().printFile(file);
        }
    }

    static public class QuitAction extends AAction {
        public QuitAction() {
            super("Quit");
        }
        @Override
        public void action() throws Exception {
            AppGE.getApp().doQuit();
        }
    }

    static public class SetPrefsAction extends AAction {
        public SetPrefsAction() {
            super("Preferences");
        }
        @Override
        public void action() throws Exception {
            AppGE.getApp().doSetPreferences();
        }
    }

    public void handleAbout(ApplicationEvent event) {
        AboutBox_Swing.setFollowWithBanner();
        AboutBox_Swing.showAbout(false);
        event.setHandled(true);
    }

    public void handlePreferences(ApplicationEvent event) {
        AAction action = new SetPrefsAction();
        // The actions go through doActionOnUIThread instead of running on the event's own thread.
        action.doActionOnUIThread();
        event.setHandled(true);
    }

    public void handlePrintFile(ApplicationEvent event) {
        // The event's file name becomes a File; PrintFileAction passes it on without checks.
        AAction action = new PrintFileAction(new File(event.getFilename()));
        action.doActionOnUIThread();
        event.setHandled(true);
    }

    public void handleQuit(ApplicationEvent event) {
        AAction action = new QuitAction();
        action.doActionOnUIThread();
        // Unlike the other handlers, quit is marked not handled; the quit work is left to
        // QuitAction and doQuit.
        event.setHandled(false);
    }

    public void handleOpenApplication(ApplicationEvent event) {
        // Open and reopen events need no work beyond being marked handled.
        event.setHandled(true);
    }

    public void handleOpenFile(ApplicationEvent event) {
        AAction action = new OpenFileAction(new File(event.getFilename()));
        action.doActionOnUIThread();
        event.setHandled(true);
    }

    public void handleReOpenApplication(ApplicationEvent event) {
        event.setHandled(true);
    }

    static public void register() {
        // Both checks must pass; without the class, application stays null and nothing is
        // registered.
        if ((application == null) && isEAWTAvailable() ) {
            application = Application.getApplication();
            application.addApplicationListener(new EAWTHandlers());
            application.addPreferencesMenuItem();
            application.setEnabledPreferencesMenu(true);
        }
    }

    static public boolean isEAWTAvailable() {
        boolean available = false;
        try {
            // Class.forName throws when the class is absent, so the catch leaves available false;
            // it never returns null on success.
            Class handlerClass = Class.forName("com.apple.eawt.Application");
            available = (handlerClass != null);
        } catch (Exception ignore) {
            // ignore
        }
        return available;
    }

}
