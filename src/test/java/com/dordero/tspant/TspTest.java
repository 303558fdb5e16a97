package com.dordero.tspant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TspTest {
	/** Stops on a line, ending at the destination: the best order walks them in turn, 400 long. */
	@Test
	public void antsFindTheShortestOrderToTheDestination() throws Exception {
		PublicFun f = PublicFun.getInstance();
		f.cityList.clear();
		f.cityList.add(new PointE(0, 0));
		f.cityList.add(new PointE(300, 0));
		f.cityList.add(new PointE(100, 0));
		f.cityList.add(new PointE(200, 0));
		f.destCity = new PointE(400, 0);
		Tsp tsp = new Tsp();
		tsp.InitData();
		assertEquals(400.0, tsp.m_bestAnt.m_dbPathLength, 0.001);
		assertEquals("0-2-3-1-E", tsp.getAntPath(tsp.m_bestAnt));
	}
}
