/*
 * Computes shortest distances from vertex 0 to every vertex of a Graph's adjacency matrix using
 * Dijkstra's method. It prints the distance row and the visited flags after each step, and the
 * final distances at the end. Entries of 100000 mean there is no edge. main builds the fixed
 * 9-vertex sample graph, prints its matrix and runs the search.
 */
package com.dordero.util;

public class Dijkstra {
    private static final int MAXVEX = 9;// 最大顶点数
    private static final int MAXWEIGHT = 100000;// 代表无穷大值 即两顶点无邻接关系

    private int[] shortTablePath = new int[MAXVEX];

    // 求解出v0 到目的顶点长度
    public void shortestPathDijkstra(Graph graph) {
        // 标志各顶点是否已求得最短路径值的辅助数组
        boolean[] visited = new boolean[MAXVEX];

        // 初始化Graph图的最短路径数组
        shortTablePath = graph.getMatrix()[0].clone();
        // Vertex 0 is its own start, so its distance is 0 and it counts as settled before the
        // loop, which therefore runs vertexSize - 1 times.
        shortTablePath[0] = 0;
        visited[0] = true;

        int minWeight;// 最短距离
        int minVertexSub = 0;// 最短距离顶点位置

        // 初始个数为1 因为初始已经找到一个最短距离的顶点，即v0自身
        for (int j = 1; j < graph.getVertexSize(); j++) {

            // 每次都要重新初始化当前最短距离为最大值
            minWeight = MAXWEIGHT;
            // Picks the unvisited vertex with the smallest tentative distance; on the sample graph
            // the first pass picks v1 at distance 1.
            for (int i = 0; i < graph.getVertexSize(); i++) {
                // shortTablePath[i] 记录从v0到顶点i的当前最短距离
                if (!visited[i] && shortTablePath[i] < minWeight) {
                    // 如果i顶点没有被访问过，并且当前shortTablePath中的距离小于定义的最短距离
                    minWeight = shortTablePath[i];
                    minVertexSub = i;// 记录位置
                }
            }

            visited[minVertexSub] = true;


            // 基于minVertexSub 顶点的最短路径的更新 只更新数值小的，相等的或者数值大的都保留。
            for (int k = 0; k < graph.getVertexSize(); k++) {
                // 更新值的条件:
                // (1)minVertexSub 顶点到顶点k的权值+ v0到minVertexSub的最短路径 < 之前v0到k的距离
                // (2)顶点没有被访问过
                if (!visited[k] && (graph.getMatrix()[minVertexSub][k] + minWeight) < shortTablePath[k]) {
                    // Relaxes distances through the newly settled vertex. With v1 settled at 1, v2
                    // drops from 5 to 1+3=4, v3 becomes 1+7=8 and v4 becomes 1+5=6.
                    shortTablePath[k] = graph.getMatrix()[minVertexSub][k] + minWeight;
                }
            }

            for (int i = 0; i < shortTablePath.length; i++) {
                System.out.print(shortTablePath[i] + "  ");
            }
            System.out.println();

            for (int i = 0; i < visited.length; i++) {
                System.out.print(visited[i] + "  ");
            }
            System.out.println();
            System.out.println();
            System.out.println();
        }

        for (int i = 0; i < shortTablePath.length; i++) {
            System.out.println("V0到V" + i + "最短路径为 " + shortTablePath[i]);
        }
    }

    // 显示图的邻接矩阵
    public void printGraph(Graph graph) {
        for (int v = 0; v < graph.getVertexSize(); v++) {
            for (int v2 = 0; v2 < graph.getMatrix()[v].length; v2++) {
                // Weights at or above 100000 are printed as ∞.
                if (graph.getMatrix()[v][v2] < MAXWEIGHT) {
                    System.out.print(graph.getMatrix()[v][v2] + " ");
                } else {
                    System.out.print("∞ ");
                }
            }
            System.out.println();
        }
    }

    // 测试
    public static void main() {

        Graph graph = new Graph(MAXVEX);
        // 初始化图信息
        graph.createGraph();

        // 显示图的邻接矩阵
        Dijkstra dijkstra = new Dijkstra();
        dijkstra.printGraph(graph);
        // 最短路径的距离 更新
        dijkstra.shortestPathDijkstra(graph);
    }


}
