/*
 * Describes one home tab by its icon resource, label and fragment, which the constructor sets. The
 * two state ints stay zero until they are assigned.
 */
package com.quatatec.credit.info;

import com.quatatec.credit.common.BaseFragment;

public class HomeTabInfo {
    public int tabIcon;
    public String tabName;
    public BaseFragment fragment;
    public int accountManageState;
    public int redPointState;
    public HomeTabInfo(int tabIcon, String tabName, BaseFragment fragment){
        this.tabIcon=tabIcon;
        this.tabName=tabName;
        this.fragment=fragment;
    }

}
