/*
 * Keeps one fragment at a time in a container view, using the fragment's class name as both the
 * map key and the fragment tag. switchTo removes the fragment being left, then either adds a new
 * instance under the new name or shows the stored one, and records that name as current. Instances
 * stay in the map after removal, so getFragment can return a fragment that is no longer in the
 * container.
 */
package com.lanletia.helpers;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanletia.MainActivity;

import java.util.HashMap;

public class CustomFragmentManager {

    private MainActivity activity;
    private final FragmentManager fragmentManager;
    /**
     * Maps each class name to the last instance added for it.
     */
    private final HashMap<String,Fragment> fragments = new HashMap<>();
    private final int container;
    /**
     * Null until the first switch, unless a restored fragment was found in the constructor. While
     * it is null, switchTo removes nothing.
     */
    private String current;

    public CustomFragmentManager(MainActivity activity, @IdRes int container){
        this.activity = activity;
        this.fragmentManager = this.activity.getSupportFragmentManager();
        this.container = container;
        // After the activity is recreated, the fragment the system restored in the container is
        // the one shown, so it is stored and a switch away removes it.
        Fragment shown = fragmentManager.findFragmentById(container);
        if (shown != null) {
            current = shown.getClass().getName();
            fragments.put(current, shown);
        }
    }

    public void switchTo(Class<? extends Fragment> fragmentClass, @Nullable Bundle args){
        String className = fragmentClass.getName();
        if(current != null && current != className) fragmentManager.beginTransaction().remove(fragments.get(current)).commit();
        // If the manager has no fragment under this tag, a new instance is made, and its arguments
        // are set before it is added.
        if(fragmentManager.findFragmentByTag(className) == null){

            Fragment instantiated = Fragment.instantiate(this.activity, className);
            if(args != null) instantiated.setArguments(args);
            fragments.put(className, instantiated);
            fragmentManager.beginTransaction().add(container, instantiated, className).commit();
        }else{
            if(args != null) fragments.get(className).setArguments(args);
            fragmentManager.beginTransaction().show(fragments.get(className)).commit();
        }
        current = className;
    }

    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass){
        return fragments.get(fragmentClass.getName());
    }

    public String getCurrentFragment(){
        return this.current;
    }

    public FragmentManager getFragmentManager(){
        return this.fragmentManager;
    }
}
