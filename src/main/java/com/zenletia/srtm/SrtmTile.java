/*
 * Reads one SRTM height tile. The constructor takes the corner from the file name and maps the
 * whole file read-only; getElevation interpolates between the four samples around a position. A
 * tile whose name or file could not be read answers NODATA to every query, and hasData then
 * reports false.
 */
package com.zenletia.srtm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * 一个 SRTM .hgt 高程文件(1 度 x 1 度)。文件名给出西南角，如 N27E120；
 * 数据为 1201x1201 或 3601x3601 个大端 16 位整数，从北到南逐行，-32768 为无数据
 */
public class SrtmTile {
	public static final double NODATA = 999999.0;
	private int lat0, lon0, size;
	private MappedByteBuffer data;

	public SrtmTile(File hgtFile) {
		String n = hgtFile.getName().toUpperCase();
		try {
			lat0 = Integer.parseInt(n.substring(1, 3)) * (n.charAt(0) == 'S' ? -1 : 1);
			lon0 = Integer.parseInt(n.substring(4, 7)) * (n.charAt(3) == 'W' ? -1 : 1);
			try (RandomAccessFile f = new RandomAccessFile(hgtFile, "r")) {
				// The size comes from the byte count: a 2884802-byte file holds 1442401 samples,
				// so size is 1201.
				size = (int) Math.round(Math.sqrt(f.length() / 2));
				// The mapping stays usable after the file is closed.
				data = f.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, (long) size * size * 2);
				f.close();
			}
		} catch (IOException | RuntimeException e) {
			data = null;
		}
	}

	private int sample(int row, int col) {
		// Each sample is two bytes, stored row by row and read in the buffer's default big-endian
		// order.
		return data.getShort((row * size + col) * 2);
	}

	public boolean hasData(double lon, double lat) {
		return getElevation(lon, lat) != NODATA;
	}

	/** 双线性插值的高程(米)，范围外或无数据时返回 NODATA */
	public double getElevation(double lon, double lat) {
		if (data == null || size < 2) return NODATA;
		// Row 0 is the north edge. With size 1201, lat0 27 and lon0 120, lat 27.5 gives y 600 and
		// lon 120.25 gives x 300.
		double y = (lat0 + 1 - lat) * (size - 1), x = (lon - lon0) * (size - 1);
		if (x < 0 || y < 0 || x > size - 1 || y > size - 1) return NODATA;
		// Clamping to size-2 keeps r+1 and c+1 inside the grid at the south or east edge, where fy
		// or fx then becomes 1.
		int r = Math.min((int) y, size - 2), c = Math.min((int) x, size - 2);
		double fy = y - r, fx = x - c;
		int h00 = sample(r, c), h01 = sample(r, c + 1), h10 = sample(r + 1, c), h11 = sample(r + 1, c + 1);
		if (h00 == -32768 || h01 == -32768 || h10 == -32768 || h11 == -32768) return NODATA;
		return (h00 * (1 - fx) + h01 * fx) * (1 - fy) + (h10 * (1 - fx) + h11 * fx) * fy;
	}
}
