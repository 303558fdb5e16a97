/*
 * Writes a 3x3 height tile in a temp directory, with DataOutputStream's big-endian shorts, and
 * lets SrtmService scan it. It then checks interpolated and corner elevations, and the 999999
 * result for a void cell and for a point outside every tile.
 */
package com.zenletia.srtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;

public class SrtmServiceTest {
	/** A 3x3 N27E120 tile: rows run north to south, -32768 is void. */
	@Test
	public void elevationsComeFromTheTileNamedByTheSouthWestCorner() throws Exception {
		File dir = Files.createTempDirectory("srtm").toFile();
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "N27E120.hgt")));
		for (int h : new int[] { 100, 200, 300, 400, 500, 600, 700, 800, -32768 }) out.writeShort(h);
		out.close();

		SrtmService s = SrtmService.getInstance();
		s.scanDirectory(dir.getPath());
		// Grid cells are 0.5 degrees apart, and 27.75 lies midway between the 200 and 500 cells of
		// column 120.5, giving 350.
		assertEquals(350, s.getElevation(120.5, 27.75), 1e-9);
		assertEquals(700, s.getElevation(120.0, 27.0), 1e-9);
		// The centre of the cell made of 100, 200, 400 and 500 yields their mean, 300.
		assertEquals(300, s.getElevation(120.25, 27.75), 1e-9);
		// Interpolation next to the void corner returns 999999, as does the point outside every
		// tile below.
		assertEquals(999999.0, s.getElevation(120.9, 27.1), 0);
		assertEquals(999999.0, s.getElevation(121.5, 27.5), 0);
		assertFalse(new SrtmTile(new File(dir, "N27E120.hgt")).hasData(120.9, 27.1));
	}
}
