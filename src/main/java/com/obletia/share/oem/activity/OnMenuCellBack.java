package com.obletia.share.oem.activity;

/**
 * 点击主页左上角按钮后、回调。展开或关闭菜单
 *
 */
interface OnMenuCellBack {
    /**
     * 响应点击事件
     */
    public void toggleLeftMenu();

}
