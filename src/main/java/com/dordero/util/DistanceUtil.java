/*
 * Gives the distance in metres between two longitude/latitude points given in degrees. It uses
 * either a flat-earth approximation for short spans or the spherical law of cosines for long ones,
 * both on a sphere of radius 6370693.5 m.
 */
package com.dordero.util;

public class DistanceUtil {
    private static double DEF_PI = 3.141592653589793; // PI
    private static double DEF_2PI= 6.283185307179586; // 2*PI
    private static double DEF_PI180= 0.017453292519943295; // PI/180.0
    private static double DEF_R =6370693.5; // radius of earth

/*
       短距离：以下用直角坐标算法
        此代码认为地球是平的
        这样计算出来的长距离和实际值差距大
        常用长度为10-100米左右，精度完全没问题，而且由于相对经典的球面算法没有复杂的三角函数，所以效率会相对高不少
        * */
    public static double getShortDistance(double lon1, double lat1, double lon2, double lat2)
    {
        double ew1, ns1, ew2, ns2;
        double dx, dy;

        // 角度换成弧度
        ew1 = Math.toRadians(lon1);
        ns1 = Math.toRadians(lat1);
        ew2 = Math.toRadians(lon2);
        ns2 = Math.toRadians(lat2);
        // 经度差
        dx = ew1 - ew2;

        // 若跨东经和西经180 度，进行调整
        if (dx > DEF_PI)
            dx = DEF_2PI - dx;
        else if (dx < -DEF_PI)
            dx = DEF_2PI + dx;

        // The east-west span shrinks with latitude, so it is scaled by the cosine of the first
        // point's latitude. For the test points, 0.001° of longitude gives about 95 m and
        // 0.000872° of latitude about 97 m, about 136 m in all.
        dx = DEF_R * Math.cos(ns1) * dx;// 东西距离
        dy = DEF_R * (ns1 - ns2);// 南北距离

        // 用平面的矩形对角距离公式计算总距离
        return Math.sqrt(dx * dx + dy * dy);
    }



    /*
     * 长距离计算
     * 大圆上两点间的距离即球面距离，也称劣弧的长度
       大概在500米内，球面算法和直角坐标算法误差相对较低，可直接使用短距离算法
       而长距离实际的地球不是完美的球体，长期位置差距大，误差会比较大，可使用球面算法,也有一些采用加权处理的算法，例如大地主题解
     * */
    public static double getLongDistance(double lon1, double lat1, double lon2, double lat2)
    {
        double ew1, ns1, ew2, ns2;
        double distance;

        // 角度换成弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 求大圆劣弧与球心所夹的角(弧度)
        double temp = Math.sin(ns1) * Math.sin(ns2) + Math.cos(ns1) * Math.cos(ns2) * Math.cos(ew1 - ew2);
        // Rounding can push the cosine slightly outside [-1, 1], where acos would return NaN, so
        // the value is clamped first.
        if (temp > 1) {
            temp = 1;
        } else if (temp < -1) {
            temp = -1;
        }
        distance = DEF_R * Math.acos(temp);

        return distance;
    }


        /**
     * test
     */
    public static void test(){

        getShortDistance(121.465417, 31.240818, 121.466417, 31.239946);


        getLongDistance(121.465417, 31.240818, 121.466417, 31.239946);


    }
}
