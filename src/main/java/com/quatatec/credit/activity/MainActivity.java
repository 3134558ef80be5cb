/*
 * Hosts three bottom tabs (home, orders and mine) in a pager driven by TabGridView, and checks for
 * an app update on creation. initTabs builds the tab list in that order and hands it to the grid
 * together with the pager, the fragment manager and the starting index. So index 0 is home, 1 is
 * orders and 2 is mine. The tab listener reloads web-page fragments when they are selected after
 * an error, or when they lose selection. A new intent returns to the tab held in currentTab, and
 * back presses go to ExitHelper.
 */
package com.quatatec.credit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import app.ui.HomeFragment;
import app.ui.MyFragment;
import app.ui.OrderListFragment;
import app.ui.WebViewFragment;

import app.update.UpdateChecker;

import app.util.ExitHelper;
import app.util.ToastUtil;

import com.quatatec.credit.common.BaseActivity;
import com.quatatec.credit.info.HomeTabInfo;
import com.quatatec.credit.view.HomeViewPager;
import com.quatatec.credit.view.TabGridView;
import com.quatatec.location.R;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    //==================================================================
    // region 属性

    public HomeViewPager viewPager;
    public TabGridView tabGridView;
    /**
     * The starting index is passed to setup and reused by onNewIntent. It stays 0 here, which is
     * the home tab.
     */
    public int currentTab = 0;
    /**
     * 底部菜单实体类
     */
    public ArrayList<HomeTabInfo> tabs;
    private TabGridView.TabListener tabListener = new TabGridView.TabListener() {

        @Override
        public void onTabSelected(Fragment fragment) {
            // On selection, only a web fragment that is currently showing its error page is
            // reloaded, so a page that loaded fine keeps its state.
            if (!(fragment instanceof HomeFragment) && null != fragment && fragment instanceof WebViewFragment) { //刷新H5页面
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                if (webViewFragment.isErrorShown()) {
                    webViewFragment.reloadPage();
                }
            }
        }

        @Override
        public void onTabUnselected(Fragment fragment) {
            // Any web fragment is reloaded when it is left, whether or not it had an error.
            if (null != fragment && fragment instanceof WebViewFragment) {
                ((WebViewFragment) fragment).reloadPage();
            }
        }
    };

    // endregion

    //==================================================================
    // region Public方法

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    // endregion

    //==================================================================
    // region 重载方法

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewHelper.setTitleBarEnabled(false);
        setContentView(R.layout.activity_main);
        initViews();
        //检查更新
        UpdateChecker.checkUpdate(this, false, null);
    }

    // endregion

    //==================================================================
    // region 内部代码

    private void initViews() {
        viewPager = findView(R.id.pager);
        tabGridView = findView(R.id.tgvTab);
        initTabs();
    }

    /**
     * 初始化底部导航菜单
     */
    private void initTabs() {
        // The list is built fresh each time. The indices used by selectTab and currentTab follow
        // the order of the add calls below.
        tabs = new ArrayList<>();
        //新建底部导航菜单
        HomeTabInfo homeTab = new HomeTabInfo(R.drawable.tab_home_selector, getString(R.string.home_label), new HomeFragment());
        tabs.add(homeTab);

        // 订单
        HomeTabInfo ordersTab = new HomeTabInfo(R.drawable.tab_credit_selector, "订单", OrderListFragment.newInstance(true));
        tabs.add(ordersTab);

        //我的
        HomeTabInfo mineTab = new HomeTabInfo(R.drawable.tab_mine_selector, getString(R.string.mine_label), new MyFragment());
        tabs.add(mineTab);

        //底部插件加载底部菜单
        tabGridView.setup(tabs, viewPager, getSupportFragmentManager(), currentTab);
        tabGridView.setListener(tabListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //默认选中首页
        tabGridView.setSelect(currentTab);
    }

    /**
     * 拦截物理返回键
     */
    @Override
    public void onBackPressed() {
        //退出app
        ToastUtil.cancel();
        // Any toast on screen was cancelled just before this, and ExitHelper then decides how the
        // back press leaves.
        ExitHelper.handleBackPress(this);
    }

    /**
     * 通过索引选中要显示的对应页面
     *
     * @param index 要显示的对应页面的索引
     */
    public void selectTab(int index) {
        // index follows the order in initTabs; for example, 1 shows the orders tab.
        tabGridView.setSelect(index);
    }

    // endregion

}
