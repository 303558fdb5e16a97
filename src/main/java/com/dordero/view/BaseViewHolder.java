/*
 * Caches child-view lookups in a SparseArray kept in the row view's tag, so repeated get calls
 * skip findViewById.
 */
package com.dordero.view;

import android.util.SparseArray;
import android.view.View;

public class BaseViewHolder {
    /**
     * 通过viewId获取控件
     */
    public static <T extends View> T get(View view,int viewId){
        // The tag must be unset or this cache, or the cast fails.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null){
            viewHolder= new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView=viewHolder.get(viewId);
        if (childView == null){
            childView = view.findViewById(viewId);
            viewHolder.put(viewId,childView);
        }
        return (T) childView;
    }
}
