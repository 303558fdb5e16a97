/*
 * Simulates one ant building a tour: Search resets it through Init, calls Move until every city is
 * visited, and then sums the tour with CalPathLength. Each Move takes the city that ChooseNextCity
 * picks from the shared Trial and Distance tables in PublicFun. Arrays are sized from N_CITY_COUNT
 * when the ant is built, so that count must be set before ants are created.
 */
package com.dordero.tspant;

public class Ant implements Cloneable{
	//蚂蚁走过的路径，存储目标城市号
	public int[] m_nPath=new int[PublicFun.getInstance().N_CITY_COUNT];
	//当前蚂蚁可以访问的城市列表，值为1可以访问，值为0已经访问过
	public int[] m_nAllowedCity=new int[PublicFun.getInstance().N_CITY_COUNT];
	//得到的路径距离总和
	public double m_dbPathLength;
	//当前所在的城市编号
	public int m_nCurCityNo;
	//已访问城市数目
	public int m_nMovedCityCount;
	//初始化蚂蚁属性
	public void Init(){
		int i;
		for(i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++){
			m_nAllowedCity[i]=1;
			m_nPath[i]=0;
		}
		// Every tour starts at city 0, which is marked visited and counted as the first move.
		m_dbPathLength=0.0f;
		m_nCurCityNo=0;
		m_nPath[0]=m_nCurCityNo;
		m_nAllowedCity[m_nCurCityNo]=0;
		m_nMovedCityCount=1;
	}
	//复制对象，注意使用此方法前把参考的对象属性全部初使化
	@Override
	public Object clone() throws CloneNotSupportedException{
		// Only the path and length are copied; Tsp keeps clones just to report those two values.
		Ant _ant=new Ant();
		for(int i=0;i<m_nPath.length;i++){
			_ant.m_nPath[i]=m_nPath[i];
		}
		_ant.m_dbPathLength=m_dbPathLength;
		return _ant;
	}
	//蚂蚁选择下一个城市
	private int ChooseNextCity(){
		int nSelectedCity=-1;
		double[] dbTrailBox=new double[PublicFun.getInstance().N_CITY_COUNT];
		double dbTotalTrial = 0.0f;
		int i;
        for(i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++)
		{
			if(m_nAllowedCity[i]==1)
			{
				//计算当前城市和第i个城市间的信息素   
				dbTrailBox[i]=Math.pow(PublicFun.getInstance().Trial[m_nCurCityNo][i],PublicFun.getInstance().ALPHA);
				//启发因子，这里为两城市距离的倒数   
				dbTrailBox[i]=dbTrailBox[i]*Math.pow(1.0/PublicFun.getInstance().Distance[m_nCurCityNo][i],PublicFun.getInstance().BETA);   
				//累加信息素 
				dbTotalTrial+=dbTrailBox[i];   
            }
			else
				//已经经过的城市  
				dbTrailBox[i]=0;
        }
		//采用轮盘赌法（转轮选择法）选择城市   
		if(dbTotalTrial>0){//如果条件为真，则继续采用转轮选择   
			// Roulette choice: weights are subtracted in order until the value goes negative. With
			// weights 1 and 3 and a draw of 2.5, the value goes to 1.5 and then -1.5, so the
			// second city is chosen.
			double dbRnd=PublicFun.getInstance().rnd(0, dbTotalTrial);
			for(i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++){   
				if(m_nAllowedCity[i]==1)   {   
					dbRnd-=dbTrailBox[i];   
					//轮盘赌法   
					if(dbRnd<0.0f){   
						nSelectedCity=i;   
						break;   
					}
				}
            }
        }
		//未从转轮选择法中选择到下一个城市，选择第一个没有访问过的城市，或可接此方法提高搜索空间   
		if(nSelectedCity==-1)
		{
			for(i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++)
			{
				if(m_nAllowedCity[i]==1)
				{
					nSelectedCity=i;
					break;
                }
            }    
		}
		//返回选择的城市   
		return nSelectedCity;
	}
	private void Move(){
		//选择下一个城市
		int nCityNo=ChooseNextCity();
		//把选择的城市添加到路径中
		m_nPath[m_nMovedCityCount]=nCityNo;
		//改变当前城市可以访问属性
		m_nAllowedCity[nCityNo]=0;
		//把选择的城市设置为当前城市
		m_nCurCityNo=nCityNo;
		//蚂蚁已经访问过的城市数目累加
		m_nMovedCityCount++;
	}
	//在迭代循环中的访问主函数
	public void Search(){
		//初使化
		Init();
		//搜索路径
		while(m_nMovedCityCount<PublicFun.getInstance().N_CITY_COUNT){
			//将蚂蚁移动到下一个城市
			Move();
		}
		//计算路径长度
		CalPathLength();
	}
	//计算搜索结束后的路径长度
	private void CalPathLength(){
		int m=0,n;
		m_dbPathLength=0.0f;
		for(int i=1;i<PublicFun.getInstance().N_CITY_COUNT;i++){
			m=m_nPath[i];
			n=m_nPath[i-1];
			m_dbPathLength=m_dbPathLength+PublicFun.getInstance().Distance[m][n];
		}
		//加上从最后一个城市到目的点的距离
		n=PublicFun.getInstance().INDEX_DEST;
		// m now holds the last city; the leg to INDEX_DEST comes from PublicFun's cache, and
		// getDistance gives 0 if no entry exists.
		m_dbPathLength=m_dbPathLength+PublicFun.getInstance().getDistance(m, n);
		//将精度保留为2位
		m_dbPathLength=Math.round(m_dbPathLength*100)/100.0;
	}
	public void printPath(String msg){
		if(msg==null)
			msg="";
		String s="";
		for(int i=0;i<m_nPath.length;i++){
			s=s+m_nPath[i]+"-";
		}
		s=s+"E";
		System.out.println(msg+"路径:"+s+"长度:"+m_dbPathLength+"");
	}
	public double reCalPath(){
		double len=0;
		int m=0,n;
		for(int i=1;i<PublicFun.getInstance().N_CITY_COUNT;i++){
			m=m_nPath[i];
			n=m_nPath[i-1];
			len=len+PublicFun.getInstance().Distance[m][n];
		}
		//加上从最后一个城市到目的点的距离
		n=PublicFun.getInstance().INDEX_DEST;
		len=len+PublicFun.getInstance().getDistance(m, n);
		//将精度保留为2位
		len=Math.round(len*100)/100.0;
		return len;
	}
}
