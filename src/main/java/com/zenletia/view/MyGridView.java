/*
 * A GridView that adds only the XML-inflation constructor and no behaviour of its own.
 */
package com.zenletia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
}
