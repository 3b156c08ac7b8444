/*
 * Bottom pop-up menu for an air conditioner's info screen, inflated from aircondmanage_info_menu.
 * The constructor hides the four lock and status buttons unless ntype is 1, and routes the six
 * action buttons to the caller's single listener. Cancel, the Back key and a touch released above
 * the menu panel all dismiss the window. The window spans the full width, wraps its height, takes
 * focus and slides with AnimBottom.
 */
package com.obletia.share.oem.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 *	空调管理的 空调信息 底部弹出菜单
 *	1、type 区分普通用户与主用户
 * */
public class AirCondManageInfoMenu extends PopupWindow{
    private Button btn_edit;
    private Button btn_unbound;
    private Button btn_lock;
    private Button btn_unlock;
    private Button btn_status_lock;
    private Button btn_status_unlock;
    private Button btn_cancel;
    
    /**
     * Only 1 shows the lock and status buttons. Any other value hides them.
     */
    int  type = 0;
    LinearLayout pop_layout;
    
    private View mMenuView;
    public AirCondManageInfoMenu(int ntype,Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        type = ntype;
        mMenuView = inflater.inflate(R.layout.aircondmanage_info_menu, null);
        
        pop_layout = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        pop_layout.setOnKeyListener(new View.OnKeyListener() {
        
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Dismisses on the key-down of Back. Returning false still passes the key on.
				if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode==KeyEvent.KEYCODE_BACK)
				{
					dismiss();
				}
				return false;
			}
        });
        btn_edit = (Button) mMenuView.findViewById(R.id.btn_edit);
        btn_unbound = (Button) mMenuView.findViewById(R.id.btn_unbound);
        btn_lock = (Button) mMenuView.findViewById(R.id.btn_lock);
        btn_unlock = (Button) mMenuView.findViewById(R.id.btn_unlock);
        btn_status_lock = (Button) mMenuView.findViewById(R.id.btn_status_lock);
        btn_status_unlock = (Button) mMenuView.findViewById(R.id.btn_status_unlock);
        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
        // Hidden buttons still get the shared listener, but as GONE views they cannot be clicked.
        if(this.type!=1){
        	btn_lock.setVisibility(View.GONE);
        	btn_unlock.setVisibility(View.GONE);
        	btn_status_lock.setVisibility(View.GONE);
        	btn_status_unlock.setVisibility(View.GONE);
        }
        
     // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();//销毁弹出框
            }
        });
        
        //设置按钮监听
        btn_edit.setOnClickListener(itemsOnClick);
        // All six action buttons share one listener, which must tell them apart by the view it
        // receives. Cancel is handled here instead.
        btn_unbound.setOnClickListener(itemsOnClick);	
        btn_lock.setOnClickListener(itemsOnClick);
        btn_unlock.setOnClickListener(itemsOnClick);
        btn_status_lock.setOnClickListener(itemsOnClick);
        btn_status_unlock.setOnClickListener(itemsOnClick);
        
        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        new ColorDrawable(0xb0000000);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(null);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                
                // The touch y and the panel top are both measured from mMenuView's top. Example:
                // with the panel top at 400 px, a release at y=250 dismisses the menu and a
                // release at y=500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }                 
                // Returning true consumes every touch that reaches mMenuView.
                return true;
            }
        });

    }
}
