/*
 * Shows text stacked vertically in a transparent, centered button by putting a line break between
 * every pair of characters before the text reaches the base class.
 */
package com.obletia.icongo.android.model.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

/**
 * 垂直文本框
 * 
 *
 */
public class VerticalTextView extends Button {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
            // Multi-line mode keeps the inserted line breaks, so each character gets its own line.
            setSingleLine(false);
            
            // 背景透明。
            setBackgroundColor(0x00000000);
            setGravity(Gravity.CENTER);
    }
    
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        
        // Null or empty text leaves the buffer empty, so empty text is shown. "ABC" becomes A, B
        // and C on three lines, with no break after the last character.
        StringBuffer stringBuffer = new StringBuffer();
        if(null != text && text.length() > 0){
            
            int length = text.length();
            for(int i=0 ; i<length ; i++){
                
                if(i + 1 != length){
                    stringBuffer.append(text.charAt(i)+"\n");
                } else{
                    stringBuffer.append(text.charAt(i));
                }
            }
        }
        
        super.setText(stringBuffer, type);
    }
}
