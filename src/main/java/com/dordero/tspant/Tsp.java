/*
 * Runs the ant colony search over the shared PublicFun state. InitData must be called first: it
 * clears the path cache, sets the city count, allocates Distance and Trial, creates fresh ants,
 * fills the distance table, seeds all trail to 1 and then calls Iterator. In each iteration every
 * ant searches, the shortest ant is cloned into m_betterAnts, and UpdateTrial updates the trail.
 * The best of those clones becomes m_bestAnt, which the print methods report.
 */
package com.dordero.tspant;

import java.util.ArrayList;

public class Tsp{
	//蚂蚁群
	public Ant[] m_antAry=new Ant[PublicFun.getInstance().N_ANT_COUNT];
	//当前的最佳路径蚂蚁，包括路径节点数组及路径长度
	public Ant m_bestAnt;
	//每次迭代后的较佳路径的集合
	public ArrayList<Ant> m_betterAnts=new ArrayList<Ant>();
	//每次使用蚂蚁群算法前，都应该先初始化数据
	public void InitData() throws CloneNotSupportedException{
		//清空现有两点间的记录路径
		PublicFun.getInstance().ABPathList.clear();
		//说明已经有自定义的控制点
		if(PublicFun.getInstance().cityList.size()>1){
			// The city count is set before any Ant is built, because each Ant sizes its arrays
			// from it when constructed.
			PublicFun.getInstance().N_CITY_COUNT=PublicFun.getInstance().cityList.size();
			//初始化每个控制点间的距离数组
			PublicFun.getInstance().Distance=new double[PublicFun.getInstance().N_CITY_COUNT][PublicFun.getInstance().N_CITY_COUNT];
			//初始化每个控制点间的信息素数组
			PublicFun.getInstance().Trial=new double[PublicFun.getInstance().N_CITY_COUNT][PublicFun.getInstance().N_CITY_COUNT];

			m_bestAnt=new Ant();
			for(int i=0;i<PublicFun.getInstance().N_ANT_COUNT;i++){
				m_antAry[i]=new Ant();
			}
			
			m_bestAnt.m_dbPathLength=PublicFun.getInstance().DB_MAX;
			//计算数据：计算每个控制点与其它控制点间的距离,并记录其路径
			PublicFun.getInstance().crearABPath();
		}else{
			PublicFun.getInstance().Distance=new double[PublicFun.getInstance().N_CITY_COUNT][PublicFun.getInstance().N_CITY_COUNT];
			PublicFun.getInstance().Trial=new double[PublicFun.getInstance().N_CITY_COUNT][PublicFun.getInstance().N_CITY_COUNT];

			m_bestAnt=new Ant();
			for(int i=0;i<PublicFun.getInstance().N_ANT_COUNT;i++){
				m_antAry[i]=new Ant();
			}
			
			m_bestAnt.m_dbPathLength=PublicFun.getInstance().DB_MAX;
			//计算数据：计算每个城市与城市间的距离
			for(int i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++){
				for(int j=i;j<PublicFun.getInstance().N_CITY_COUNT;j++){
					if(i==j)
						PublicFun.getInstance().Distance[i][j]=0;
					else{
						// Without enough user points, the default number of cities is placed on a
						// line; cities 2 and 5 are 300 apart.
						PublicFun.getInstance().Distance[i][j]=(j-i)*100;
						PublicFun.getInstance().Distance[j][i]=PublicFun.getInstance().Distance[i][j];
					}
				}
			}
		}
		for(int i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++){
			for(int j=0;j<PublicFun.getInstance().N_CITY_COUNT;j++){
				PublicFun.getInstance().Trial[i][j]=1.0f;//每条边上的初始信息素均为1
			}
		}
		Iterator();
	}
	//更新下一步将要到达的节点边上所含有的信息素的量
	public void UpdateTrial(){
		//存放本次路径中在每两个相邻节点中分泌的信息量
		double[][] dbTempAry=new double[PublicFun.getInstance().N_CITY_COUNT][PublicFun.getInstance().N_CITY_COUNT];   
		for(int i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++){   
			for(int j=0;j<PublicFun.getInstance().N_CITY_COUNT;j++){
				dbTempAry[i][j]=0.0f;
			}
        }
		int m=0,n;
		for(int i=0;i<PublicFun.getInstance().N_ANT_COUNT;i++)
		{//循环M只蚂蚁   
			for(int j=1;j<PublicFun.getInstance().N_CITY_COUNT;j++)
			{
				m=m_antAry[i].m_nPath[j];
				n=m_antAry[i].m_nPath[j-1];
				// Each ant deposits DBQ divided by its tour length on every edge it used, in both
				// directions; a tour of 500 adds 0.2 per edge.
				dbTempAry[n][m]=dbTempAry[n][m]+PublicFun.getInstance().DBQ/m_antAry[i].m_dbPathLength;
				dbTempAry[m][n]=dbTempAry[n][m];
            }//由于有公式Tabu k (t+n)=Tabu k (t) 且循环了n次，故最后一个节点已经又返回了节点1，所以要进行下面两行的运算
			// m still holds the ant's last city, so this adds the deposit on the edge back to its
			// first city.
			n=m_antAry[i].m_nPath[0];
			dbTempAry[n][m]=dbTempAry[n][m]+PublicFun.getInstance().DBQ/m_antAry[i].m_dbPathLength;
            dbTempAry[m][n]=dbTempAry[n][m];			
        }
		//更新路径信息 其中，Trial(i,j)记录了上一次迭代信息素及本次加厚之后的信息素 直接叠加到原来的信息素
		for(int i=0;i<PublicFun.getInstance().N_CITY_COUNT;i++)   {   
			for(int j=0;j<PublicFun.getInstance().N_CITY_COUNT;j++)   {   
				// ROU is the fraction of old trail kept: trail 1 with a deposit of 0.2 becomes
				// 1*0.5+0.2 = 0.7.
				PublicFun.getInstance().Trial[i][j]=PublicFun.getInstance().Trial[i][j]*PublicFun.getInstance().ROU+dbTempAry[i][j];
            }
        }

	}
	//循环主函数
	public void Iterator() throws CloneNotSupportedException{
		m_betterAnts.clear();
		int nTopNo;
		double dbTopPathLen;
		//进行N_IT_COUNT次循环   
		for(int i=0;i<PublicFun.getInstance().N_IT_COUNT;i++)
		{
			//对每一只蚂蚁，按自己的游走规则，走完一条路径   
			dbTopPathLen=PublicFun.getInstance().DB_MAX;   
			nTopNo=0;   
			for(int j=0;j<PublicFun.getInstance().N_ANT_COUNT;j++)   
			{   
				m_antAry[j].Search();   
				//找到当前最佳蚂蚁    
				if(dbTopPathLen>m_antAry[j].m_dbPathLength)
				{   
					dbTopPathLen=m_antAry[j].m_dbPathLength;   
					nTopNo=j;   
                }   
            }
			// A clone is stored because Search resets the ants in the next iteration.
			m_betterAnts.add((Ant)m_antAry[nTopNo].clone());
			UpdateTrial();   
        }
		dbTopPathLen=PublicFun.getInstance().DB_MAX;   
		nTopNo=0;   
		// m_betterAnts holds exactly N_IT_COUNT clones here, one per iteration, since the list was
		// cleared at the start.
		for(int i=0;i<PublicFun.getInstance().N_IT_COUNT;i++){
			//从本次循环的最佳蚂蚁集合中查找最佳蚂蚁   
			if(dbTopPathLen>m_betterAnts.get(i).m_dbPathLength)   {   
				dbTopPathLen=m_betterAnts.get(i).m_dbPathLength;   
				nTopNo=i;   
            }   
        }   
		//求得最佳蚂蚁路径：m_bestAnt   
		m_bestAnt=m_betterAnts.get(nTopNo);
	}
	public void getBestAnt(){
		System.out.println("最佳路径:");
		System.out.println("路径:"+getAntPath(m_bestAnt)+"长度:"+getAntLength(m_bestAnt));
	}
	public void getBetterAnt(){
		System.out.println("每一次的较优路径:");
		for(int i=0;i<m_betterAnts.size();i++)
			System.out.println("("+i+") 路径:"+getAntPath(m_betterAnts.get(i))+"长度:"+getAntLength(m_betterAnts.get(i))+"");
	}
	/**
	 * Formats the path as city numbers joined by dashes and ending in E, such as 0-3-1-E.
	 */
	public String getAntPath(Ant ant){
		String s="";
		for(int i=0;i<ant.m_nPath.length;i++){
			s=s+ant.m_nPath[i]+"-";
		}
		return s+"E";
	}
	public double getAntLength(Ant ant){
		return ant.m_dbPathLength;
	}
}
