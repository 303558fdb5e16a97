/*
 * Holds a weighted undirected graph as a square adjacency matrix for the Dijkstra test, with 0 on
 * the diagonal and MAX_WEIGHT where two vertices have no edge. createGraph loads a fixed 9-vertex
 * sample.
 */
package com.dordero.util;

public class Graph {

    /**
     * 最大权重值，即 A---B 不可能直接抵达
     */
    public final static int MAX_WEIGHT = 100000;

    //点的个数
    private int vertexSize;

    //每个点的数据
    private int[] vertexs;

    //图的邻接矩阵  里存着图中点与点之间的权重
    private int[][] matrix;

    //每个点是否已经求得最短路径
    private boolean[] isVisited;

    public int getVertexSize()
    {
        return vertexSize;
    }

    public void setVertexSize(int vertexSize)
    {
        this.vertexSize = vertexSize;
    }

    public int[][] getMatrix()
    {
        return matrix;
    }

    public void setMatrix(int[][] matrix)
    {
        this.matrix = matrix;
    }

    public Graph(int vertexSize) {
        this.vertexSize = vertexSize;
        // A new matrix is all zeros, which the shortest-path search would read as zero-cost edges,
        // so createGraph or setMatrix must fill it before use.
        this.matrix = new int[vertexSize][vertexSize];
        this.vertexs = new int[vertexSize];

        //初始化每个点的数据 比如第一个点在下标0 所以它的数据就是0
        for (int i = 0; i < vertexSize; i++) {
            vertexs[i] = i;
        }
        isVisited = new boolean[vertexSize];

    }

    /**
     * 初始化图数据
     */
    public void createGraph() {
        // Rows 0 to 8 are replaced, so the graph must have been built with at least 9 vertices.
        // The rows are symmetric; for example, matrix[1][2] and matrix[2][1] are both 3.
        matrix[0] = new int[] { 0, 1, 5, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT };
        matrix[1] = new int[] { 1, 0, 3, 7, 5, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT };
        matrix[2] = new int[] { 5, 3, 0, MAX_WEIGHT, 1, 7, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT };
        matrix[3] = new int[] { MAX_WEIGHT, 7, MAX_WEIGHT, 0, 2, MAX_WEIGHT, 3, MAX_WEIGHT, MAX_WEIGHT };
        matrix[4] = new int[] { MAX_WEIGHT, 5, 1, 2, 0, 3, 6, 9, MAX_WEIGHT };
        matrix[5] = new int[] { MAX_WEIGHT, MAX_WEIGHT, 7, MAX_WEIGHT, 3, 0, MAX_WEIGHT, 5, MAX_WEIGHT };
        matrix[6] = new int[] { MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, 3, 6, MAX_WEIGHT, 0, 2, 7 };
        matrix[7] = new int[] { MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, 9, 5, 2, 0, 4 };
        matrix[8] = new int[] { MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, MAX_WEIGHT, 7, 4, 0 };
    }

}
