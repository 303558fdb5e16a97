/*
 * A mutable point with long coordinates, compared by value either with another PointE of exactly
 * the same class or with a raw x, y pair.
 */
package com.dordero.tspant;

import java.io.Serializable;

//点类，使用set方法更改坐标
public class PointE implements Serializable{
	private static final long serialVersionUID = -870520749171665438L;
	//x坐标
	public  long x;
	//y坐标
	public long y;
	//缺省的构造函数，所有属性均为0
	public PointE(){
		
	}
	//用指定的参数创建一个新的点
	public PointE(long x, long y) {
		this.x = x;
		this.y = y;
	}
	//复制一个指定的点
	public PointE(PointE p) {
		// Copies the coordinates, so later set calls on p do not affect this point.
		this.x = p.x;
		this.y = p.y;
	}
	//设置指定的X,Y值
	public void set(long x, long y){ 
		this.x = x; 
		this.y = y;
	}

	/**
	* 比较点与指定坐标是否相等. <p>
	*
	* 依据x , y值是否相等. <p>
	*
	* @return 相等返回true, 否则返回false
	* @param ox 被比较的x值
	* @param oy 被比较的y值
	*/
	public final boolean equals(long ox,long oy) {
		return this.x == ox && this.y == oy;
	}
	   
	   @Override
	   public boolean equals(Object obj) {
		        if (this == obj)
		            return true;
		        if (obj == null)
		            return false;
		        // Uses getClass rather than instanceof, so a subclass instance never equals a
		        // plain PointE.
		        if (getClass() != obj.getClass())
		            return false;
		        final PointE other = (PointE) obj;
		        if (x != other.x)
		            return false;
		        if (y != other.y)
		            return false;
		        return true;
		    }

}
