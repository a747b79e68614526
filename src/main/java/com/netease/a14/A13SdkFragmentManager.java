/*
 * Opens and stacks SDK fragments using static state shared by every caller. init stores the host
 * FragmentActivity that addFragment and popTopFragment read, so it must run before them, and
 * destroy clears it again. startActivity passes a fragment through the static current-fragment
 * slot rather than the Intent, then launches the SDK fragment activity for a result. The singleton
 * instance only gives access to the instance methods, since every field is static.
 */
package com.netease.a14;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.netease.a14.activity.A13SdkFragmentActivity;
import com.netease.a14.fragment.AccountBindFragment;
import com.netease.a14.fragment.MainLoginFragment;

import java.util.List;

public class A13SdkFragmentManager {

    private static FragmentActivity sActivity;
    private static FragmentManager mFragmentManager;
    public static Fragment sCurrentFragment;

    public static void init(FragmentActivity activity){
        sActivity = activity;
    }

    public static void destroy(){
        try {
            sActivity=null;
            sCurrentFragment=null;
            mFragmentManager=null;
        }catch (Exception e){}
    }

    private A13SdkFragmentManager(){}

    private static class SingletonHolder{
        private static A13SdkFragmentManager sInstance = new A13SdkFragmentManager();
    }

    public static A13SdkFragmentManager getInstance(){
        return SingletonHolder.sInstance;
    }

    public static Fragment getCurrentFragment() {
        return sCurrentFragment;
    }

    public static void setCurrentFragment(Fragment fragment) {
        sCurrentFragment = fragment;
    }

    public void startActivity(Activity origin, Fragment fragment){
        if(origin==null || fragment==null){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(origin,A13SdkFragmentActivity.class);
        // The fragment is stored before the launch, and startActivityForResult returns before the
        // new activity starts, so the slot is already filled when it does; request code 0 is used.
        setCurrentFragment(fragment);
        origin.startActivityForResult(intent,0);
    }

    /**
     *
     * @param container R.id.xxx，Activity中FragmentLayoutContainer的ID
     * @param fragment Fragment实例
     * @param addInBackStack 是否将Fragment加入到返回栈中
     */
    public void addFragment(int container, Fragment fragment, boolean addInBackStack){
        // The manager is re-read from sActivity on each call, so init must have run and destroy
        // must not have cleared it since.
        mFragmentManager = sActivity.getSupportFragmentManager();
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        // Login and account-bind fragments appear without the slide; every other fragment slides
        // in from the right.
        if(!(fragment instanceof MainLoginFragment) && !(fragment instanceof AccountBindFragment)){
            ft.setCustomAnimations(R.anim.a13_fragment_right_in, R.anim.a13_fragment_right_out);
        }
        ft.add(container, fragment);
        if(addInBackStack) {
            // A null name means this entry can be popped in order but not targeted by name.
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    //出栈
    public void popTopFragment(){
        mFragmentManager = sActivity.getSupportFragmentManager();
        List<Fragment> fragments = mFragmentManager.getFragments();
        // With one fragment or none nothing happens, so a lone fragment is never popped; the last
        // element of the list is treated as the top.
        if(fragments!=null && fragments.size()>1){
            Fragment topFragment = fragments.get(fragments.size()-1);
            if(topFragment!=null){
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.a13_fragment_right_out, R.anim.a13_fragment_right_out);
                ft.remove(topFragment);
                ft.commit();
            }
            mFragmentManager.popBackStack();
        }
    }

}
