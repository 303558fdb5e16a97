/*
 * Holds the parameters of one ellipsoid and datum shift, each selected by its row index in a
 * built-in table of nine-value rows. reset copies the row picked by type into the public fields.
 * It derives flat from the stored inverse flattening, and DA and DF as differences from fixed
 * reference values; setDA and setDF go the other way and rebuild aAxis and flat. isChange compares
 * the current fields with the table row to tell whether they were edited. TransParaSevenFileHandle
 * builds one instance per table row and stores each as JSON.
 */
package com.zenletia.model;

import zuo.biao.library.base.BaseModel;

public class TransParaSeven extends BaseModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each row, addressed by type, holds in the order reset reads them: inverse flattening,
	 * semi-major axis, the translations DX, DY, DZ, the rotations DXR, DYR, DZR, and scale. Rows
	 * whose last four values are zero describe a three-value shift only.
	 */
	public static final double m_ElipsInfoList[][] = {  
		{298.257223563, 6378137, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
		{298.3, 6378245, 0.0, 0.0, 0.0, 0.0,  0.0, 0.0, 0.0},
		{298.257223563, 6378140, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
		{298.257222101, 6378137, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0},
		{298.257223563, 6378137, 0.0, 0.0, 0.0, 0.0,  0.0, 0.0, 0.0},
		{293.465, 6378249.145, -162, -12 , 206, 0.0, 0.0, 0.0, 0.0},
		{298.3, 6378245, -43, -163 , 45, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -150, -251 , -2, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -5, 135 , 172, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -143, -90 , -294, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -160, -8 , -300, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 114, -116 , -333, 0.0, 0.0, 0.0, 0.0},
		{298.25, 6378160, -119.35299682617188, -48.30099868774414 , 139.48399353027344, -0.415, -0.26, -0.437, 0.613},
		{298.25, 6378160, -117.76300048828125, -51.5099983215332 , 139.06100463867188, -0.292, -0.443, -0.277, 0.191},
		{297.0, 6378388, 307, 304 , -318, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, -384, 664 , -48, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -104, -129 , 239, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -148, 136 , 90, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -10, 158 , 187, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -136, -108 , -292, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -266.11199951171875, 7.984000205993652 , 443.6990051269531, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -6, 127 , 192, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 175, -38 , 113, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -134, 229 , -29, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -206, 172 , -6, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -104, -101 , -140, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, -377, 681 , -50, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 230, -199 , -752, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 565.0399780273438, 49.90999984741211 , 465.8399963378906, 0.409394, -0.359710, 1.868491, -4.07720000006329},
		{297.0, 6378388, 211, 147 , 111, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -130, -117 , -151, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -87, -98 , -121, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -87, -96 , -120, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -86, -98 , -119, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -78, -231 , -97, 0.0, 0.0, 0.0, 0.0},
		{293.466021294, 6378249.2, -168, -60 , 320, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -133, -321 , 50, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 84, -22 , 209, 0.0, 0.0, 0.0, 0.0},
		{300.5491378, 6377973.42, 0.0, 0.0 , 0.0, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -100, -248 , 259, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, -403, 684 , 41, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 252, -209 , -751, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -333, -222 , 114, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -73, 46 , -86, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -156, -271 , -189, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -634, -549 , -201, 0.0, 0.0, 0.0, 0.0},
		{300.8017, 6377276.34518, 214, 836 , 303, 0.0, 0.0, 0.0, 0.0},
		{300.8017, 6377276.34518, 289, 734 , 257, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -117, -132 , -164, 0.0, 0.0, 0.0, 0.0},
		{299.3249646, 6377340.189, 506, -122 , 611, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 191, -77 , -204, 0.0, 0.0, 0.0, 0.0},
		{300.8017, 6377276.34518, -97, 787 , 86, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 145, -187 , 103, 0.0, 0.0, 0.0, 0.0},
		{300.8017, 6377304.063, -11, 851 , 5, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, 42, 124 , 147, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -90.69999694824219, -106.0999984741211 , -119.19999694824219, -4.09, -0.218, 1.05, -1.37},
		{293.465, 6378249.145, -90, 40 , 88, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -133, -77 , -51, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 639, 405 , 60, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, 31, 146 , 47, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -92, -93 , 122, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 0.0, 0.0 , 0.0, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -8, 160 , 176, 0.0, 0.0, 0.0, 0.0},
		{298.257222101, 6378137, -0.9991000294685364, 1.9048000574111938 , 0.5189999938011169, -0.02625, -0.005641, -0.011344, -0.00028},
		{293.465, 6378249.145, -247, -148 , 369, 0.0, 0.0, 0.0, 0.0},
		{298.3, 6378200, -130, 110 , -13, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, 61, -285 , -181, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, 45, -290 , -172, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, 65, -290 , -190, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, 56, -284 , -181, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -346, -1 , 224, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 185, 165 , 42, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -288, 175 , -376, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -128, -283 , 22, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, 164, 138 , -189, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 419.38360595703125, 99.33350372314453 , 591.3450927734375, -0.850389, -1.817277, 7.862238, 0.99496},
		{298.25, 6378160, -57, 1 , -41, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -97, -88 , -135, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, 0.0, 0.0 , 0.0, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 616, 97 , -251, 0.0, 0.0, 0.0, 0.0},
		{298.3, 6378155, 7, -10 , -26, 0.0, 0.0, 0.0, 0.0},
		{298.257222101, 6378137, 0.0, 0.0 , 0.0, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, 660.0770263671875, 13.550999641418457 , 369.343994140625, 0.804816, 0.577692, 0.952236, -5.66},
		{297.0, 6378388, -189, -242 , -91, 0.0, 0.0, 0.0, 0.0},
		{300.8017, 6377276.34518, -689, 691 , -46, 0.0, 0.0, 0.0, 0.0},
		{299.15281285, 6377397.155, -148, 507 , 685, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, -249, -156   , 381, 0.0, 0.0, 0.0, 0.0},
		{293.465, 6378249.145, 0.0, 0.0   , 0.0, 0.0, 0.0, 0.0, 0.0},
		{298.26, 6378135, 0.0, 0.0   , 4, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -155, 171   , 37, 0.0, 0.0, 0.0, 0.0},
		{297.0, 6378388, -265, 120   , -358, 0.0, 0.0, 0.0, 0.0},
		{294.9786982, 6378206.4, -127.62153, -67.24340 , -47.04738, 3.068038, -4.902977, -1.578073, -1.06002112},
		{299.3249646, 6377563.396, 375, -111   , 431, 0.0, 0.0, 0.0, 0.0}
	};  	      
	              	 
    /**
     * Row index into m_ElipsInfoList; reset reads the table for 0 up to length minus one, but
     * isChange only from 1.
     */
    public int type = 0;
    public double DX = 0.0;
    public double DY = 0.0;
    public double DZ = 0.0;
    /**
     * reset and setDA keep this in step with aAxis through aAxis = 6378137 - DA.
     */
    private double DA = -3.0;
    /**
     * reset and setDF keep flat = 0.0033528106647474805 - DF/10000.
     */
    private double DF = 0.0;
    public double aAxis = 6378137.0;
    public double scale = 0.0;
    public double flat = 0.0033528106647474805;
    public double DXR = 0.0;
    public double DYR = 0.0;
    public double DZR = 0.0;
 
	
    /**
     * After reset this refers to the table row itself rather than a copy, so writing into it would
     * change m_ElipsInfoList for every instance.
     */
    double[] eSparam = {	       298.257223563, 6378137.0,   0.0, 0.0, 0.0,     0.0,  0.0, 0.0, 0.0 };;
    
    public TransParaSeven() {
    }	
    /// 构造函数
    public TransParaSeven( final int type, final double[] eParam  ) {
        
    	this.type = type;
    	
    	// A caller array replaces the default only when it has exactly nine entries. Because reset
    	// then loads the table row for any type from 0 to length minus one, eParam only survives
    	// for an out-of-range type.
    	if( eParam!=null && eParam.length == eSparam.length )
    	eSparam = eParam;	
    	
    	reset();
    }
    
    /**
     * Returns true when any field differs from the table row for type, using exact double
     * comparison, so a setter call or a JSON-loaded value that differs only in the last bit still
     * counts as a change. For type 0 or an out-of-range type it returns true without comparing. As
     * a side effect it points eSparam at the row.
     */
    public boolean isChange( ){
    	 if( type > 0 && type < m_ElipsInfoList.length ) {
    	 eSparam = m_ElipsInfoList[type];
    	 // flat is compared with 1.0/eSparam[0], the same expression reset uses, so a freshly
    	 // reset instance compares equal.
    	 return flat != (1.0/eSparam[0]) || aAxis != eSparam[1] || DX != eSparam[2] || 
    	  DY != eSparam[3] || DZ != eSparam[4] || DXR != eSparam[5] || DYR != eSparam[6] ||
    	  DZR != eSparam[7] ||  scale != eSparam[8];
    	 }
    	 return true;
    }
    
    public void reset( ){
    	// An out-of-range type skips this and reuses whatever eSparam already holds, either the
    	// nine-value default or the constructor's array.
    	if( type >= 0 && type < m_ElipsInfoList.length )
    	eSparam = m_ElipsInfoList[type];
        flat = 1.0/eSparam[0];///   地球扁率=1/椭球的扁率倒数
        aAxis = eSparam[1];///    地球长半轴=椭球的长半轴 
        
        // DA and DF are derived after aAxis and flat are set, so they describe the row just
        // loaded; for row 1, 6378137 - 6378245 gives DA = -108.
        DA = 6378137 - aAxis;
        // Scaled by 10000: for inverse flattening 298.3, flat is about 0.00335233 and DF is about
        // 0.0048.
        DF = ( 0.0033528106647474805 - flat )*10000.0;
    	  	
        DX = eSparam[2];
        DY = eSparam[3];
        DZ = eSparam[4];
        // Only a few rows have non-zero rotations or scale; the rest leave these at zero.
        DXR = eSparam[5];   
        DYR = eSparam[6];    
        DZR = eSparam[7];       
        
        scale = eSparam[8];///  尺度变化（PPM）
    }
    
    public double getDA(){   return DA; }
    public double getDF(){   return DF; }
    /**
     * Reverses the reset step: setDA(-108) gives aAxis = 6378137 + 108 = 6378245. Any change here
     * makes isChange report true.
     */
    public void setDA(double da){  DA = da;  aAxis = 6378137.0 - da;  }
    /**
     * Dividing by 10000 undoes the scaling in reset, so setDF(getDF()) leaves flat as it was, up
     * to floating-point rounding.
     */
    public void setDF(double df){  DF = df;  flat = 0.0033528106647474805 - df/10000.0;  }

	@Override
	protected boolean isCorrect() {
		// Counts as correct only when the inherited id is positive.
		return id > 0;
	}
}
