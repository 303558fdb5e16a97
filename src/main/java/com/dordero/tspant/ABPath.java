/*
 * Holds a cached connection between two city indexes: its end points, the ordered point list and
 * its length, plus the index pair that isMatch compares in either direction, so A-B and B-A find
 * the same entry.
 */
package com.dordero.tspant;

import java.io.Serializable;
import java.util.ArrayList;

//A,B两点间的路径及距离
public class ABPath implements Serializable{
	private static final long serialVersionUID = -870520749171665437L;
	//起点
	public PointE A=new PointE();
	//终点
	public PointE B=new PointE() ;
	//两点间的路径，列表应该按路径次序排列
	public ArrayList<PointE> path=new ArrayList<PointE>();
	//A到B的距离
	public double lenA2B=0;
	//起点在列表中的索引
	public int AIndex=0;
	//终点在列表中的索引
	public int BIndex=0;
	//是否是连接点A、点B的路径
	public boolean isMatch(int A,int B){
		//点A和点B的索引
		int a,b;
		a=A;
		b=B;
		//不分方向，正向或反向匹配都认为是同一路径
		if (a==AIndex && b==BIndex)
			return true;
		if(b==AIndex && a==BIndex)
			return true;
		return false;
	}
}
