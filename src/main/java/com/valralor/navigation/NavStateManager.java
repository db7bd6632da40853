/*
 * Holds one shared SlidingTray and one NavigationBar. It opens and closes the tray on request or
 * on a click, and passes title calls on to the bar. It registers itself as the tray's open and
 * close listener, so each finished open or close, whether started here or by dragging, marks the
 * Observable changed and notifies observers, which read the state back through isOpen(). While no
 * bar has been set, every title call is dropped.
 */
package com.valralor.navigation;

import android.graphics.Bitmap;
import android.view.View;

import com.sileria.android.SlidingTray;

import java.util.Observable;

/*
 * This singleton keeps track of the SlidingTray's state. This is needed because we might change the state
 * of the SlidingTray programmatically and others who are interested in its state need to listen to these events.
 * Those components interested simply register themselves as observers of this NavStateManager instance.
 */
public class NavStateManager extends Observable implements SlidingTray.OnDrawerCloseListener, SlidingTray.OnDrawerOpenListener, View.OnClickListener
{
    /**
     * Created on the first getInstance() call and then kept in this static field, so every caller
     * shares the same tray and bar references.
     */
    private static NavStateManager instance = null;

    private SlidingTray slidingTray = null;
    private NavigationBar navigationBar = null;

    private NavStateManager()
    {
    }

    public static NavStateManager getInstance()
    {
        if (instance == null)
            instance = new NavStateManager();

        return instance;
    }

    public boolean isOpen()
    {
        // Reports closed while no tray has been set.
        return (slidingTray != null) ? slidingTray.isOpened() : false;
    }

    public void closeTray(boolean animated)
    {
        // The isOpened() guard makes a close on an already closed tray do nothing, so no close
        // animation or close notification is started from here.
        if ( (slidingTray != null) && (slidingTray.isOpened()) )
        {
            if (animated)
                slidingTray.animateClose();
            else
                slidingTray.close();
        }
    }

    public void openTray(boolean animated)
    {
        if ( (slidingTray != null) && (!slidingTray.isOpened()) ) {
            // The tray must be made visible first because onDrawerClosed leaves it GONE, and
            // opening a gone view would show nothing.
            slidingTray.setVisibility(View.VISIBLE);
            if (animated)
                slidingTray.animateOpen();
            else
                slidingTray.open();
        }
    }

    public void setSlidingTray(SlidingTray slidingTray)
    {
        this.slidingTray = slidingTray;
        // Registering both listeners routes every state change through this manager; openTray,
        // closeTray and onClick do nothing until this has been called.
        this.slidingTray.setOnDrawerCloseListener(this);
        this.slidingTray.setOnDrawerOpenListener(this);
    }

    @Override
    public void onDrawerClosed()
    {
        // Hidden once closed; openTray and onClick set it VISIBLE again before opening.
        slidingTray.setVisibility(View.GONE);
        // Without setChanged(), notifyObservers() would not call any observer.
        setChanged();
        notifyObservers();
    }

    @Override
    public void onDrawerOpened()
    {
        slidingTray.setVisibility(View.VISIBLE);
        setChanged();
        notifyObservers();
    }

    @Override
    public void onClick(View v)
    {
        // Acts as a toggle; NavigationBar installs this manager as its nav button's click
        // listener.
        if (slidingTray != null)
        {
            if (slidingTray.isOpened())
                slidingTray.animateClose();
            else {
                slidingTray.setVisibility(View.VISIBLE);
                slidingTray.animateOpen();
            }
        }
    }

    /**
     * Only one bar is held; a later call replaces the earlier one, so the pass-through methods
     * below reach only the latest bar.
     */
    public void setNavigationBar(NavigationBar navigationBar)
    {
        this.navigationBar = navigationBar;
    }

    public void setNavigationBarTitle(String title) {
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    public void setNavigationBarPlayerTitle(String title) {
        if (navigationBar != null) {
            navigationBar.setPlayerTitle(title);
        }
    }

    public void setNavigationBarShowTitle(Bitmap image, String title) {
        if (navigationBar != null) {
            navigationBar.setShowTitle(image, title);
        }
    }

    public void pushNavigationBarTitle(String title) {
        if (navigationBar != null) {
            navigationBar.pushTitle(title);
        }
    }

    public void popNavigationBarTitle() {
        if (navigationBar != null) {
            navigationBar.popTitle();
        }
    }

    public void showNavigationBarShowTitle() {
        if (navigationBar != null) {
            navigationBar.showShowTitle();
        }
    }

    public void clearNavigationBarShowTitle() {
        if (navigationBar != null) {
            navigationBar.clearShowTitle();
        }
    }

    public void setConfiguration(int configuration) {
        if (navigationBar != null) {
            navigationBar.setConfiguration(configuration);
        }
    }
}
