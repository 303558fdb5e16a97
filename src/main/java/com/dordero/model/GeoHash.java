package com.dordero.model;

/**
 * 标准 GeoHash 编码(base32)，短编码是长编码的前缀
 */
public class GeoHash {
	private static final char[] BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz".toCharArray();
	private final double lat;
	private final double lon;
	private int hashLength = 12;

	public GeoHash(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public GeoHash(LonLat ll) {
		this(ll.GetLat(), ll.GetLon());
	}

	public void sethashLength(int len) {
		hashLength = len;
	}

	public String getGeoHashBase32() {
		double[] lonR = { -180, 180 }, latR = { -90, 90 };
		StringBuilder sb = new StringBuilder();
		boolean even = true;
		int bit = 0, ch = 0;
		while (sb.length() < hashLength) {
			double[] r = even ? lonR : latR;
			double v = even ? lon : lat;
			double mid = (r[0] + r[1]) / 2;
			ch <<= 1;
			if (v >= mid) {
				ch |= 1;
				r[0] = mid;
			} else {
				r[1] = mid;
			}
			even = !even;
			if (++bit == 5) {
				sb.append(BASE32[ch]);
				bit = 0;
				ch = 0;
			}
		}
		return sb.toString();
	}
}
