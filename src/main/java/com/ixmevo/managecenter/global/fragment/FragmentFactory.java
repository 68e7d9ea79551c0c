package com.ixmevo.managecenter.global.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance. Every getInstance call replaces the FragmentManager and container id that
 * later fragment() calls use, while fragmentMap keeps the fragments it has already cached for that
 * same FragmentManager.
 */
public class FragmentFactory {
    private static FragmentManager fragmentManager;
    private static FragmentFactory single;
    private FragmentTransaction fragmentTransaction;
    private static int rId;
    private Map<String, Fragment> fragmentMap = new HashMap<>();
    private FragmentFactory(){

    }
    public static FragmentFactory getInstance(FragmentManager fragmentManager,int  rId){
        // Cached fragments belong to the manager that added them; another manager starts afresh.
        if (single != null && FragmentFactory.fragmentManager != fragmentManager) {
            single.fragmentMap.clear();
        }
        FragmentFactory.fragmentManager = fragmentManager;
        FragmentFactory.rId = rId;
        if(single == null){
            single = new FragmentFactory();
        }
        return single;
    }
    /**
     * fragmentName must be a fully qualified class with a no-arg constructor. The first call
     * creates it and adds it to rId; later calls show the cached instance. Any reflection failure
     * is rethrown as NoClassDefFoundError.
     */
    public void fragment(String fragmentName){
        fragmentTransaction = fragmentManager.beginTransaction();
        try{
            Fragment fragment;
            if(fragmentMap.containsKey(fragmentName)){
                 fragment = fragmentMap.get(fragmentName);
                 fragmentTransaction.show(fragment);
            }else{
                Class fragmentClass = Class.forName(fragmentName);
                fragment = (Fragment)fragmentClass.newInstance();
                fragmentMap.put(fragmentName,fragment);
                fragmentTransaction.add(rId,fragment);
            }
        }catch (Exception ex){
            throw new NoClassDefFoundError();
        }
        // Hiding every other cached fragment in the same transaction leaves exactly one of them
        // visible.
        hideFragment(fragmentName);
        // This does not throw when the activity state has already been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }
    private void hideFragment(String currentKey){
        for(String key:fragmentMap.keySet()) {
            if(!key.equals(currentKey)) {
                fragmentTransaction.hide(fragmentMap.get(key));
            }
        }
    }
}
