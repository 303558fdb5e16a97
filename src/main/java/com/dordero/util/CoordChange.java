/*
 * Converts positions between WGS84 longitude/latitude and several local grids: a seven-parameter
 * datum shift, UTM, MGRS, transverse Mercator, Lambert conformal conic, stereographic, polyconic,
 * oblique Mercator and a two-letter British-style grid. change2LL and getLL go from user
 * coordinates to WGS84 degrees, and getHCL goes the other way. Each public call loads datum
 * parameters by index and projection settings from the parameter file handles, then branches on
 * coordType. Forward paths call LoalToDatum(true) and then project, while inverse paths unproject
 * and then call LoalToDatum(false). Angles are radians inside and degrees at the public boundary,
 * and the singleton's projection fields are rewritten on every call.
 */
package com.dordero.util;

import com.dordero.model.LonLat;
import com.zenletia.model.CoordParmFileHandle;
import com.zenletia.model.CoordSelfInfo;
import com.zenletia.model.HCLocationInfo;
import com.zenletia.model.LambertParmFileHandle;
import com.zenletia.model.LambertSetInfo;
import com.zenletia.model.PointAZInfo;
import com.zenletia.model.TransParaSeven;
import com.zenletia.model.TransParaSevenFileHandle;
import com.zenletia.model.TwoPointsFileHandle;
import com.zenletia.model.TwoPointsInfo;

public class CoordChange {
	private static final double	EPSQ = 0.00673949674227;
	
	/**
	 * Semi-major and semi-minor axes in metres of the WGS84 ellipsoid, used only by the
	 * fixed-ellipsoid ECEF conversions; local-datum code reads datum.smaxis instead.
	 */
	private static final double	ERADUS = 6.378137E06;
	private static final double	SMI = 6.3567523142E06;
	private static final double RADTODEG = 57.29577951308232;
	private static final double DEGTORAD = 0.017453292519943295;
	private static final double TWOPI = 6.283185307179586;
	private static final double HALFPI = 1.5707963267948966;
	/**
	 * Read by mgnLlh2Xyz and mgnXyz2Llh, which always work on the WGS84 ellipsoid; local-datum
	 * conversions derive e² from datum.flat.
	 */
	private static final double ESQ = 0.00669437999013; // eccentricity squared
	
	/**
	 * Radian offset that mgnGetMgrsCoord adds to the latitude before truncating it to an 8-degree
	 * band, so a value just under a band edge counts in the next band.
	 */
	private static final double HALF_MET_RAD = 7.85335e-08;
	/**
	 * LoalToDatum multiplies the datum rotations by this, treating them as arc-seconds.
	 */
	private static final double SEC2RAD = 4.848136811095368e-06;
	
	/**
	 * Origin latitude, scale factor, false easting and southern false northing shared by every UTM
	 * and MGRS path; each zone's central meridian comes from UTMcnmer.
	 */
	private static final double UTM_PHI_0 = 0.0;
	private static final double UTM_K_0 = 0.9996;
	private static final long UTM_FALSE_E = 500000L;
	private static final long UTM_FALSE_N = 10000000L;
	
	/**
	 * Transverse Mercator origin latitude, central meridian and scale for GetBritCoord and
	 * EntBritCoord.
	 */
	private static final double BRIT_PHI_0 = 0.8552113334772214; // 49.0*DEGTORAD
	private static final double BRIT_LAMB_0 = -0.03490658503988659; // -2.0*DEGTORAD
	private static final double BRIT_K_0 = 0.9996012717;
	private static final long BRIT_FALSE_E = 400000L;
	private static final long BRIT_FALSE_N = -100000L;
		
	/**
	 * Accepted range in metres of a forward British grid result; GetBritCoord returns false
	 * outside it.
	 */
	private static final double BRIT_E_MAX = 1E06;
	private static final double BRIT_E_MIN = 0.0;
	private static final double BRIT_N_MAX = 1.5E06;
	private static final double BRIT_N_MIN = 0.0;
	
	
	public static final String[] pUTMLatBand = {
		"C", "D", "E", "F", "G",
		"H", "J", "K", "L", "M",
		"N", "P", "Q", "R", "S",
		"T", "U", "V", "W", "X"
	};
	
	/**
	 * Bounds the index in mgnGetUTMLatBand and the band-letter search in mgnEntMgrsCoord.
	 */
	private static final int UTM_LAT_NUMBER = 20;
		
	/**
	 * Single shared instance; all callers read and write the same projection fields below.
	 */
	private static CoordChange instance = new CoordChange();

	public static CoordChange getInstance() {
		return instance;
	}

	/**
	 * Local datum filled from TransParaSeven: ellipsoid axis and flattening, plus the shift,
	 * rotations and scale that LoalToDatum applies. getLL and getHCL store delta and rot negated.
	 */
	private class mgnDatumInfo_t {
		public String name = "";
		public double smaxis = 0.0;
		public double flat = 0.0;
		public double[] delta = {0.0, 0.0, 0.0};
		public double[] rot = {0.0, 0.0, 0.0};
		/**
		 * Parts per million; LoalToDatum turns it into the factor 1 + scale * 1e-6.
		 */
		public double scale = 0.0;
		/**
		 * Bit mask tested by the MGRS row-letter offset. Nothing here changes the default 0x07, so
		 * grid-type bits 1, 2 and 4 all match.
		 */
		public int flags = 0x07;
	};

	/**
	 * Geodetic position in radians. Alt starts at zero and is rewritten by every ECEF-to-geodetic
	 * step.
	 */
	private class mgnDGeodeticPos3D_t {
		public double Lat = 0.0;
		public double Lon = 0.0;
		public double Alt = 0.0;
	};

	/**
	 * Planar pair that projection routines read in inverse mode and overwrite in forward mode.
	 */
	private class XYcoord {
		public double pXcoord = 0.0;
		public double pYcoord = 0.0;
	};
	/**
	 * Grid result plus zone number and letters; getHCL joins pUtmZone and UTMZoneStr into its zone
	 * text.
	 */
	private class UTMXY {
		public double pXcoord = 0.0;
		public double pYcoord = 0.0;
		public int pUtmZone = 0;
		public String UTMZoneStr = "";
	};
	/**
	 * Earth-centred cartesian coordinates in metres.
	 */
	private class mgnEcef_t {
		public double X = 0.0;
		public double Y = 0.0;
		public double Z = 0.0;
	};
	/**
	 * Coefficients and latitude for tnMDist. Callers set a_const, b_const and c_const from
	 * eccentricity powers, and d_const as 1 plus their sum, before each call.
	 */
	private class mgnDistArg_t {
		public double a_const = 0.0;
		public double b_const = 0.0;
		public double c_const = 0.0;
		public double d_const = 0.0;
		public double smaxis = 0.0;
		public double phi = 0.0;
	};

	/**
	 * Row (NorthIndex) and column (EastIndex) in BritLetter, as found by GetBritIndices.
	 */
	private class ENIndex {
		public int EastIndex = 0;
		public int NorthIndex = 0;
	}

	/**
	 * Hold the latest call's datum record and projection settings. getLL and getHCL reset the
	 * settings to these defaults, then some coordinate types replace them from parameter files.
	 */
	private TransParaSeven transParaSeven = new TransParaSeven();
	private double CenterLatitude = 0;
	private double CenterLongitude = 117.0;
	private int EWOffset = 500000;
	private int NSOffset =0;
	private double ProjectionScale = 1.0;
	private double unitfactor = 1;

	/**
	 * Parses "lat N|S\nlon E|W" or "lat N|S\nzoneBand lon E|W" text and converts it to WGS84 degrees.
	 */
	public LonLat change2LL(String text, int datumIndex, int coordType) {
		// Expects exactly two lines. The first holds a value and N/S; the second holds a value and
		// E/W, optionally preceded by a zone token. Any other shape returns null.
		if (text == null) {
			return null;
		}
		String zoneStr = "";
		double lat;
		double lon;
		int zone;
		try {
			String[] lines = text.split("\n");
			if (lines == null || lines.length != 2) {
				return null;
			}
			zone = 0;
			String[] latParts = lines[0].split(" ");
			if (latParts == null || latParts.length != 2) {
				return null;
			}
			double latValue = Double.parseDouble(latParts[0]);
			// Any hemisphere token other than S keeps the value positive, and the value itself is
			// not range-checked.
			lat = latParts[1].compareTo("S") == 0 ? -latValue : latValue;
			String[] lonParts = lines[1].split(" ");
			if (lonParts == null) {
				return null;
			}
			if (lonParts.length == 2) {
				lon = Double.parseDouble(lonParts[0]);
				if (lonParts[1].compareTo("W") == 0) {
					lon = -lon;
				}
			} else {
				if (lonParts.length != 3) {
					return null;
				}
				// The zone token splits into leading digits and trailing letters. With four or
				// five characters the last three are letters, so 50RQR gives zone 50 and RQR. With
				// two or three only the last is a letter, so 50R gives 50 and R. One character
				// leaves zone 0.
				int length = lonParts[0].length();
				if (length > 5) {
					return null;
				}
				if (length > 3) {
					int split = length - 3;
					zone = Integer.parseInt(lonParts[0].substring(0, split));
					zoneStr = lonParts[0].substring(split);
				} else if (length >= 2) {
					int split = length - 1;
					zone = Integer.parseInt(lonParts[0].substring(0, split));
					zoneStr = lonParts[0].substring(split);
				}
				double lonValue = Double.parseDouble(lonParts[1]);
				lon = lonParts[2].compareTo("W") == 0 ? -lonValue : lonValue;
			}
		} catch (Exception e) {
			return null;
		}
		// The first line's value is passed as the y/latitude argument and the second line's value
		// as the x/longitude argument.
		return getLL(lon, lat, zone, zoneStr, datumIndex, coordType);
	}

	/**
	 * Passes zone 0 and no letters, so coordinate types that read a zone or band get those values.
	 */
	public LonLat change2LL(LonLat lonLat, int datumIndex, int coordType) {
		if (lonLat == null) {
			return null;
		}
		return getLL(lonLat.GetLon(), lonLat.GetLat(), 0, "", datumIndex, coordType);
	}

	/**
	 * Converts user grid coordinates of the given type and datum to WGS84 longitude/latitude in degrees.
	 */
	public LonLat getLL(double pXcoord, double pYcoord, int zone, String zoneStr, int datumIndex, int coordType) {
		LonLat result = new LonLat();
		// Shift and rotations are stored negated. LoalToDatum adds delta when moving onto the
		// local datum and subtracts it on the way back.
		transParaSeven = TransParaSevenFileHandle.getInstance().getListTransParaSeven(datumIndex);
		mgnDatumInfo_t datum = new mgnDatumInfo_t();
		datum.smaxis = transParaSeven.aAxis;
		datum.flat = transParaSeven.flat;
		datum.delta[0] = -transParaSeven.DX;
		datum.delta[1] = -transParaSeven.DY;
		datum.delta[2] = -transParaSeven.DZ;
		datum.scale = transParaSeven.scale;
		datum.rot[0] = -transParaSeven.DXR;
		datum.rot[1] = -transParaSeven.DYR;
		datum.rot[2] = -transParaSeven.DZR;
		// The shared projection fields are reset here because an earlier getLL or getHCL call may
		// have left other values in them.
		CenterLatitude = 0.0;
		CenterLongitude = 117.0;
		EWOffset = 500000;
		NSOffset = 0;
		ProjectionScale = 1.0;
		unitfactor = 1.0;
		mgnDGeodeticPos3D_t llh = new mgnDGeodeticPos3D_t();
		// Radians are needed only by the datum-only and British branches; grid branches read the
		// raw numbers from xy or utm.
		llh.Lon = pXcoord * DEGTORAD;
		llh.Lat = pYcoord * DEGTORAD;
		XYcoord xy = new XYcoord();
		xy.pYcoord = pYcoord;
		xy.pXcoord = pXcoord;
		UTMXY utm = new UTMXY();
		utm.pYcoord = pYcoord;
		utm.pXcoord = pXcoord;
		utm.UTMZoneStr = zoneStr;
		// Types 0 to 2 are geographic input, so only the datum shift back to WGS84 is applied.
		if (coordType <= 2) {
			LoalToDatum(false, datum, llh);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 3) {
			// Band letters C through M compare at or below M and count as southern, which makes
			// mgnEntUtmCoord remove the 10,000,000 m false northing; R, for example, counts as
			// northern.
			UTM2Geo(pXcoord, pYcoord, datum, zone, llh, zoneStr.compareTo("M") <= 0 ? "S" : "N");
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 4) {
			CoordSelfInfo coordSelfInfo = CoordParmFileHandle.getInstance().coordSelfInfo;
			CenterLatitude = coordSelfInfo.ZLAT;
			CenterLongitude = coordSelfInfo.ZLON;
			EWOffset = coordSelfInfo.EW;
			NSOffset = coordSelfInfo.SN;
			ProjectionScale = coordSelfInfo.TY;
			UserXY2LLGeo2Tm(CenterLatitude * DEGTORAD, CenterLongitude * DEGTORAD,
					ProjectionScale, llh, xy, EWOffset, NSOffset, unitfactor, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 5) {
			// The accuracy setting gives how many times MGRS2Geo multiplies both numbers by ten
			// before decoding. Grid type 3 selects bit 4 for the row-letter offset.
			MGRS2Geo(xy, (int) Math.round(Math.log10(SysUtils.getInstance().mgrsaccuracy)), zoneStr, 3, datum, zone, llh);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 6) {
			// OneStandPar picks lambert0 and is passed on as the secant flag, which makes
			// mgnGeo2Lam use only the first parallel.
			boolean oneStandPar = LambertParmFileHandle.getInstance().OneStandPar;
			LambertSetInfo lambert;
			if (oneStandPar) {
				lambert = LambertParmFileHandle.getInstance().lambert0;
			} else {
				lambert = LambertParmFileHandle.getInstance().lambert1;
			}
			double parallel1 = lambert.parallel1;
			double parallel2 = lambert.parallel2;
			UserXY2LLGeo2Lam(oneStandPar, lambert.ZLAT * DEGTORAD, lambert.ZLON * DEGTORAD,
					parallel1 * DEGTORAD, parallel2 * DEGTORAD, lambert.TY, llh, xy,
					lambert.EW, lambert.SN, lambert.utmc, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 7) {
			LambertSetInfo stereograph;
			switch (LambertParmFileHandle.getInstance().stereograph) {
				case 1:
					stereograph = LambertParmFileHandle.getInstance().stereograph1;
					break;
				case 2:
					stereograph = LambertParmFileHandle.getInstance().stereograph2;
					break;
				case 3:
					stereograph = LambertParmFileHandle.getInstance().stereograph3;
					break;
				default:
					stereograph = LambertParmFileHandle.getInstance().stereograph0;
					break;
			}
			// Passes 10.0 as the standard parallel. That exceeds 1.569, so the polar branch of
			// mgnGeo2Ster always takes its true-scale-at-pole form.
			UserXY2LLGeo2Ster(stereograph.ZLAT * DEGTORAD, stereograph.ZLON * DEGTORAD, 10.0,
					stereograph.TY, llh, xy, stereograph.EW, stereograph.SN, stereograph.utmc, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 8) {
			LambertSetInfo polyconic = LambertParmFileHandle.getInstance().polyconic;
			UserXY2LLGeo2Poly(polyconic.ZLAT * DEGTORAD, polyconic.ZLON * DEGTORAD,
					polyconic.TY, llh, xy, polyconic.EW, polyconic.SN, polyconic.utmc, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 9) {
			// Mode 1 defines the oblique Mercator central line by two points, and other modes by a
			// centre point and azimuth. A null record leaves the fixed fallback values. In
			// two-point mode centerLon and azimuth are not used by mgnGeo2Obmer.
			double centerLat = 10.0;
			int mode = TwoPointsFileHandle.getInstance().mode;
			double centerLon;
			double azimuth;
			double lat_pt1;
			double lon_pt1;
			double lat_pt2;
			double lon_pt2;
			if (mode == 1) {
				TwoPointsInfo mTwoPI = TwoPointsFileHandle.getInstance().mTwoPI;
				if (mTwoPI != null) {
					centerLat = mTwoPI.ctnipt;
					lat_pt1 = mTwoPI.lat_pt1;
					lon_pt1 = mTwoPI.lon_pt1;
					lat_pt2 = mTwoPI.lat_pt2;
					lon_pt2 = mTwoPI.lon_pt2;
					EWOffset = mTwoPI.EW;
					NSOffset = mTwoPI.SN;
					ProjectionScale = mTwoPI.TY;
				} else {
					lat_pt1 = 1.0;
					lon_pt1 = 1.0;
					lat_pt2 = 1.0;
					lon_pt2 = 1.0;
				}
				centerLon = 117.0;
				azimuth = 200.0;
			} else {
				PointAZInfo mPAZ = TwoPointsFileHandle.getInstance().mPAZ;
				if (mPAZ != null) {
					centerLat = mPAZ.lat_o;
					centerLon = mPAZ.lon_c;
					azimuth = mPAZ.alpha_c;
					EWOffset = mPAZ.EW;
					NSOffset = mPAZ.SN;
					ProjectionScale = mPAZ.TY;
				} else {
					centerLon = 117.0;
					azimuth = 200.0;
				}
				lat_pt1 = 1.0;
				lon_pt1 = 1.0;
				lat_pt2 = 1.0;
				lon_pt2 = 1.0;
			}
			UserXY2LLGeo2Obmer(mode, centerLat * DEGTORAD, centerLon * DEGTORAD, azimuth * DEGTORAD,
					lat_pt1 * DEGTORAD, lon_pt1 * DEGTORAD, lat_pt2 * DEGTORAD, lon_pt2 * DEGTORAD,
					ProjectionScale, llh, xy, EWOffset, NSOffset, unitfactor, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType >= 10 && coordType <= 14) {
			// Types 10 to 14 map to zone records 0 to 4 and always use a unit factor of 1.
			CoordSelfInfo philippineszone = CoordParmFileHandle.getInstance().getPhilippineszone(coordType - 10);
			CenterLatitude = philippineszone.ZLAT;
			CenterLongitude = philippineszone.ZLON;
			EWOffset = philippineszone.EW;
			NSOffset = philippineszone.SN;
			ProjectionScale = philippineszone.TY;
			UserXY2LLGeo2Tm(CenterLatitude * DEGTORAD, CenterLongitude * DEGTORAD,
					ProjectionScale, llh, xy, EWOffset, NSOffset, 1.0, datum);
			result.SetLonLat(llh.Lon, llh.Lat);
		} else if (coordType == 15) {
			// EntBritCoord takes the grid letters from utm.UTMZoneStr and the metres inside the
			// square from utm's coordinates.
			EntBritCoord(llh, datum, utm);
			result.SetLonLat(llh.Lon, llh.Lat);
		}
		// Every branch leaves radians in result, and this single step turns both values into
		// degrees. A coordType above 15 reaches here with no branch taken.
		double lat = MGN_RAD2DEG(result.GetLat());
		result.SetLonLat(MGN_RAD2DEG(result.GetLon()), lat);
		return result;
	}

	/**
	 * Converts WGS84 longitude/latitude in degrees to the coordinates of the given datum and coordinate type.
	 */
	public HCLocationInfo getHCL(int datumIndex, LonLat lonLat, int coordType) {
		if (lonLat == null) {
			return null;
		}
		// Out-of-range indices fall back to 0. Index 0 returns the input longitude/latitude
		// unconverted, with the type as given.
		if (datumIndex < 0 || datumIndex >= SysUtils.COORD_0.length) {
			datumIndex = 0;
		}
		if (datumIndex == 0) {
			return new HCLocationInfo(SysUtils.COORD_0[datumIndex], lonLat, "", coordType);
		}
		CenterLatitude = 0.0;
		CenterLongitude = 117.0;
		EWOffset = 500000;
		NSOffset = 0;
		ProjectionScale = 1.0;
		unitfactor = 1.0;
		String zoneStr = "";
		// x and y start as the input degrees and are replaced by each branch. Grid types leave
		// easting and northing in the projection's units.
		double x = lonLat.GetLon();
		double y = lonLat.GetLat();
		transParaSeven = TransParaSevenFileHandle.getInstance().getListTransParaSeven(datumIndex);
		mgnDatumInfo_t datum = new mgnDatumInfo_t();
		datum.smaxis = transParaSeven.aAxis;
		datum.flat = transParaSeven.flat;
		datum.delta[0] = -transParaSeven.DX;
		datum.delta[1] = -transParaSeven.DY;
		datum.delta[2] = -transParaSeven.DZ;
		datum.rot[0] = -transParaSeven.DXR;
		datum.rot[1] = -transParaSeven.DYR;
		datum.rot[2] = -transParaSeven.DZR;
		datum.scale = transParaSeven.scale;
		mgnDGeodeticPos3D_t llh = new mgnDGeodeticPos3D_t();
		llh.Lat = y * DEGTORAD;
		llh.Lon = x * DEGTORAD;
		UTMXY utm = new UTMXY();
		XYcoord xy = new XYcoord();
		if (datumIndex != 0) {
			// Geographic output: the point is shifted onto the local datum, and x and y become its
			// longitude and latitude in degrees.
			if (coordType <= 2) {
				LoalToDatum(true, datum, llh);
				x = MGN_RAD2DEG(llh.Lon);
				y = MGN_RAD2DEG(llh.Lat);
			} else if (coordType == 3) {
				// zoneStr becomes the zone number followed by the band letter, such as 50R. If
				// mgnGetUTMCoord rejects the latitude, utm keeps its defaults, so x and y are 0
				// and zoneStr is "0".
				Geo2UTM(llh, datum, utm);
				x = utm.pXcoord;
				y = utm.pYcoord;
				zoneStr = utm.pUtmZone + utm.UTMZoneStr;
			} else if (coordType == 4) {
				CoordSelfInfo coordSelfInfo = CoordParmFileHandle.getInstance().coordSelfInfo;
				CenterLatitude = coordSelfInfo.ZLAT;
				CenterLongitude = coordSelfInfo.ZLON;
				EWOffset = coordSelfInfo.EW;
				NSOffset = coordSelfInfo.SN;
				ProjectionScale = coordSelfInfo.TY;
				UserLL2XYGeo2Tm(CenterLatitude * DEGTORAD, CenterLongitude * DEGTORAD,
						ProjectionScale, llh, xy, EWOffset, NSOffset, unitfactor, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType == 5) {
				// Accuracy and grid type come from SysUtils settings; the accuracy is kept in metres
				// (1 to 10000) and goes on as the number of digits dropped. x and y become the rounded
				// digits inside the 100 km square, and zoneStr the zone followed by band, column
				// and row letters.
				Geo2MGRS(llh, (int) Math.round(Math.log10(SysUtils.getInstance().mgrsaccuracy)), SysUtils.getInstance().mgrsgridtype, datum,
						utm);
				x = utm.pXcoord;
				y = utm.pYcoord;
				zoneStr = utm.pUtmZone + utm.UTMZoneStr;
			} else if (coordType == 6) {
				boolean oneStandPar = LambertParmFileHandle.getInstance().OneStandPar;
				LambertSetInfo lambert;
				if (oneStandPar) {
					lambert = LambertParmFileHandle.getInstance().lambert0;
				} else {
					lambert = LambertParmFileHandle.getInstance().lambert1;
				}
				double standlat1 = lambert.parallel1 * DEGTORAD;
				double standlat2 = lambert.parallel2 * DEGTORAD;
				// Standard parallels and origin go in as radians; the result is offset by EW/SN
				// and divided by utmc.
				UserLL2XYGeo2Lam(oneStandPar, lambert.ZLAT * DEGTORAD, DEGTORAD * lambert.ZLON, standlat1,
						standlat2, lambert.TY, llh, xy, lambert.EW, lambert.SN, lambert.utmc, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType == 7) {
				LambertSetInfo stereograph;
				switch (LambertParmFileHandle.getInstance().stereograph) {
					case 1:
						stereograph = LambertParmFileHandle.getInstance().stereograph1;
						break;
					case 2:
						stereograph = LambertParmFileHandle.getInstance().stereograph2;
						break;
					case 3:
						stereograph = LambertParmFileHandle.getInstance().stereograph3;
						break;
					default:
						stereograph = LambertParmFileHandle.getInstance().stereograph0;
						break;
				}
				// Same fixed 10.0 standard parallel as in getLL, so the polar form again uses true
				// scale at the pole.
				UserLL2XYGeo2Ster(stereograph.ZLAT * DEGTORAD,
						DEGTORAD * stereograph.ZLON, 10.0, stereograph.TY, llh, xy,
						stereograph.EW, stereograph.SN, stereograph.utmc, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType == 8) {
				LambertSetInfo polyconic = LambertParmFileHandle.getInstance().polyconic;
				UserLL2XYGeo2Poly(polyconic.ZLAT * DEGTORAD, DEGTORAD * polyconic.ZLON,
						polyconic.TY, llh, xy, polyconic.EW, polyconic.SN, polyconic.utmc, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType == 9) {
				double centerLat = 10.0;
				int mode = TwoPointsFileHandle.getInstance().mode;
				double centerLon;
				double azimuth;
				double lat_pt1;
				double lon_pt1;
				double lat_pt2;
				double lon_pt2;
				if (mode == 1) {
					TwoPointsInfo mTwoPI = TwoPointsFileHandle.getInstance().mTwoPI;
					if (mTwoPI != null) {
						centerLat = mTwoPI.ctnipt;
						lat_pt1 = mTwoPI.lat_pt1;
						lon_pt1 = mTwoPI.lon_pt1;
						lat_pt2 = mTwoPI.lat_pt2;
						lon_pt2 = mTwoPI.lon_pt2;
						EWOffset = mTwoPI.EW;
						NSOffset = mTwoPI.SN;
						ProjectionScale = mTwoPI.TY;
					} else {
						lon_pt2 = 1.0;
						lat_pt1 = 1.0;
						lat_pt2 = 1.0;
						lon_pt1 = 1.0;
					}
					centerLon = 117.0;
					azimuth = 200.0;
				} else {
					PointAZInfo mPAZ = TwoPointsFileHandle.getInstance().mPAZ;
					if (mPAZ != null) {
						centerLat = mPAZ.lat_o;
						centerLon = mPAZ.lon_c;
						azimuth = mPAZ.alpha_c;
						EWOffset = mPAZ.EW;
						NSOffset = mPAZ.SN;
						ProjectionScale = mPAZ.TY;
					} else {
						centerLon = 117.0;
						azimuth = 200.0;
					}
					lon_pt1 = 1.0;
					lon_pt2 = 1.0;
					lat_pt2 = 1.0;
					lat_pt1 = 1.0;
				}
				// Same parameter choice as the inverse branch in getLL, so a round trip uses
				// identical oblique Mercator constants.
				UserLL2XYGeo2Obmer(mode, centerLat * DEGTORAD, centerLon * DEGTORAD, azimuth * DEGTORAD,
						lat_pt1 * DEGTORAD, lon_pt1 * DEGTORAD, lat_pt2 * DEGTORAD, lon_pt2 * DEGTORAD,
						ProjectionScale, llh, xy, EWOffset, NSOffset, unitfactor, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType >= 10 && coordType <= 14) {
				CoordSelfInfo philippineszone = CoordParmFileHandle.getInstance().getPhilippineszone(coordType - 10);
				CenterLatitude = philippineszone.ZLAT;
				CenterLongitude = philippineszone.ZLON;
				EWOffset = philippineszone.EW;
				NSOffset = philippineszone.SN;
				ProjectionScale = philippineszone.TY;
				UserLL2XYGeo2Tm(CenterLatitude * DEGTORAD, CenterLongitude * DEGTORAD,
						ProjectionScale, llh, xy, EWOffset, NSOffset, 1.0, datum);
				x = xy.pXcoord;
				y = xy.pYcoord;
				zoneStr = "";
			} else if (coordType == 15) {
				// zoneStr takes the two letters from utm.UTMZoneStr, and x and y are the metres
				// inside the 100 km square.
				GetBritCoord(llh, datum, utm);
				x = utm.pXcoord;
				y = utm.pYcoord;
				zoneStr = utm.UTMZoneStr;
			}
		} else {
			if (coordType > 2) {
				coordType = 2;
			}
		}
		return new HCLocationInfo(SysUtils.COORD_0[datumIndex], new LonLat(x, y), zoneStr, coordType);
	}

	/**
	 * Passes through to mgnGeo2Ster: DirectCalc true projects llh into pp, and false unprojects pp
	 * into llh.
	 */
	void Geo2Ster(boolean DirectCalc, double CMlat, double CMlon,
							double standpar_lat, double KF,
							mgnDGeodeticPos3D_t llh,
							XYcoord pp,
							mgnDatumInfo_t datum) {
		mgnGeo2Ster(DirectCalc, CMlat, CMlon, standpar_lat, KF,
					llh, pp, datum);

	}
	/**
	 * Inverse: scales the user numbers by unitfactor, removes the false offsets, unprojects on the
	 * local datum, then shifts to WGS84. XY is changed in place, and the result is always true.
	 */
	boolean UserXY2LLGeo2Ster(double cenlat, double cenlon,
							double standpar_lat, double KF, 
							mgnDGeodeticPos3D_t llh, XYcoord XY, 
							double XYOffset, double NSOffset,
							double unitfactor, mgnDatumInfo_t datum) {
		XY.pXcoord = (XY.pXcoord * unitfactor) - XYOffset;
		XY.pYcoord = (XY.pYcoord * unitfactor) - NSOffset;
		Geo2Ster(false, cenlat, cenlon, standpar_lat, KF, llh, XY, datum);
		LoalToDatum(false, datum, llh);
		return true;
	}
	/**
	 * Forward: moves the WGS84 point onto the local datum, projects, adds offsets and divides by
	 * unitfactor. It returns false when an axis falls outside -9,999,999 to 99,999,999, but XY
	 * already holds the value by then.
	 */
	boolean UserLL2XYGeo2Ster(double centerlat, double cenlon,
			double standpar_lat, double KF, mgnDGeodeticPos3D_t llh,
			XYcoord XY, double XYOffset, double NSOffset,
			double unitfactor, mgnDatumInfo_t datum) {
		LoalToDatum(true, datum, llh);
		Geo2Ster(true, centerlat, cenlon, standpar_lat, KF, llh, XY, datum);
		XY.pXcoord = (XY.pXcoord + XYOffset) / unitfactor;
		XY.pYcoord = (XY.pYcoord + NSOffset) / unitfactor;

		if (XY.pXcoord < -9999999.0) {
			return false;
		} else if (XY.pXcoord > 99999999.0) {
			return false;
		}
		if (XY.pYcoord < -9999999.0) {
			return false;
		} else if (XY.pYcoord > 99999999.0) {
			return false;
		}

		return true;
	}
	/**
	 * Ellipsoidal stereographic projection. For a centre within 1.569 rad of the equator it uses
	 * the oblique form on conformal latitudes from mgnChiFunc; beyond that it uses the polar form
	 * built on tnTfunc. E combines (1+e)^(1+e) and (1-e)^(1-e) and sets the scale at the pole.
	 */
	void mgnGeo2Ster(boolean DirectCalc, double CMlat, double CMlon,
								double standpar_lat, double KF,
								mgnDGeodeticPos3D_t llh,
								XYcoord xy,
								mgnDatumInfo_t datum) {
		double current_lat = llh.Lat;
		double current_lon = llh.Lon;
		double e2 = 1.0 - (1.0 - datum.flat) * (1.0 - datum.flat);
		double e = Math.sqrt(e2);
		double c = 1.0 + e;
		double cpow = Math.pow(c, c);
		double E2 = 1.0 - e;
		double E = Math.sqrt(cpow * Math.pow(E2, E2));
		// k is the scaled semi-major axis. altPole flips signs so the north-polar case can reuse
		// the south-polar expressions.
		double k = datum.smaxis * KF;
		double altPole = -1.0;

		if (DirectCalc) { /* Geo to Local */
			if (Math.abs(CMlat) < 1.569) {
				double t = mgnChiFunc(current_lat, e);
				double p = mgnChiFunc(CMlat, e);
				double sin_t = Math.sin(t);
				double cos_t = Math.cos(t);
				double sin_p = Math.sin(p);
				double cos_p = Math.cos(p);
				double mlon = LambDiff(current_lon, CMlon);
				double tcos_mlon = Math.cos(mlon);
				c = 2.0 * k;
				// k1 is the local radius term. At the centre itself mlon is 0 and the divisor
				// becomes 2·cos_p, so k1 reduces to k·m/cos_p with m from tnMfunc.
				double k1 = tnMfunc(CMlat, e2) * c / ((1.0 + sin_p * sin_t + cos_p * cos_t * tcos_mlon) * cos_p);
				xy.pXcoord = Math.sin(mlon) * (k1 * cos_t);
				// For a centre on the equator, the oblique y formula gives way to the simpler
				// equatorial one.
				if (Math.abs(CMlat) > 1E-6)
					xy.pYcoord = k1 * (cos_p * sin_t - sin_p * cos_t * tcos_mlon);
				else
					xy.pYcoord = c / (1.0 + cos_t * tcos_mlon) * sin_t;

			} else {
				// polar aspect: the projection is computed about the nearer pole
				if (CMlat > 0.0) {
					// A north-polar centre turns the meridian by pi and sets altPole to 1, so the
					// same formulas serve both poles.
					CMlon = InitPIBounds(CMlon + Math.PI);
					altPole = 1.0;
				}

				double mlon = LambDiff(current_lon, CMlon) * altPole;
				double k1;

				// A standard parallel beyond 1.569 rad means true scale at the pole. Otherwise
				// scale is made true on that parallel through the ratio of tnMfunc and tnTfunc
				// there.
				if (Math.abs(standpar_lat) > 1.569)
					k1 = 2.0 * k * tnTfunc(altPole * current_lat, e) / E;

				else {
					double sl = altPole * standpar_lat;
					k1 = datum.smaxis * tnMfunc(sl, e2) * tnTfunc(altPole * current_lat, e) / tnTfunc(sl, e);
				}

				xy.pXcoord = Math.sin(mlon) * k1 * altPole;
				xy.pYcoord = altPole * (-k1 * Math.cos(mlon));
			}
		} else {
			double x = xy.pXcoord;
			double y = xy.pYcoord;

			// rho is the distance from the projection centre. At the centre itself rho is 0, and
			// y·sin_f/rho becomes 0/0, giving NaN.
			double rho = Math.sqrt((x * x) + (y * y));

			if (Math.abs(CMlat) < 1.569) {
				double t = mgnChiFunc(CMlat, e);
				double sin_t = Math.sin(t);
				double cos_t = Math.cos(t);
				
				c = rho * cos_t;
				// f is the angular distance recovered from rho; Chi2Phi then turns the resulting
				// conformal latitude back into geodetic latitude.
				double f = Math.atan(c / (k * 2.0 * tnMfunc(CMlat, e2))) * 2.0;
				double sin_f = Math.sin(f);
				double cos_f = Math.cos(f);
				
				current_lat = Chi2Phi(Math.asin(cos_f * sin_t + y * sin_f * cos_t / rho), datum);
				current_lon = CMlon + Math.atan(x * sin_f / (c * cos_f - y * sin_t * sin_f));
			} else {
				if (CMlat > 0.0) {
					CMlon = InitPIBounds(CMlon + Math.PI);
					altPole = 1.0;
				} else {
					altPole = -1.0;
				}

				if (Math.abs(standpar_lat) > 1.569) {
					c = rho * E / (k * 2.0);
				} else {
					double sl = altPole * standpar_lat;
					c = tnTfunc(sl, e) * rho / (datum.smaxis * tnMfunc(sl, e2));
				}
				// c recovers the point's tnTfunc value, and HALFPI - 2·atan(c) inverts it to a
				// conformal latitude; altPole restores the hemisphere.
				current_lat = Chi2Phi(HALFPI - 2.0 * Math.atan(c), datum) * altPole;
				
				// Longitude is rebuilt with atan2 and wrapped once into -pi..pi.
				current_lon = altPole * (CMlon * altPole + Math.atan2(x * altPole, -altPole * y));
				if (current_lon < -Math.PI)
					current_lon = current_lon + TWOPI;
				else if (current_lon > Math.PI)
					current_lon = current_lon - TWOPI;
			}
		}
		llh.Lat = current_lat;
		llh.Lon = current_lon;
	}
	
	/**
	 * Same unit, offset and datum order as the stereographic wrappers, applied to the polyconic
	 * projection.
	 */
	boolean UserXY2LLGeo2Poly(double cenlat, double cenlon,
							double KF, mgnDGeodeticPos3D_t llh, XYcoord XY,
							double XYOffset, double NSOffset,
							double unitfactor, mgnDatumInfo_t datum) {
		XY.pXcoord = (XY.pXcoord * unitfactor) - XYOffset;
		XY.pYcoord = (XY.pYcoord * unitfactor) - NSOffset;
		Geo2Poly(false, cenlat, cenlon, KF, llh, XY, datum);
		LoalToDatum(false, datum, llh);	
		return true;
	}
	boolean UserLL2XYGeo2Poly(double cenlat, double cenlon,
							double KF, mgnDGeodeticPos3D_t llh, XYcoord XY,
							double XYOffset, double NSOffset,
							double unitfactor, mgnDatumInfo_t datum) {
		LoalToDatum(true, datum, llh);
		Geo2Poly(true, cenlat, cenlon, KF, llh, XY, datum);
		XY.pXcoord = (XY.pXcoord + XYOffset) / unitfactor;
		XY.pYcoord = (XY.pYcoord + NSOffset) / unitfactor;

		if (XY.pXcoord < -9999999.0) {
			return false;
		} else if (XY.pXcoord > 99999999.0) {
			return false;
		}
		if (XY.pYcoord < -9999999.0) {
			return false;
		} else if (XY.pYcoord > 99999999.0) {
			return false;
		}

		return true;
	}
	void Geo2Poly(boolean DirectCalc, double lat0, double lon0, double KF,
						  mgnDGeodeticPos3D_t llh, XYcoord pp, mgnDatumInfo_t datum) {
		mgnGeo2Poly( DirectCalc, lat0,  lon0,  KF,
						  llh, pp, datum);
	}
	/**
	 * Ellipsoidal polyconic projection. Y is the meridian arc from the equator to the origin
	 * latitude, so forward northing is measured from that origin. The inverse recovers latitude by
	 * Newton iteration.
	 */
	void mgnGeo2Poly(boolean DirectCalc, double lat0, double lon0, double KF,
			mgnDGeodeticPos3D_t llh, XYcoord XY, mgnDatumInfo_t datum) {
		double phi;
		double lam;
		double Y;
		double es2, es4, es6;
		double b, d;
		double B, C;
		double f, SINphi, VAL2;
		double phi0;
		int iter = 0;
		mgnDistArg_t arg = new mgnDistArg_t();

		phi = (llh.Lat);
		lam = llh.Lon;
		es2 = (1.0 - ((1.0 - datum.flat) * (1.0 - datum.flat)));
		es4 = (es2 * es2);
		es6 = (es4 * es2);

		// Meridian-arc coefficients from e², e⁴ and e⁶; d_const = 1 + a + b + c multiplies phi in
		// tnMDist.
		arg.a_const = (-(es2) * .25);
		arg.b_const = (-(es4) * .046875);
		arg.c_const = (-(es6) * .01953125);
		arg.d_const = (arg.a_const + 1.0 + arg.b_const + arg.c_const);

		arg.smaxis = datum.smaxis;
		f = (datum.smaxis * KF);
		arg.phi = lat0;
		Y = (tnMDist(arg));

		if (DirectCalc) {
			lam = (LambDiff(lam, lon0));

			// On the equator the parallel is straight: x = a·KF·dlon, and y is the origin arc
			// negated and scaled by KF.
			if (Math.abs(phi) < .000001) {
				XY.pXcoord = (f * lam);
				XY.pYcoord = (-Y * KF);
			} else {
				SINphi = (Math.sin(phi));
				// d is the radius of the parallel's arc, KF·N·cot(phi). lam is rescaled by
				// sin(phi) to the angle along that arc.
				d = (f * Math.cos(phi) / (Math.sqrt(1.0 - es2 * SINphi * SINphi) * SINphi));

				lam = (lam * SINphi);

				XY.pXcoord = (Math.sin(lam) * d);
				arg.phi = (phi);
				XY.pYcoord = (tnMDist(arg) - (Y) + (d * (1.0 - Math.cos(lam))));
			}
		} else /* inverse */
		{
			b = (1.0 / (f));

			// A northing at or below the equator's image (y + Y under 1e-7) takes the equatorial
			// shortcut instead of iterating.
			if (!((XY.pYcoord + (Y)) < 1.E-7)) {
				B = ((Y + XY.pYcoord) * b);
				C = (XY.pXcoord * XY.pXcoord * (b * b) + B * B);
				// Iteration starts at B, the scaled northing from the equator. It stops when the
				// step drops to 2.424e-8 rad or after 50 rounds, keeping the last estimate either
				// way.
				phi = B;

				// Newton iteration for the latitude
				do {
					iter = (iter + 1);
					SINphi = (Math.sin(phi));
					VAL2 = (Math.sqrt(1.0 - es2 * SINphi * SINphi) * Math.tan(phi));
					arg.phi = (phi);
					double Mphi = (tnMDist(arg));
					double theta = 2.0 * phi;
					double cos2phi = Math.cos(theta);
					double sin2phi = Math.sin(theta);
					phi0 = (phi);

					arg.a_const = (es2 * .25);
					arg.b_const = (.09375 * es4);
					arg.c_const = (.0390625 * es6);

					double tsum = -(arg.a_const + arg.b_const * 3.0 + arg.c_const * 5.0 - 1.0) + cos2phi * (-3.0
							* arg.a_const - arg.b_const * 2.0 + 3.0 * arg.c_const
							+ (5.0 * arg.b_const + 9.0 * arg.c_const + 7.0 * arg.c_const * cos2phi) * cos2phi);

					double An = Mphi * b;
					double Cn = An * An + C;
					phi = phi0 - ((VAL2 * An + 1.0) * B - An - 0.5 * Cn * VAL2) / (es2 * sin2phi * (Cn - 2.0 * B * An)
							/ (4.0 * VAL2) + (B - An) * (VAL2 * tsum - 2.0 / sin2phi) - tsum);
				} while ((Math.abs(phi - phi0) > 2.424e-08) && (iter < 50));

				// Longitude inverts x = d·sin(dlon·sinphi), using VAL2 and SINphi from the final
				// iteration.
				lam = (Math.asin((XY.pXcoord * VAL2 * b)) / SINphi + lon0);
			} else {
				phi = (0.0);
				lam = (XY.pXcoord * b + lon0);
			}
		}
		llh.Lat = (phi);
		llh.Lon = (lam);
	}
	/**
	 * Returns cos(phi)/sqrt(1 - e²·sin²phi), the parallel radius over the semi-major axis: 1 at
	 * the equator and 0 at a pole.
	 */
	double tnMfunc(double phi, double es2) {
		double temp = Math.sin(phi);

		return (Math.cos(phi) / Math.sqrt(1.0 - es2 * (temp * temp)));
	}
	/**
	 * Converts a conformal latitude back to geodetic by a sine series in 2·chi on the datum's
	 * eccentricity. chi = 0 returns 0, and chi = ±pi/2 comes back unchanged up to rounding.
	 */
	double Chi2Phi(double chi, mgnDatumInfo_t datum) {
		double e, e2, e4;
		double g1, g2, g3;
		double twochi, cos2chi;

		e = (1 - datum.flat);
		e2 = (1.0 - ((e) * (e)));
		e4 = ((e2) * (e2));
		twochi = 2.0 * chi;
		cos2chi = Math.cos(twochi);

		g1 = e4 * 0.2083333333333;
		g2 = e4 * e2 * 0.025;
		g3 = e4 * e4 * 0.03621031746;

		return chi + Math.sin(twochi) * (0.5 * e2 + g1 + g2 - g3 + cos2chi * (g1 * 1.4 + 9.666666666666668 * g2
				+ 0.9575342466 * g3 + (g2 * 9.333333333333332 + 7.989041096 * g3 + g3 * cos2chi * 5.861643836) * cos2chi));
	}

	/**
	 * Forward Lambert conic: datum shift, projection, then offsets and unit factor, with the same
	 * range check as the other forward wrappers.
	 */
	private boolean UserLL2XYGeo2Lam(boolean secant, double centerlat,
									 double cenlon, double standlat1,
									 double standlat2, double KF,
									 mgnDGeodeticPos3D_t llh,
									 XYcoord XY, double XYOffset,
									 double NSOffset, double unitfactor,
									 mgnDatumInfo_t datum) {
		LoalToDatum(true, datum, llh);

		Geo2Lam(true, secant, centerlat, cenlon, standlat1, standlat2, KF,
				llh, XY, datum);

		(XY.pXcoord) = ((XY.pXcoord + (XYOffset)) / (unitfactor));
		(XY.pYcoord) = ((XY.pYcoord + (NSOffset)) / (unitfactor));

		if ((XY.pXcoord) < - (9999999.0)) {
			return false;
		} else if ((XY.pXcoord) > 99999999.0) {
			return false;
		}
		if ((XY.pYcoord) < - (9999999.0)) {
			return false;
		} else if ((XY.pYcoord) > 99999999.0) {
			return false;
		}

		return true;
	}
	/**
	 * Inverse Lambert conic: unit factor and offsets are removed first, then the projection is
	 * inverted and the result shifted to WGS84; it always returns true.
	 */
	boolean UserXY2LLGeo2Lam(boolean secant, double centerlat,
									 double cenlon, double standlat1,
									 double standlat2, double KF,
									 mgnDGeodeticPos3D_t llh,
									 XYcoord XY, double XYOffset,
									 double NSOffset, double unitfactor,
									 mgnDatumInfo_t datum) {
		XY.pXcoord = (XY.pXcoord * unitfactor) - XYOffset;
		XY.pYcoord = (XY.pYcoord * unitfactor) - NSOffset;
		Geo2Lam(false, secant, centerlat, cenlon, standlat1, standlat2, KF,
				llh, XY, datum);
		LoalToDatum(false, datum, llh);
		return true;
	}
	/**
	 * Passes through to mgnGeo2Lam. fp1 is the origin latitude, lam0 the central meridian, and
	 * p1/p2 the standard parallels.
	 */
	private void Geo2Lam(boolean DirectCalc, boolean secant, double fp1,
						 double lam0, double p1, double p2, double KF,
						 mgnDGeodeticPos3D_t llh, XYcoord XY,
						 mgnDatumInfo_t datum) {
		mgnGeo2Lam(DirectCalc, secant, fp1, lam0, p1, p2, KF,
					llh, XY, datum);
	}
	/**
	 * Computes sqrt((1-sinφ)/(1+sinφ)·((1+e·sinφ)/(1-e·sinφ))^e). It is 1 at the equator, goes to
	 * 0 toward the north pole and grows without bound toward the south pole.
	 */
	double tnTfunc(double phi, double e) {
		double sp;
		double temp;

		sp = Math.sin(phi);
		temp = Math.sqrt(((1.0 - sp) / (1.0 + sp)) * Math.pow(((1.0 + e * sp) / (1.0 - e * sp)), e));

		return temp;
	}
	/**
	 * Returns j - k wrapped once by InitPIBounds; for example, j = 3 and k = -3 give 6 - 2pi ≈
	 * -0.283.
	 */
	double LambDiff(double j, double k) {
		j = (j - (k));
		return InitPIBounds(j);
	}
	/**
	 * Lambert conformal conic. n is the cone constant: sin(p1) when secant is true, otherwise the
	 * log ratio of m and t at the two parallels. F scales rho = F·t^n, and rho0 is the radius at
	 * origin latitude fp1.
	 */
	private void mgnGeo2Lam(boolean DirectCalc, boolean secant, double fp1,
							double lam0, double p1, double p2, double KF,
							mgnDGeodeticPos3D_t llh, XYcoord XY,
							mgnDatumInfo_t datum) {

		double Ad;
		double lam;
		double lat;
		double ep2;
		double n;

		double ec, mp1, tfp1, tp1;
		double F;
		double rho;
		double rho0;

		double b = 1.0 - datum.flat;
		ep2 = 1.0 - b * b;
		ec = Math.sqrt(ep2);

		Ad = (datum.smaxis * KF);
		tfp1 = tnTfunc(fp1, ec);
		tp1 = tnTfunc(p1, ec);
		
		mp1 = (tnMfunc(p1, ep2));
		if (secant) {
			n = Math.sin(p1);

		} else {
			double tp2 = tnTfunc(p2, ec);
			double mp2 = tnMfunc(p2, ep2);
			n = (Math.log(mp1) - Math.log(mp2)) / (Math.log(tp1) - Math.log(tp2));
		}

		F = (Ad * (mp1 / (Math.pow(tp1, n) * n)));
		rho0 = (Math.pow(tfp1, n) * F);
		lat = llh.Lat;
		lam = llh.Lon;

		if (DirectCalc) /* Geo to Local */
		{
			double theta = LambDiff(lam, lam0) * n;
			rho = F * Math.pow(tnTfunc(lat, ec), n);
			XY.pXcoord = Math.sin(theta) * rho;
			XY.pYcoord = rho0 - rho * Math.cos(theta);
		} else /* Local to Geo */
		{
			double sign;
			// The sign of n is folded into the atan argument so a negative cone constant still
			// yields the right angle.
			if (n < 0.0) {
				sign = -1.0;
			} else {
				sign = 1.0;
			}
			double theta = Math.atan(XY.pXcoord * sign / (sign * rho0 - sign * XY.pYcoord));
			double dy = rho0 - XY.pYcoord;
			rho = Math.sqrt(XY.pXcoord * XY.pXcoord + dy * dy);
			// rho takes the sign of the cone constant
			double signedRho = (rho < 0.0 && n >= 0.0 || rho >= 0.0 && n < 0.0) ? -rho : rho;
			// Latitude comes through Chi2Phi from the conformal angle; longitude is not wrapped
			// here.
			llh.Lat = Chi2Phi(HALFPI - 2.0 * Math.atan(Math.pow(signedRho / F, 1.0 / n)), datum);
			llh.Lon = theta / n + lam0;
		}
	}
	/**
	 * Inverse oblique Mercator wrapper: the unit factor and offsets are removed before
	 * unprojecting, then the result is shifted to WGS84.
	 */
	boolean UserXY2LLGeo2Obmer(int straightline, double straightcenterlat,
			double straightcenlon, double straightlineangle, double centerlat1, double centerlon1,
			double centerlat2, double centerlon2, double KF, mgnDGeodeticPos3D_t llh,
			XYcoord XY, double XYOffset, double NSOffset,
			double unitfactor, mgnDatumInfo_t datum) {
		XY.pXcoord = XY.pXcoord * unitfactor - XYOffset;
		XY.pYcoord = XY.pYcoord * unitfactor - NSOffset;
		Geo2Obmer(false, straightline, straightcenterlat, straightcenlon, straightlineangle,
					centerlat1, centerlon1, centerlat2, centerlon2,
					KF, llh, XY, datum);
		LoalToDatum(false, datum, llh);
		return true;
	}
	/**
	 * Forward oblique Mercator wrapper with the same range check as the other forward wrappers.
	 */
	boolean UserLL2XYGeo2Obmer(int straightline, double straightcenterlat,
			double straightcenlon, double straightlineangle, double centerlat1, double centerlon1,
			double centerlat2, double centerlon2, double KF, mgnDGeodeticPos3D_t llh,
			XYcoord XY, double XYOffset, double NSOffset,
			double unitfactor, mgnDatumInfo_t datum) {
		LoalToDatum(true, datum, llh);
		Geo2Obmer(true, straightline, straightcenterlat, straightcenlon, straightlineangle,
					centerlat1, centerlon1, centerlat2, centerlon2,
					KF, llh, XY, datum);

		XY.pXcoord = (XY.pXcoord + XYOffset) / unitfactor;
		XY.pYcoord = (XY.pYcoord + NSOffset) / unitfactor;

		if (XY.pXcoord < -9999999.0) {
			return false;
		} else if (XY.pXcoord > 99999999.0) {
			return false;
		}
		if (XY.pYcoord < -9999999.0) {
			return false;
		} else if (XY.pYcoord > 99999999.0) {
			return false;
		}

		return true;
	}
	void Geo2Obmer(boolean main, int straightline, double straightcenterlat,
			double straightcenlon, double straightlineangle, double centerlat1, double centerlon1,
			double centerlat2, double centerlon2, double KF, mgnDGeodeticPos3D_t llh,
			XYcoord XY, mgnDatumInfo_t datum) {
		mgnGeo2Obmer(main, straightline, straightcenterlat, straightcenlon,
						straightlineangle, centerlat1, centerlon1, centerlat2,
						centerlon2, KF, llh, XY, datum);

	}
	/**
	 * Oblique Mercator; straightline > 0 defines the central line by two points, otherwise by a center point and azimuth.
	 */
	void mgnGeo2Obmer(boolean main, int straightline, double straightcenterlat,
			double straightcenlon, double straightlineangle, double centerlat1, double centerlon1,
			double centerlat2, double centerlon2, double KF, mgnDGeodeticPos3D_t llh,
			XYcoord XY, mgnDatumInfo_t datum) {

		double current_lat = llh.Lat;
		double current_lon = llh.Lon;

		// B and A depend only on the centre latitude. v is clamped to at least 1 so sqrt(v*v - 1)
		// below stays real.
		double es2 = 1.0 - (1.0 - datum.flat) * (1.0 - datum.flat);
		double ec = Math.sqrt(es2);
		double d1 = 1.0 - es2;
		double ak = datum.smaxis * KF;
		double cosLat0 = Math.cos(straightcenterlat);
		double cos2Lat0 = cosLat0 * cosLat0;
		double B = Math.sqrt(1.0 + es2 * cos2Lat0 * cos2Lat0 / d1);
		double sinLat0 = Math.sin(straightcenterlat);
		double n27 = 1.0 - es2 * sinLat0 * sinLat0;
		double sqB = Math.sqrt(d1) * B;
		double A = ak * sqB / n27;
		double v = sqB / (cosLat0 * Math.sqrt(n27));
		if (v * v < 1.0) {
			v = 1.0;
		}
		double t0 = tnTfunc(straightcenterlat, ec);
		double sym;
		// sym picks the root by the hemisphere of the centre latitude.
		if (straightcenterlat >= 0.0) {
			sym = 1.0;
		} else {
			sym = -1.0;
		}
		double gamma;
		double lon0;
		double assymp;
		double assymp_sin;
		// Two-point mode derives lon0 and the line's azimuth from the points, overwriting
		// straightlineangle. If their longitudes differ by more than pi, centerlon2 is moved by
		// 2pi so the midpoint falls between them.
		if (straightline > 0) {
			gamma = (v + sym * Math.sqrt(v * v - 1.0)) * Math.pow(t0, B);
			double tp1 = tnTfunc(centerlat1, ec);
			double tp2 = tnTfunc(centerlat2, ec);
			double H = Math.pow(tp1, B);
			double L = Math.pow(tp2, B);
			double F = gamma / H;
			double G = (F - 1.0 / F) * 0.5;
			double HL = H * L;
			double gamma2 = gamma * gamma;
			double J = (gamma2 - HL) / (gamma2 + HL);
			double P = (L - H) / (L + H);
			double dlon = centerlon1 - centerlon2;
			if (dlon > Math.PI) {
				centerlon2 += TWOPI;
			} else if (dlon < -Math.PI) {
				centerlon2 -= TWOPI;
			}
			lon0 = LambDiff((centerlon1 + centerlon2) * 0.5, Math.atan(J * Math.tan(LambDiff(centerlon1, centerlon2) * B * 0.5) / P) / B);
			assymp = Math.atan(Math.sin(LambDiff(centerlon1, lon0) * B) / G);
			assymp_sin = Math.sin(assymp);
			straightlineangle = Math.asin(v * assymp_sin);
		} else {
			// Azimuth mode: assymp is the line's angle on the intermediate surface, from
			// sin(alpha)/v, and lon0 is backed off from the centre longitude.
			double F = v + sym * Math.sqrt(v * v - 1.0);
			gamma = Math.pow(t0, B) * F;
			assymp = Math.asin(Math.sin(straightlineangle) / v);
			assymp_sin = Math.sin(assymp);
			lon0 = LambDiff(straightcenlon, Math.asin(Math.tan(assymp) * ((F - 1.0 / F) * 0.5)) / B);
		}
		double assymp_cos = Math.cos(assymp);
		double cosAlpha = Math.cos(straightlineangle);
		double sinAlpha = Math.sin(straightlineangle);

		if (main) {
			double vv;
			double uu;
			// Within 1e-7 rad of a pole (HALFPI - 1e-7), the general formulas are replaced by
			// their limits.
			if (Math.abs(current_lat) > 1.5707962267948965) {
				vv = A / B * Math.log(Math.tan(0.7853981633974483 + (current_lat > 0.0 ? -1.0 : 1.0) * 0.5 * assymp));
				uu = A * current_lat / B;
			} else {
				double Q = gamma / Math.pow(tnTfunc(current_lat, ec), B);
				double invQ = 1.0 / Q;
				double S = (Q - invQ) / 2.0;
				double mlon = LambDiff(current_lon, lon0);
				double Bmlon = B * mlon;
				double sinlam = Math.sin(Bmlon);
				double U = (-sinlam * assymp_cos + S * assymp_sin) / ((Q + invQ) / 2.0);
				// A U of ±1 would make the log infinite, so vv is set to the 99999999 value
				// instead.
				if (Math.abs(1.0 - Math.abs(U)) < 1E-7) {
					vv = 99999999.0;
				} else {
					vv = Math.log((1.0 - U) / (1.0 + U)) * A / (2.0 * B);
				}
				double coslam = Math.cos(Bmlon);
				// When cos(B·mlon) vanishes, the atan argument would blow up, so uu is taken
				// linearly from mlon.
				if (Math.abs(coslam) < 1E-7) {
					uu = A * B * mlon;
				} else {
					uu = A * Math.atan((S * assymp_cos + sinlam * assymp_sin) / coslam) / B;
				}
			}
			// Rotates the skew (u, v) frame by the azimuth into easting and northing.
			XY.pXcoord = vv * cosAlpha + uu * sinAlpha;
			XY.pYcoord = uu * cosAlpha - vv * sinAlpha;
		} else {
			// Inverse: undoes the rotation, then inverts the same relations. Up of ±1 maps
			// straight to a pole at lon0.
			double vv = XY.pXcoord * cosAlpha - XY.pYcoord * sinAlpha;
			double uu = XY.pYcoord * cosAlpha + XY.pXcoord * sinAlpha;
			double Qp = Math.exp(-B * vv / A);
			double invQp = 1.0 / Qp;
			double Sp = (Qp - invQp) * 0.5;
			double Bu = uu * B / A;
			double sinBu = Math.sin(Bu);
			double Up = (sinBu * assymp_cos + Sp * assymp_sin) / (0.5 * (Qp + invQp));
			if (Math.abs(1.0 - Math.abs(Up)) < 1E-7) {
				current_lat = (Up > 0.0 ? 1.0 : -1.0) * HALFPI;
				current_lon = lon0;
			} else {
				current_lat = Chi2Phi(HALFPI
						- 2.0 * Math.atan(Math.pow(gamma / Math.sqrt((1.0 + Up) / (1.0 - Up)), 1.0 / B)), datum);
				current_lon = LambDiff(lon0, Math.atan2(Sp * assymp_cos - sinBu * assymp_sin, Math.cos(Bu)) / B);
			}
		}

		llh.Lat = current_lat;
		llh.Lon = current_lon;

	}
	/**
	 * Forward transverse Mercator: datum shift, projection, offsets and unit factor, then the
	 * common range check.
	 */
	private boolean UserLL2XYGeo2Tm(double centerlat,
			double cenlon, double KFact, mgnDGeodeticPos3D_t llh,
			XYcoord XY, double XYOffset, double NSOffset,
			double unitfactor, mgnDatumInfo_t datum) {
		LoalToDatum(true, datum, llh);
		Geo2Tm(true, centerlat, cenlon, KFact, llh, XY, datum);
		(XY.pXcoord) = ((XY.pXcoord + (XYOffset)) / (unitfactor));
		(XY.pYcoord) = ((XY.pYcoord + (NSOffset)) / (unitfactor));

		if ((XY.pXcoord) < - (9999999.0)) {
			return false;
		} else if ((XY.pXcoord) > 99999999.0) {
			return false;
		}
		if ((XY.pYcoord) < - (9999999.0)) {
			return false;
		} else if ((XY.pYcoord) > 99999999.0) {
			return false;
		}

		return true;
	}
	boolean UserXY2LLGeo2Tm(double centerlat,
			double cenlon, double KFact, mgnDGeodeticPos3D_t llh,
			XYcoord XY, double XYOffset, double NSOffset,
			double unitfactor, mgnDatumInfo_t datum) {
		XY.pXcoord = XY.pXcoord * unitfactor - XYOffset;
		XY.pYcoord = XY.pYcoord * unitfactor - NSOffset;
		Geo2Tm(false, centerlat, cenlon, KFact, llh, XY, datum);
		LoalToDatum(false, datum, llh);
		return true;
	}
	private void Geo2Tm(boolean DirectCalc, double phi0, double lambda0, double KF,
						mgnDGeodeticPos3D_t llh, XYcoord XY, mgnDatumInfo_t datum) {
		mgnGeo2Tm(DirectCalc, phi0, lambda0, KF, llh, XY, datum);

	}
	/**
	 * Transverse Mercator by the power series in A = dlon·cosphi up to sixth order. m0 is the
	 * meridian arc to the origin latitude, so northing is measured from there. The factors
	 * 0.166666667, 0.0416666667, 0.00833333333 and 0.00138888889 are 1/6, 1/24, 1/120 and 1/720.
	 */
	private void mgnGeo2Tm(boolean DirectCalc, double phi0, double lambda0, double KF,
			mgnDGeodeticPos3D_t llh, XYcoord XY, mgnDatumInfo_t datum) {
		mgnDistArg_t arg = new mgnDistArg_t();

		double es2 = 1.0 - (1.0 - datum.flat) * (1.0 - datum.flat);
		double oneMinusEs2 = 1.0 - es2;
		double es4 = es2 * es2;
		double ep2 = es2 / oneMinusEs2;

		arg.a_const = -es2 * 0.25;
		arg.b_const = -es4 * 0.046875;
		arg.c_const = -(es4 * es2) * 0.01953125;
		arg.d_const = arg.a_const + 1.0 + arg.b_const + arg.c_const;

		arg.smaxis = datum.smaxis;
		arg.phi = phi0;
		double m0 = tnMDist(arg);

		if (DirectCalc) {
			double sinphi = Math.sin(llh.Lat);
			double v = datum.smaxis / Math.sqrt(1.0 - es2 * sinphi * sinphi);
			double t = Math.tan(llh.Lat);
			double t2 = t * t;
			double t4 = t2 * t2;
			double cosphi = Math.cos(llh.Lat);
			double c = ep2 * cosphi * cosphi;

			// The longitude difference is wrapped once; for example, 3.5 rad becomes 3.5 - 2pi ≈
			// -2.78.
			double deltalam = llh.Lon - lambda0;
			if (deltalam > Math.PI) {
				deltalam -= TWOPI;
			} else if (deltalam < -Math.PI) {
				deltalam += TWOPI;
			}

			double acosphi = deltalam * cosphi;
			double acosphi2 = acosphi * acosphi;
			double acosphi3 = acosphi2 * acosphi;
			double acosphi4 = acosphi2 * acosphi2;
			double acosphi5 = acosphi4 * acosphi;
			double acosphi6 = acosphi3 * acosphi3;

			arg.phi = llh.Lat;
			double m = tnMDist(arg);

			XY.pXcoord = KF * v * (acosphi + (1.0 - t2 + c) * 0.166666667 * acosphi3
					+ (5.0 - 18.0 * t2 + t4 + 72.0 * c - 58.0 * ep2) * 0.00833333333 * acosphi5);
			XY.pYcoord = (m - m0 + v * t * (0.5 * acosphi2
					+ (5.0 - t2 + 9.0 * c + 4.0 * c * c) * 0.0416666667 * acosphi4
					+ (61.0 - 58.0 * t2 + t4 + 600.0 * c - 330.0 * ep2) * 0.00138888889 * acosphi6)) * KF;
		} else {
			// footpoint latitude from the rectifying latitude
			double mu = (XY.pYcoord / KF + m0) / (datum.smaxis * arg.d_const);
			// mu divides the arc by a·d_const. The e1 series then gives phi1, the latitude the
			// point would have if it lay on the central meridian.
			double sqrt = Math.sqrt(oneMinusEs2);
			double e1 = (1.0 - sqrt) / (sqrt + 1.0);
			double e1sq = e1 * e1;
			double twomu = 2.0 * mu;
			double cos2mu = Math.cos(twomu);
			double g1 = e1sq * e1 * 2.416666666666667;
			double g2 = e1sq * e1sq * 12.0078125;
			double phi1 = mu + Math.sin(twomu)
					* (e1 * 1.5 - g1 + cos2mu * (e1sq * 2.625 - g2 + (g1 * 2.603448276 + g2 * cos2mu * 1.427456083) * cos2mu));

			double cosphi1 = Math.cos(phi1);
			double c1 = ep2 * cosphi1 * cosphi1;
			double t1 = Math.tan(phi1);
			double t1sq = t1 * t1;
			double sinphi1 = Math.sin(phi1);
			double w = Math.sqrt(1.0 - es2 * sinphi1 * sinphi1);
			double v1 = datum.smaxis / w;
			double p1 = datum.smaxis * oneMinusEs2 / (w * w * w);
			double x = XY.pXcoord / (v1 * KF);
			double x2 = x * x;
			double x3 = x2 * x;
			double x4 = x2 * x2;
			double c1sq = c1 * c1;
			double t1qd = t1sq * t1sq;
			double c1sq3 = 3.0 * c1sq;

			// Latitude and longitude are corrected from phi1 by series in x, the easting over
			// N1·KF. Dividing by cosphi1 makes a footpoint at a pole give an unbounded longitude.
			llh.Lat = phi1 - v1 * t1 / p1 * (0.5 * x2
					- 0.0416666667 * x4 * (5.0 + 3.0 * t1sq + 10.0 * c1 - 4.0 * c1sq - 9.0 * ep2)
					+ (61.0 + 90.0 * t1sq + 298.0 * c1 + 45.0 * t1qd - 252.0 * ep2 - c1sq3) * 0.00138888889 * (x3 * x3));
			llh.Lon = lambda0 + (x - (2.0 * t1sq + 1.0 + c1) * 0.16666667 * x3
					+ (5.0 - 2.0 * c1 + 28.0 * t1sq - c1sq3 + 8.0 * ep2 + 24.0 * t1qd) * 0.00833333333 * (x4 * x)) / cosphi1;
		}
	}
	// meridian arc length from the equator to dist.phi
	private double tnMDist(mgnDistArg_t dist) {
		double tcosphi;

		// Result is a·(d·phi + sin2phi·(c1 - cos2phi·c2)), so phi = 0 gives 0 and the sign follows
		// phi. The coefficients come from the caller and are not checked here.
		tcosphi = 2.0 * dist.phi;
		double cos2phi = Math.cos(tcosphi);
		double c1 = 1.5 * dist.a_const + 2.0 * dist.b_const + 1.666666666666667 * dist.c_const;
		double c2 = 2.5 * dist.b_const + 4.5 * dist.c_const - 2.3333333333333335 * dist.c_const * cos2phi;

		return dist.smaxis * (dist.phi * dist.d_const + Math.sin(tcosphi) * (c1 - cos2phi * c2));
	}
	/**
	 * Inverse UTM: unprojects in the given zone, then shifts to WGS84; it always returns true.
	 */
	boolean UTM2Geo(double easteing, double northing, mgnDatumInfo_t datum,
			int mgnxyzone, mgnDGeodeticPos3D_t llh, String sym) {
		mgnEntUtmCoord(easteing, northing, datum, mgnxyzone, llh, sym);
		LoalToDatum(false, datum, llh);
		return true;
	}
	/**
	 * Removes the 500,000 m false easting and, for southern input, the 10,000,000 m false
	 * northing. Then it inverts transverse Mercator about the zone's central meridian.
	 */
	boolean mgnEntUtmCoord(double easteing, double northing, mgnDatumInfo_t datum,
			int mgnxyzone, mgnDGeodeticPos3D_t llh, String sym) {
		boolean valid;
		XYcoord xy = new XYcoord();
		valid = true;
		xy.pXcoord = ((easteing) - (UTM_FALSE_E));
		xy.pYcoord = (northing);
		if (sym == "S")
			xy.pYcoord = ((northing) - (UTM_FALSE_N));
		mgnGeo2Tm(false, UTM_PHI_0, UTMcnmer(mgnxyzone), UTM_K_0,
					llh, xy, datum);
		return valid;
	}
	/**
	 * Forward UTM: shifts onto the local datum before computing zone, band and coordinates.
	 */
	private boolean Geo2UTM(mgnDGeodeticPos3D_t llh, mgnDatumInfo_t datum,
			UTMXY utm) {
		LoalToDatum(true, datum, llh);

		return mgnGetUTMCoord(llh, datum, utm);
	}
	/**
	 * Fills utm with easting including false easting, northing including southern false northing,
	 * zone number and band letter.
	 */
	private boolean mgnGetUTMCoord(mgnDGeodeticPos3D_t llh, mgnDatumInfo_t datum,
			UTMXY utm) {
		XYcoord xy;
		int utmBand;
		int mgnxyzone;
		// Latitudes beyond these radian limits return false without writing utm.
		if ((llh.Lat > 1.474803218)
				|| (llh.Lat < -1.404990048)) {
			return false;
		}
		mgnxyzone = mgnUTMZone(llh.Lat, llh.Lon);
		xy = new XYcoord();
		mgnGeo2Tm(true, UTM_PHI_0, UTMcnmer(mgnxyzone), UTM_K_0, llh, xy, datum);

		// Southern results get the 10,000,000 m false northing.
		if (xy.pYcoord < 0.0)
			xy.pYcoord = (xy.pYcoord + 1E07);

		utmBand = mgnUTMBand(llh.Lat, llh.Lon);
		// Rounded to whole metres: half a metre is added and the sum truncated.
		utm.pXcoord = (long) (xy.pXcoord + 500000.0 + 0.5);
		utm.pYcoord = (long) (xy.pYcoord + 0.5);
		utm.pUtmZone = (mgnxyzone);
		utm.UTMZoneStr = (mgnGetUTMLatBand((utmBand)));
		return true;
	}
	/**
	 * Zone from 6-degree strips starting at 180 degrees. For example, 117 E gives 117/6 = 19, plus
	 * 31 = 50, while 3 W becomes 357, giving 59 + 31 = 90, minus 60 = 30.
	 */
	private int mgnUTMZone(double lat, double lon) {
		double dlon;
		double dlat;
		int nlon;
		int nlat;
		int timdeg;

		dlon = lon * RADTODEG;
		timdeg = (int) (dlon < 0.0 ? dlon + 360.0 : dlon);

		nlon = timdeg / 6;
		nlon = (nlon + 31);

		if (nlon > 60)
			nlon = (nlon - 60);

		dlat = lat * RADTODEG;
		// dlat is truncated toward zero, so southern latitudes never reach the exceptions below.
		nlat = (int) ((dlat));

		// exceptions for southern Norway and Svalbard
		if ((nlat >= 56) && (nlat < 64)) {
			// Between 56 and 64 N, longitudes 3 to 11 use zone 32. At 72 N and above, zones 31,
			// 33, 35 and 37 cover 0 to 42 E.
			if ((timdeg >= 3) && (timdeg < 12))
				nlon = (32);
		} else if (nlat >= 72) {
			if ((timdeg >= 0) && (timdeg < 9))
				nlon = (31);
			else if ((timdeg >= 9) && (timdeg < 21))
				nlon = (33);
			else if ((timdeg >= 21) && (timdeg < 33))
				nlon = (35);
			else if ((timdeg >= 33) && (timdeg < 42))
				nlon = (37);
		}
		return nlon;

	}

	/**
	 * Returns the letter for a band index, or an empty string for -1 and any other index outside 0
	 * to 19.
	 */
	String mgnGetUTMLatBand(int latBand) {
		String Value = "";

		if ((latBand < 0) || (latBand >= UTM_LAT_NUMBER))
			return Value;

		Value = pUTMLatBand[latBand];

		return Value;
	}

	/**
	 * Shifts onto the local datum, then delegates to mgnGetMgrsCoord with the caller's accuracy
	 * and grid type.
	 */
	boolean Geo2MGRS(mgnDGeodeticPos3D_t llh, int mgrsaccuracy, int mgrsgridtype,
			mgnDatumInfo_t datum, UTMXY utm) {
		LoalToDatum(true, datum, llh);
		return mgnGetMgrsCoord(llh, mgrsaccuracy, mgrsgridtype, datum, utm);
	}

	/**
	 * Builds the MGRS reference: band letter, 100 km column and row letters, and the rounded
	 * digits inside the square.
	 */
	boolean mgnGetMgrsCoord(mgnDGeodeticPos3D_t llh, int mgrsaccuracy, int mgrsgridtype,
			mgnDatumInfo_t datum, UTMXY utm) {
		// Outside 80.5 S to 84.5 N it returns false and leaves utm unchanged.
		if ((llh.Lat > MGN_DEG2RAD(84.5)) || (llh.Lat < MGN_DEG2RAD(-80.5))) {
			return false;
		}
		int mgnxyzone = mgnUTMZone(llh.Lat, llh.Lon);
		XYcoord xy = new XYcoord();
		mgnGeo2Tm(true, UTM_PHI_0, UTMcnmer(mgnxyzone), UTM_K_0, llh, xy, datum);

		// Band index at 8 degrees per band, counted from the equator. 31 N gives 31/8 = 3, plus 10
		// = 13, which is R. 10 S gives 9 - 10/8 = 8, which is L. Results are clamped to X in the
		// north and C in the south.
		int latBand;
		if (llh.Lat >= 0.0) {
			latBand = (int) ((llh.Lat + HALF_MET_RAD) * RADTODEG) / 8 + 10;
			if (latBand > 19) {
				latBand = 19;
			}
		} else {
			latBand = 9 - (int) (-(llh.Lat + HALF_MET_RAD) * RADTODEG) / 8;
			if (latBand < 0) {
				latBand = 0;
			}
		}
		utm.UTMZoneStr = mgnGetUTMLatBand(latBand);

		// x is still relative to the central meridian, so adding 400,000 counts 100 km columns
		// from the west. For example, x = 250,000 gives 6, and zone 50 (50 % 3 = 2) maps that to
		// Q.
		int eastIndex = (int) (((long) xy.pXcoord + 400000L) / 100000L);
		utm.UTMZoneStr = utm.UTMZoneStr + MGRS_EAST_LETTER[mgnxyzone % 3][eastIndex];

		// Northing is made positive and reduced into the 2,000 km letter cycle before its 100 km
		// row is taken.
		if (xy.pYcoord < 0.0) {
			xy.pYcoord += 1E07;
		}
		while (xy.pYcoord >= 2E06) {
			xy.pYcoord -= 2E06;
		}
		int norIndex = (int) (xy.pYcoord * 1e-05);

		// With flags at 0x07 every grid type matches, so only even zones shift the row by five
		// letters. The 10 and 15 offsets apply only to a datum whose flags lack the chosen bit.
		int us_adj;
		switch (mgrsgridtype) {
			case 0:
				us_adj = 0x001;
				break;
			case 1:
				us_adj = 0x002;
				break;
			default:
				us_adj = 0x004;
				break;
		}
		int zoneParity = mgnxyzone % 2;
		if ((us_adj & datum.flags) != 0) {
			if (zoneParity == 0) {
				norIndex += 5;
			}
		} else if (zoneParity != 0) {
			norIndex += 10;
		} else {
			norIndex += 15;
		}
		// Wraps the row index into the first 20 letters, A to V.
		int gridIndex = norIndex > 19 ? norIndex - 20 : norIndex;
		utm.UTMZoneStr = utm.UTMZoneStr + MGRS_GRID_LETTER[gridIndex];

		// Adds the false easting, then keeps only the metres inside the 100 km square.
		xy.pXcoord += 500000.0;
		while (xy.pXcoord >= 100000.0) {
			xy.pXcoord -= 100000.0;
		}
		while (xy.pYcoord >= 100000.0) {
			xy.pYcoord -= 100000.0;
		}
		// Accuracy drops that many trailing digits with rounding. Accuracy 0 keeps five digits of
		// metres; accuracy 1 keeps four in tens of metres.
		double exponent = -mgrsaccuracy;
		long easting = (long) (xy.pXcoord * Math.pow(10.0, exponent) + 0.5);
		long northing = (long) (xy.pYcoord * Math.pow(10.0, exponent) + 0.5);
		double digits = 5 - mgrsaccuracy;
		// a value rounded up to the next 100 km square is kept inside the current one
		if (easting == Math.pow(10.0, digits)) {
			// For example, at accuracy 0, 99,999.7 rounds to 100,000 and is cut back to 99,999.
			easting = easting - 1L;
		}
		if (northing == Math.pow(10.0, digits)) {
			northing = northing - 1L;
		}
		utm.pUtmZone = mgnxyzone;
		utm.pXcoord = easting;
		utm.pYcoord = northing;
		return true;
	}

	/**
	 * Band index as floor((lat + 80)/8). For example, 31 N gives 13.875, so 13, which is R. 80 to
	 * 84 N is forced to 19, and anything below 80 S or above 84 N gives -1.
	 */
	int mgnUTMBand(double lat, double lon) {
		double temp1;
		int nlon;

		temp1 = (lat);
		temp1 = temp1 * RADTODEG;

		if (temp1 < -80.0) {
			return -1;
		} else {
			if (temp1 > 84.0) {
				return -1;
			}
			if (temp1 > 80.0 && temp1 <= 84.0) {
				nlon = 19;
				return nlon;
			}
		}

		temp1 = ((temp1 + 80.0) / 8.0);
		nlon = (int) temp1;

		return nlon;
	}

	/**
	 * Central meridian in radians. Zones above 30 give (zone - 31)·6 + 3 degrees, so 50 gives 117.
	 * Lower zones give -((30 - zone)·6 + 3), so 30 gives -3 and 1 gives -177.
	 */
	double UTMcnmer(int mgnxyzone) {
		double meridian;

		if (mgnxyzone > 30) {
			mgnxyzone = (mgnxyzone - 31);
			meridian = (mgnxyzone * 6 + 3);
		} else {
			meridian = -((30 - mgnxyzone) * 6 + 3);
		}

		meridian = (meridian * DEGTORAD);

		return meridian;
	}
	/**
	 * Column letters chosen by zone % 3: row 1 for zones 1, 4, …, row 2 for 2, 5, …, and row 0 for
	 * multiples of 3. Each row holds eight 100 km columns.
	 */
	public static final String[][] MGRS_EAST_LETTER = {
			{ "S", "T", "U", "V", "W", "X", "Y", "Z" },
			{ "A", "B", "C", "D", "E", "F", "G", "H" },
			{ "J", "K", "L", "M", "N", "P", "Q", "R" } };

	/**
	 * The three rows above laid end to end, so an index here minus 8·(zone % 3) gives the column
	 * within a zone.
	 */
	public static final String[] MGRS_EAST_LETTER2 = { "S", "T", "U", "V", "W",
			"X", "Y", "Z", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K",
			"L", "M", "N", "P", "Q", "R" };
	/**
	 * Row letters. The forward path uses only the first 20 after wrapping, while the inverse
	 * searches all 24.
	 */
	public static final String[] MGRS_GRID_LETTER = { "A", "B", "C", "D", "E",
			"F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	/**
	 * 5×5 letter grid without I, searched row by row by GetBritIndices.
	 */
	public static final String[][] BritLetter = {
			{ "V", "W", "X", "Y", "Z" }, { "Q", "R", "S", "T", "U" },
			{ "L", "M", "N", "O", "P" }, { "F", "G", "H", "J", "K" },
			{ "A", "B", "C", "D", "E" } };

	/**
	 * Same twenty band letters as pUTMLatBand, used when decoding MGRS text.
	 */
	public static final String[] MGRS_NS_ZONE_LETTER = { "C", "D", "E", "F",
			"G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X" };
	// geodetic to ECEF on the WGS84 ellipsoid
	private void mgnLlh2Xyz(mgnDGeodeticPos3D_t llh, mgnEcef_t xyz) {
		// Rns is the prime vertical radius. Z uses Rns times one minus ESQ, written out as
		// 0.99330562000987, and llh.Alt adds directly to each radius.
		double Rns;
		double slat;
		double clat;
		double clon;
		double slon;

		slat = Math.sin((llh.Lat));

		clat = Math.cos((llh.Lat));

		Rns = ERADUS / Math.sqrt(1.0 - ESQ
										   * slat * slat);
		clon = Math.cos((llh.Lon));

		slon = Math.sin((llh.Lon));

		clat = clat * (Rns + (llh.Alt));
		(xyz.X) = clat * clon;

		clat = clat * slon;
		(xyz.Y) = clat;
		Rns = ((Rns * 0.99330562000987 + (llh.Alt)) * slat);
		(xyz.Z) = Rns;
	}
	// ECEF to geodetic on the local datum ellipsoid
	private void tnXyz2LlhLocal(mgnEcef_t xyz, mgnDatumInfo_t datum, mgnDGeodeticPos3D_t llh) {
		double a;
		double esq;
		double semi_minor;
		double p;
		double theta;
		double n;

		// Single-step closed form: theta is a parametric-latitude estimate, and the sin³/cos³
		// terms correct it, so there is no iteration. At a pole cos(lat) is 0 and the height stays
		// at -N.
		a = datum.smaxis;
		esq = 2.0 * datum.flat - datum.flat * datum.flat;
		semi_minor = datum.smaxis * (1.0 - datum.flat);
		p = Math.sqrt(((xyz.X) * (xyz.X) + (xyz.Y) * (xyz.Y)));
		theta = Math.atan((((xyz.Z) * a) / (p * semi_minor)));
		(llh.Lat) = Math.atan2(((xyz.Z)
								     + esq / (1.0 - esq)
								     * semi_minor
								     * Math.sin((theta)) * Math.sin((theta)) * Math.sin((theta))), (p - esq
										        * a * Math.cos((theta)) * Math.cos((theta)) * Math.cos((theta))));
		(llh.Lon) = Math.atan2(((xyz.Y)), ((xyz.X)));
		n = (a / Math.sqrt(1.0 - esq * Math.sin(((llh.Lat)))
										* Math.sin(((llh.Lat)))));
		(llh.Alt) = (-(n));
		if (Math.cos(((llh.Lat))) == 0.0)
			return;
		(llh.Alt) = ((llh.Alt) + p / Math.cos(((llh.Lat))));
	}
	// geodetic to ECEF on the local datum ellipsoid
	private void tnLlh2XyzLocal(mgnDGeodeticPos3D_t llh, mgnDatumInfo_t datum, mgnEcef_t xyz) {
		double a;
		double clat;
		double q;
		double e2;
		double n;

		// Same formula as mgnLlh2Xyz, but on the datum's own axis with e² = 2f - f².
		a = datum.smaxis;
		e2 = 2.0 * datum.flat - datum.flat * datum.flat;
		clat = Math.sin(((llh.Lat)));

		q = Math.cos(((llh.Lat)));
		n = (a / Math.sqrt(1.0 - e2 * (clat) * (clat)));

		(xyz.X) = ((n + (llh.Alt)) * (q) * Math.cos(((llh.Lon))));
		(xyz.Y) = (((n + (llh.Alt)) * (q) * Math.sin(((llh.Lon)))));
		(xyz.Z) = ((n * (1.0
							  - e2) + (llh.Alt)) * (clat));

	}
	// ECEF to geodetic on the WGS84 ellipsoid
	private void mgnXyz2Llh(mgnEcef_t xyz, mgnDGeodeticPos3D_t llh) {
		double p;
		double theta;
		double n;

		// Same closed form as tnXyz2LlhLocal, with the WGS84 axis products folded into literal
		// constants.
		p = (Math.sqrt(((xyz.X) * (xyz.X) + (xyz.Y) * (xyz.Y))));
		theta = Math.atan(((xyz.Z) * ERADUS)
								/ (SMI * p));
		(llh.Lat) = (Math.atan2(((xyz.Z)
								     + 42841.31151296818 * Math.sin(theta) * Math.sin(theta) * Math.sin(theta)), p
										        - 42697.67270710779 * Math.cos(theta) * Math.cos(theta) * Math.cos(theta)));
		(llh.Lon) = (Math.atan2(((xyz.Y)), ((xyz.X))));
		n = (ERADUS / Math.sqrt(1.0 - ESQ
										* Math.sin(((llh.Lat)))
										* Math.sin(((llh.Lat)))));
		(llh.Alt) = (-(n));

		if (Math.cos(((llh.Lat))) == 0.0)
			return;
		(llh.Alt) = ((llh.Alt) + p / Math.cos(((llh.Lat))));
	}
	// seven-parameter datum shift; local == true goes from WGS84 to the local datum
	private void LoalToDatum(boolean local, mgnDatumInfo_t datum,
							 mgnDGeodeticPos3D_t llh) {
		// rot is a row-major 3×3 rotation matrix built from the three angles. Despite their
		// letters, Cx, Cy and Cz hold sines and sx, sy and sz hold cosines.
		double[] rot = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		mgnEcef_t old_ecef = new mgnEcef_t();
		mgnEcef_t new_ecef = new mgnEcef_t();

		double Rx, Ry, Rz;
		double Tx, Ty, Tz, Cx, Cy, Cz;
		double sx, sy, sz, s1, k;

		Tx = datum.delta[0];
		Ty = datum.delta[1];
		Tz = datum.delta[2];

		Rx = ((datum.rot[0]) * SEC2RAD);
		Ry = ((datum.rot[1]) * SEC2RAD);
		Rz = ((datum.rot[2]) * SEC2RAD);

		Cx = Math.sin(Rx);

		Cy = Math.sin(Ry);

		Cz = Math.sin(Rz);

		sx = Math.cos(Rx);

		sy = Math.cos(Ry);

		sz = Math.cos(Rz);

		(rot[0]) = sy * sz;

		s1 = Cx * Cy;
		(rot[1]) = s1 * sz + sx * Cz;

		double s2 = sx * Cy;
		(rot[2]) = Cx * Cz - s2 * sz;

		(rot[3]) = -(sy * Cz);

		(rot[4]) = sx * sz - s1 * Cz;

		(rot[5]) = Cx * sz + s2 * Cz;
		(rot[6]) = Cy;

		(rot[7]) = -(Cx * sy);

		(rot[8]) = sx * sy;

		// For example, scale 2.5 gives k = 1.0000025.
		k = (1.0 + datum.scale * 1.0E-6);

		// Forward: WGS84 geodetic to ECEF, then rotate, scale and translate, then read geodetic on
		// the local ellipsoid.
		if (local) {
			mgnLlh2Xyz(llh, old_ecef);
			(new_ecef.X) = ((rot[0]) * (old_ecef.X)
					+ rot[1] * (old_ecef.Y) + rot[2] * (old_ecef.Z));

			(new_ecef.Y) = ((rot[3]) * (old_ecef.X)
					+ rot[4] * (old_ecef.Y) + rot[5] * (old_ecef.Z));

			(new_ecef.Z) = ((rot[6]) * (old_ecef.X)
					+ rot[7] * (old_ecef.Y) + rot[8] * (old_ecef.Z));

			(new_ecef.X) = ((new_ecef.X) * k);
			(new_ecef.Y) = ((new_ecef.Y) * k);
			(new_ecef.Z) = ((new_ecef.Z) * k);

			(new_ecef.X) = ((new_ecef.X) + Tx);
			(new_ecef.Y) = ((new_ecef.Y) + Ty);
			(new_ecef.Z) = ((new_ecef.Z) + Tz);
			tnXyz2LlhLocal(new_ecef, datum, llh);
		} else {
			// Inverse undoes the steps in reverse order: translate back, divide by k, then
			// multiply by the transpose of rot (indices 0, 3, 6 for the first row), which inverts
			// an orthonormal rotation.
			tnLlh2XyzLocal(llh, datum, old_ecef);
			(old_ecef.X) = ((old_ecef.X) - Tx);
			(old_ecef.Y) = ((old_ecef.Y) - Ty);
			(old_ecef.Z) = ((old_ecef.Z) - Tz);

			(old_ecef.X) = ((old_ecef.X) / k);
			(old_ecef.Y) = ((old_ecef.Y) / k);
			(old_ecef.Z) = ((old_ecef.Z) / k);

			(new_ecef.X) = ((rot[0]) * (old_ecef.X)
					+ rot[3] * (old_ecef.Y) + rot[6] * (old_ecef.Z));

			(new_ecef.Y) = ((rot[1]) * (old_ecef.X)
					+ rot[4] * (old_ecef.Y) + rot[7] * (old_ecef.Z));

			(new_ecef.Z) = ((rot[2]) * (old_ecef.X)
					+ rot[5] * (old_ecef.Y) + rot[8] * (old_ecef.Z));

			mgnXyz2Llh(new_ecef, llh);
		}
	}
	/**
	 * Forward British grid: datum shift, projection, false origin, range check, then two letters
	 * and metres inside the 100 km square.
	 */
	private boolean GetBritCoord(mgnDGeodeticPos3D_t llh, mgnDatumInfo_t datum,
									 UTMXY utm) {
		XYcoord xy;
		LoalToDatum(true, datum, llh);
		xy = new XYcoord();
		xy.pXcoord = (utm.pXcoord);
		xy.pYcoord = (utm.pYcoord);

		Geo2Tm(true, BRIT_PHI_0, BRIT_LAMB_0, BRIT_K_0, llh, xy, datum);

		xy.pXcoord = xy.pXcoord + 400000.2;
		xy.pYcoord = xy.pYcoord + -99999.8;

		if ((xy.pXcoord) < BRIT_E_MIN) {
			return false;
		} else if ((xy.pXcoord) > BRIT_E_MAX) {
			return false;
		}

		if ((xy.pYcoord) < BRIT_N_MIN) {
			return false;
		} else if ((xy.pYcoord) > BRIT_N_MAX) {
			return false;
		}

		// Splits by 500 km, then 100 km. For example, E = 530,000 and N = 180,000 give 500 km
		// indices 1 and 0. The remainders 30,000 and 180,000 then give 100 km indices 0 and 1,
		// leaving 30,000 and 80,000.
		int east500KIndex = (int) (xy.pXcoord * 2e-06);
		int nor500KIndex = (int) (xy.pYcoord * 2e-06);

		utm.UTMZoneStr = (BritLetter[nor500KIndex + 1][east500KIndex + 2]);

		(xy.pXcoord) = (xy.pXcoord - east500KIndex * 500000.0);
		(xy.pYcoord) = (xy.pYcoord - nor500KIndex * 500000.0);

		int east100KIndex = (int) (xy.pXcoord * 1e-05);
		int nor100KIndex = (int) (xy.pYcoord * 1e-05);

		utm.UTMZoneStr = (utm.UTMZoneStr + BritLetter[nor100KIndex][east100KIndex]);
		(xy.pXcoord) = ((xy.pXcoord) - east100KIndex * 100000.0);
		(xy.pYcoord) = ((xy.pYcoord) - nor100KIndex * 100000.0);

		(utm.pXcoord) = (xy.pXcoord);
		(utm.pYcoord) = (xy.pYcoord);

		return true;
	}
	/**
	 * Scans BritLetter row by row for the letter the string starts with, leaving row and column in
	 * the index and returning 1. With no match it returns 0, and both indices end at 5.
	 */
	int GetBritIndices(String east, ENIndex index) {
		index.NorthIndex = (0);
		while (index.NorthIndex < 5) {
			index.EastIndex = (0);
			while (index.EastIndex < 5) {
				if (east.startsWith(BritLetter[index.NorthIndex][index.EastIndex])) {
					return 1;
				}
				index.EastIndex++;
			}
			index.NorthIndex++;
		}
		return 0;
	}
	/**
	 * Inverse British grid. Both letters must be found, and the first must lie in columns 2 to 3
	 * and rows 1 to 3; otherwise llh is left unchanged and false is returned.
	 */
	boolean EntBritCoord(mgnDGeodeticPos3D_t llh, mgnDatumInfo_t datum,
			UTMXY utm) {
		ENIndex e500K;
		ENIndex e100K;
		XYcoord xy;
		boolean valid;

		e500K = new ENIndex();
		e100K = new ENIndex();
		valid = false;

		if (GetBritIndices(utm.UTMZoneStr, e500K) != 0) {
			if ((e500K.EastIndex >= 2) && (e500K.EastIndex <= 3) && (e500K.NorthIndex >= 1)
					&& (e500K.NorthIndex <= 3)) {
				// Sums the 500 km and 100 km offsets with the in-square metres and removes the
				// false origin (400,000 east, -100,000 north) before unprojecting.
				if (GetBritIndices(utm.UTMZoneStr.substring(1), e100K) != 0) {
					(utm.pXcoord) = ((e500K.EastIndex - 2) * 500000L
							+ e100K.EastIndex * 100000L + (utm.pXcoord) - 400000.0);
					(utm.pYcoord) = ((e500K.NorthIndex - 1) * 500000L
							+ e100K.NorthIndex * 100000L + (utm.pYcoord) - -100000.0);
					xy = new XYcoord();
					xy.pXcoord = (utm.pXcoord);
					xy.pYcoord = (utm.pYcoord);

					Geo2Tm(false, BRIT_PHI_0, BRIT_LAMB_0, BRIT_K_0, llh, xy,
							datum);
					LoalToDatum(false, datum, llh);
					valid = true;
				}
			}
		}
		return valid;
	}

	// conformal latitude
	double mgnChiFunc(double lat, double e) {
		double sp;

		// Gives 2·atan(...) - pi/2, which maps 0 to 0. At sin(lat) = 1 the quotient becomes
		// infinite, and atan still yields pi/2.
		sp = Math.sin(((lat)));

		return 2.0 * Math.atan(Math.sqrt(((1.0 + sp) / (1.0 - sp)) * Math.pow(((1.0
				- e * sp) / (1.0 + e * sp)), e)))
				- HALFPI;
	}
	/**
	 * Wraps by at most one turn: 4 becomes 4 - 2pi ≈ -2.28, but 10 becomes only about 3.72 and
	 * stays above pi.
	 */
	double InitPIBounds(double arg) {
		if ((arg) > Math.PI) {
			arg = ((arg) - TWOPI);
		} else if (((arg)) < - (Math.PI)) {
			arg = ((arg) + TWOPI);
		}
		return arg;
	}

	double MGN_DEG2RAD(double deg) {
		return deg * DEGTORAD;
	}

	double MGN_RAD2DEG(double rad) {
		return rad * RADTODEG;
	}

	/**
	 * Multiplies the digits by 10 per accuracy step back to metres inside the square; for example,
	 * accuracy 1 turns 2345 into 23,450.
	 */
	boolean MGRS2Geo(XYcoord xy, int mgrsaccuracy, String mgrsZone, int mgrsgridtype,
			mgnDatumInfo_t datum, int mgnxyzone, mgnDGeodeticPos3D_t llh) {
		int ii;
		for (ii = 0; ii < mgrsaccuracy; ii++) {
			xy.pXcoord = (xy.pXcoord * 10);
			xy.pYcoord = (xy.pYcoord * 10);
		}
		boolean valid = mgnEntMgrsCoord(xy, mgrsZone, mgrsgridtype, datum, mgnxyzone, llh);
		if (valid) {
			LoalToDatum(false, datum, llh);
		}
		return valid;
	}
	/**
	 * Decodes band, column and row letters into full easting and northing, then inverts transverse
	 * Mercator in the given zone. Any failed check returns false with llh untouched.
	 */
	boolean mgnEntMgrsCoord(XYcoord xy, String mgrsZone, int mgrsgridtype,
			mgnDatumInfo_t datum, int mgnxyzone, mgnDGeodeticPos3D_t llh) {
		String latBand;
		int ii;
		int bandIndex;
		boolean gridInvalid;
		boolean valid = false;

		// Zone text shorter than one character is replaced by spaces, which then fail every letter
		// match.
		if (mgrsZone.length() < 1)
			latBand = ("       ");
		else
			latBand = (mgrsZone);

		// Band index from the first letter. No match and C (index 0) both fail the bandIndex != 0
		// test below.
		for (bandIndex = 0; bandIndex < UTM_LAT_NUMBER; bandIndex++) {
			if (latBand.startsWith(MGRS_NS_ZONE_LETTER[bandIndex])) {
				break;
			}
		}
		if (bandIndex >= UTM_LAT_NUMBER) {
			bandIndex = 0;
		}

		gridInvalid = true;
		// The second and third characters must both be grid letters, so text shorter than three
		// characters is rejected here.
		for (ii = 0; ii < 24; ii++) {
			if (latBand
					.substring(1)
					.startsWith(MGRS_GRID_LETTER[ii])) {
				gridInvalid = false;
				break;
			}
		}
		if (!gridInvalid) {
			gridInvalid = true;
			for (ii = 0; ii < 24; ii++) {
				if (latBand
						.substring(2)
						.startsWith(MGRS_GRID_LETTER[ii])) {
					gridInvalid = false;
					break;
				}
			}
		}
		if ((mgnxyzone >= 1) && (mgnxyzone <= 60) && (bandIndex != 0) && !gridInvalid) {
			String easBand = latBand.substring(1, 2);
			int norIndex = -1;
			int easIndex = -1;
			do {
				easIndex++;
			} while (easBand.compareToIgnoreCase(MGRS_EAST_LETTER2[easIndex]) != 0);
			// easIndex counts into MGRS_EAST_LETTER2. Subtracting 4 and the zone's block of
			// 8·(zone % 3) gives the column relative to the central meridian. For example, zone 50
			// with Q gives 22 - 4 - 16 = 2, so easting = 200,000 + x.
			easIndex -= 4;
			double easting = (easIndex - mgnxyzone % 3 * 8) * 100000L + xy.pXcoord;

			// The band's southern edge, (band - 10)·8 degrees, is projected on the central
			// meridian to find roughly where the northing must lie. A negative value marks the
			// southern hemisphere.
			bandIndex -= 10;
			double centralmer = UTMcnmer(mgnxyzone);
			mgnDGeodeticPos3D_t llh1 = new mgnDGeodeticPos3D_t();
			llh1.Lat = bandIndex * 8 * DEGTORAD;
			llh1.Lon = centralmer;

			XYcoord xy1 = new XYcoord();
			mgnGeo2Tm(true, UTM_PHI_0, UTMcnmer(mgnxyzone), UTM_K_0, llh1,
					xy1, datum);
			double northern_coor = xy1.pYcoord;
			boolean southern;
			if (northern_coor < 0.0) {
				northern_coor += 1E07;
				southern = true;
			} else {
				southern = false;
			}

			String norBand = latBand.substring(2);
			do {
				norIndex++;
			} while (norBand.compareToIgnoreCase(MGRS_GRID_LETTER[norIndex]) != 0);

			int us_adj;
			switch (mgrsgridtype) {
			case 0:
				us_adj = 0x001;
				break;
			case 1:
				us_adj = 0x002;
				break;
			default:
				us_adj = 0x004;
				break;
			}

			// Undoes the forward row shift under the same flag rule.
			if ((datum.flags & us_adj) > 0) {
				if ((mgnxyzone % 2) == 0) {
					norIndex -= 5;
				}
			} else if ((mgnxyzone % 2) != 0) {
				norIndex -= 10;
			} else {
				norIndex -= 15;
			}

			// step through the 2,000 km letter cycle up to the latitude band
			double northing;
			// Starts at the row's offset in the 2,000 km cycle and adds 2,000 km until it is past
			// the band edge or within 200 km below it. For example, with the edge at 2,654,000 and
			// row 6, 600,000 becomes 2,600,000 and stops at a gap of 54,000.
			for (northing = (norIndex < 0 ? norIndex + 20 : norIndex) * 100000L;
					northing < northern_coor && northern_coor - northing > 200000.0; northing += 2E06) {
			}

			double fullNorthing = northing + xy.pYcoord;
			// Southern results are brought back below zero so the inverse projection sees northing
			// measured from the equator.
			xy.pYcoord = southern ? fullNorthing - 1E07 : fullNorthing;
			xy.pXcoord = easting;
			mgnGeo2Tm(false, UTM_PHI_0, UTMcnmer(mgnxyzone), UTM_K_0, llh,
					xy, datum);
			valid = true;
		}
		return valid;
	}
}
