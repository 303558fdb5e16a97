/*
 * Holds the shared solver state behind one static instance: algorithm constants, the city list,
 * the Distance and Trial matrices and a cache of ABPath entries. getDistance answers from the
 * cache or computes a Euclidean length through calculatePath. crearABPath fills Distance and
 * caches every city's leg to destCity under INDEX_DEST. Tsp.InitData allocates the matrices before
 * crearABPath runs.
 */
package com.dordero.tspant;

import java.util.ArrayList;

public class PublicFun {
	private static PublicFun instance=new PublicFun();
	public PublicFun() { 
	} 
	public static PublicFun getInstance() { 
	return instance; 
	} 
	//输出两个int随机数之间的随机数
	public int rnd(int mi,int ma){
		// Math.random stays below 1, so the upper bound is excluded: rnd(0, 5) yields 0 to 4.
		return (int)(Math.random()*(ma-mi)+mi);
	}
	
	//输出两个double之间的随机数
	public double rnd(double mi, double ma)
	{
		return Math.random()*(ma-mi)+mi;
	}
	
	//蚁群算法参数初始化说明
		//信息启发因子   
		public final double ALPHA=1.0;
		//城市间路径长度启发因子   
		public final double BETA=2.0;
		//信息素的挥发系数   
		public final double ROU=0.5;
		//蚂蚁数量
		public int N_ANT_COUNT=50;
		//迭代次数
		public int N_IT_COUNT=200;
		//城市数目
		public int N_CITY_COUNT=15;
		//每两点间在没有信息素的情况下的距离
		//Distance[i][j]=sqrt((y-y0)*(y-y0)+(x-x0)*(x-x0))   
		// Trial[i][j]表示在本次循环中，i到j两个城市间存在的信息素 
		public double[][] Distance;
		public double[][] Trial;
		//常量Q，用于计算在当前路径中所有蚁群分泌信息素的总量,即每一只蚂蚁每次移动所留下的单方向的信息素
		//dbQ是一个未定义的参数，其中必须考虑到每条路径可能被走过的次数
		public final double DBQ=100;
		//无穷大   
		public final double DB_MAX=Math.pow(10,9);
		//存放控制点列表
		public ArrayList<PointE> cityList=new ArrayList<PointE>();
		public ArrayList<ABPath> ABPathList=new ArrayList<ABPath>();
		//目的点
		public PointE destCity=new PointE();
		//目的点索引基值，在计算两点间的距离时，为了让此点不与cityList里的连接点冲突，故选一个较大的索引值。但对应的路径生成器方法也要作相应处理。
		public final int INDEX_DEST=10000;
		//两点间的距离，先在路径表中查找，没有则计算并加入路径表
		public double getDistance(int A,int B){
			ABPath abPath=null;
			ABPath _abPath;
			for(int i=0;i<ABPathList.size();i++){
				_abPath=ABPathList.get(i);
				if(_abPath.isMatch(A, B)){
					//找到了公共路径，取得A,B两点间的距离
					abPath=_abPath;
					break;
				}
			}
			if(abPath!=null)
				return abPath.lenA2B;
			//在路径表中没找到A,B两点间的距离，则计算它
			if(cityList==null)
				return 0;
			//检测两点是否有效
			int count=cityList.size();
			// Indexes outside cityList give 0 instead of a length; this includes INDEX_DEST when
			// its leg was not cached.
			if(A<0||A>=count)
				return 0;
			if(B<0||B>=count)
				return 0;
			abPath=calculatePath(cityList.get(A), cityList.get(B));
			if(abPath!=null){
				abPath.AIndex=A;
				abPath.BIndex=B;
				ABPathList.add(abPath);
				return abPath.lenA2B;
			}
			//计算路径失败，返回0
			return 0;
		}
		//计算A,B两点间的路径
		public ABPath calculatePath(PointE A,PointE B){
			if(A!=null&&B!=null){
				ABPath _ABPath=new ABPath();
				_ABPath.A=A;
				_ABPath.B=B;
				_ABPath.path.add(A);
				_ABPath.path.add(B);
				double _derX,_derY;
				_derX=A.x-B.x;
				_derY=A.y-B.y;
				// Differences are taken as long and then widened; points (0,0) and (3,4) give 5.
				_ABPath.lenA2B=Math.sqrt(_derX*_derX+_derY*_derY);
				return _ABPath;
			}
			return null;
		}
		//创建点之间的路径
		public void crearABPath(){
			for(int i=0;i<N_CITY_COUNT;i++){
				// Starting j at i fills each pair once and mirrors it, so Distance stays symmetric
				// with a zero diagonal; cityList must hold at least N_CITY_COUNT points.
				for(int j=i;j<N_CITY_COUNT;j++){
					if(i==j)
						Distance[i][j]=0;
					else{
						Distance[i][j]=getDistance(i, j);
						Distance[j][i]=Distance[i][j];
					}
				}
				if(destCity!=null){
					//生成始点到目的点的路径
					ABPath _abPath=calculatePath(cityList.get(i), destCity);
					if(_abPath!=null){
						_abPath.AIndex=i;
							//此处的索引要注意，因为路径生成器里的cityList并不包含终点，所以终点不会与原来的cityList里的点冲突
						_abPath.BIndex=INDEX_DEST;
						ABPathList.add(_abPath);
					}
				}
			}
		}
}
