/*
 * Declares Java bindings for a native map and navigation engine whose work is done in two native
 * libraries, loaded when the class is initialized. Callers obtain an int handle from Create and
 * pass it to nearly every instance method, so the Java object holds no engine state of its own.
 * Inputs and results travel through small mutable holder classes nested here, and many void
 * methods can only return data by writing into those holders. Plain int codes from the engine are
 * turned into enums by the static lookup helpers.
 */
package com.dordero;

/**
 * No constructor is declared, so the implicit public one also exists beside getInstance. Every
 * instance behaves the same because the class has no instance fields and each native call receives
 * its handle explicitly.
 */
public final class NavFrameSDK {
	static {
		// Runs once, when the class is first used and before any native method can be bound. The
		// libraries load in the order written. If either one is missing, System.loadLibrary throws
		// UnsatisfiedLinkError, class initialization fails, and later uses of the class fail as
		// well.
		System.loadLibrary("gbkconvert");
		System.loadLibrary("NavFrame");			
	}
	
	/**
	 * Returns the shared object built when the class was initialized, so a caller never receives
	 * null.
	 */
	public static NavFrameSDK getInstance() {
		return instance;
	}
	
	/**
	 * Static initializers run in textual order, so the library loading above finishes before this
	 * object is created.
	 */
	private static NavFrameSDK instance = new NavFrameSDK();
	
    /**
     * These three natives are static and take no engine handle, so they can be called before
     * Create has produced one.
     */
    public native static boolean IsRightUser(String username, String serverIPandCode);
    public native static boolean IsEncryptedMap(String rootPath);
    /**
     * Returns the int handle that later calls take as their first argument. Destroy takes the same
     * handle, and the Java side never checks whether a handle is still live.
     */
    public native int Create(String rootPath);
    public native void Destroy(int handle);
    public native int GetImageHandle(int handle);
    public native void SetMapSize(int handle, int w, int h);
    public native void SetSecondMapSize(int handle, int w, int h);
    /**
     * Returns void, so the center can only come back by writing the fields of the caller's
     * CLonLat, which must therefore be non-null and allocated beforehand.
     */
    public native void GetMapCenter(int handle, CLonLat center);
    public native double GetScale(int handle);
    public native int GetScaleInMeter(int handle);
    public native double GetSecondMapScale(int handle);
    public native int GetSecondMapScaleInMeter(int handle);
    public native double GetDistance(int handle, CLonLat p1, CLonLat p2);
    /**
     * Conversions between geographic and screen coordinates fill a caller-supplied CPoint or
     * CLonLat. Because CPoint uses long fields, the screen side is integral while CLonLat holds
     * doubles.
     */
    public native void CrLL2XY(int handle, CLonLat g, CPoint c);
    public native void LL2XY(int handle, CLonLat g, CPoint c, int size);
    public native void XY2LL(int handle, CPoint c, CLonLat g);
    public native void MoveMap(int handle, int x, int y);
    public native void ZoomIn(int handle);
    public native void ZoomOut(int handle);
    public native void ZoomInSecondMap(int handle);
    public native void ZoomOutSecondMap(int handle);    
    /**
     * The byte arrays are handed across the JNI boundary unchanged; any size they must have is set
     * by the native side, not checked here.
     */
    public native void Draw(int handle, byte[] cr);
    public native void DrawSecondMap(int handle, byte[] cr);
    public native boolean DrawCr(int handle, byte[] cr);
    public native boolean DrawAda(int handle, boolean backColor);
    public native boolean DrawPoint(int handle, boolean desi);
    public native boolean DrawArea(int handle, boolean replace);
    public native boolean IsLLInAda(int handle, CLonLat LL, long dwAdaID);
    public native long GetRootAda(int handle);
    /**
     * Fills two caller-supplied corners, lt and rb, in one call rather than returning an object.
     */
    public native void GetMapViewExtent(int handle, CLonLat lt, CLonLat rb);
    public native boolean GetLLAda(int handle, CLonLat LL, long dwAdaID,AreaDescription ad);
    public native long GetCityAdaID(int handle, double lon, double lat);
    public native boolean GetAreaByPoint(int handle, CLonLat LL, AreaDescription ad);
    public native void RotateSecondMap(int handle, double degree);
    public native void SetSecondMapstyle(int handle, int type);
    public native void SetSecondMapDayNight(int handle, boolean bisday);
    public native void SetSecondMapCenter(int handle, CLonLat point);
    public native boolean SetSecondMapPosition(int handle, CPoint cp, CLonLat ll);
    public native void SetSecondMapScale(int handle, double s);
    // Set the display language
	public native void SetLanguage(int handle, int lang);
    // Get the display language
	public native int GetLanguage(int handle);
	/**
	 * Hands over the whole NavSetting holder at once, so every field in it is sent, including ones
	 * the caller left at their defaults.
	 */
	public native void SetNavSetting(int handle, NavSetting navSetting);
	public native boolean SetMapPosition(int handle, CPoint cp, CLonLat ll);
	public native void SetMapstyle(int handle, int type);
	// Set day or night display
	public native void SetDayNight(int handle, boolean isday);
	// Set the country id
	public native void SetCoutryId(int handle, String ctId);
	public native void SetLodcfg(int handle, String ad);
	// Set the map center point
	public native void SetMapCenter(int handle, CLonLat p);
	// Set the map scale
	public native void SetScale(int handle, double s);
	// Rotate the map
	public native void Rotate(int handle, double degree);
    public native boolean RescaleAndTranslateToFit(int handle, double xl,
            double yt, double xr, double yb);
	// Set image size of the cross map
	public native void SetCrMapSize(int handle, int wd, int ht);
	// Create a new CLonLat object
	public CLonLat NewCLonLat() {
		// CLonLat is a non-static inner class, so code outside NavFrameSDK would otherwise need
		// the form sdk.new CLonLat(). This helper binds the new object to this instance and leaves
		// lon and lat at 0.0.
		return new CLonLat();
	}
	/**
	 * Receives the previous and the new position and fills the NavInfo holder. The returned state
	 * may also be obtained from a raw int through GetSDCurPosStates.
	 */
	public native NavFrameSDK.SDCurPosStates UpdatePosition(int handle, NavFrameSDK.NavPosition lastpos, 
			NavFrameSDK.NavPosition newpos, NavFrameSDK.NavInfo ni);
	public native void ClearRoute(int handle);
    /**
     * POI queries come in three shapes (rectangle, point with radius, name within an area), each
     * returning a boolean. They pair with GetNextPOI, which fills one POIDescription per call, and
     * with FinishGetPOI, which takes only the handle.
     */
    public native boolean PreparePOIByRect(int handle, CLonLat leftUpperPoint, CLonLat rightLowerPoint, String klass);
    public native boolean GetNextChildAda(int handle, int mode, long dwPAdaID, AreaDescription ad, CLonLat LL);
    
    /**
     * Unlike the other Prepare calls this one returns an int. GetNextChildAda and
     * FinishGetNextChildAda take a mode argument, which the caller must keep the same across the
     * sequence.
     */
    public native int PrepareChildAda(int handle, long dwPAdaID);
    public native boolean PreparePOIByPoint(int handle, CLonLat lp, String klass, String keyword, double radius);
    public native boolean GetNextPOI(int handle, POIDescription poi);
    public native void FinishGetPOI(int handle);
    public native boolean PreparePOIByName(int handle, String keyword, long dwAreaID, String klass);
    public native void FinishGetNextChildAda(int handle, int mode);

    /**
     * Road lookups follow the same Prepare, GetNextRoad, FinishGetRoad shape as the POI calls,
     * filling one RoadDescription at a time.
     */
    public native boolean PrepareRoadByPoint(int handle, CLonLat lonlat, double radius);
    public native boolean PrepareRoadByName(int handle, String keyword, long dwAreaID);
    public native boolean GetNextRoad(int handle, RoadDescription rd);
    public native void FinishGetRoad(int handle);
	// Keypad search
    public native boolean SQStartQueryCity(int handle, String keystr, int keystrlen, int npadsize);
    /**
     * Each keypad query takes the key string together with a separate length and the pad size, so
     * keystrlen is passed as given and not derived from keystr here. Results are then read by
     * index through SQGetResultCity and SQGetResultPOI.
     */
    public native boolean SQStartQueryPOI(int handle, String keystr, int keystrlen, int npadsize);
    public native boolean SQStartQueryPOIHanzi(int handle, String keystr, int keystrlen, int npadsize);
    public native String SQGetKeypadCity(int handle, KeypadResult kr);
    public native String SQGetKeypadPOI(int handle, KeypadResult kr);
    public native boolean SQGetResultCity(int handle, int ndx, AreaDescription ad);
    public native boolean SQGetResultPOI(int handle, POIDescription pd, int ndx);
    /**
     * Takes a database root rather than an engine handle and returns an int. SQDestroy releases a
     * value of the same int type.
     */
    public native int SQCreate(String dbRoot);
	
    /**
     * Routes from one start through the NavDest array. The int result and the RouteErrorInfo
     * holder are the two channels for the outcome.
     */
    public native int Route(int handle, NavStart navstart, NavDest[] navdest, RouteErrorInfo re);
    /**
     * routeSize is passed apart from the two arrays. The ros and re arrays are indexed alongside
     * each other, one RouteOption and one RouteErrorInfo per computed route.
     */
    public native void RouteForMulti(int handle, NavStart navstart, NavDest[] navdest, RouteOption[] ros, int routeSize, RouteErrorInfo[] re);
    public native void FinishTurnAndGuid(int handle);
    /**
     * PrepareTurnAndGuid is followed by repeated NextTurnAndGuid calls, each filling a TurnInfo, a
     * GuideInfo and a CLonLat, and FinishTurnAndGuid closes the sequence.
     */
    public native boolean PrepareTurnAndGuid(int handle);
    public native boolean NextTurnAndGuid(int handle, NavFrameSDK.TurnInfo ti, NavFrameSDK.GuideInfo gi, CLonLat ll);
    public native int Reroute(int handle, boolean countLength);
    /**
     * InitPathSimu comes before stepping. Each GetNextSimuData call fills the NavPosition and
     * advances by step, and its boolean result reports whether data was produced.
     */
    public native boolean GetNextSimuData(int handle, NavPosition np, int step);
    public native void InitPathSimu(int handle);
    /**
     * Block edges are identified by a point plus a from value, and the same pair is used to add,
     * remove and test an edge.
     */
    public native boolean RemoveBlockEdge(int handle, CLonLat p1, int from);
    public native boolean AddBlockEdge(int handle, CLonLat p1, int from);
    public native void ClearBlockEdge(int handle);
    public native boolean IsEdgeBlocked(int handle, CLonLat p1, int from);
    public native int BlockAtDistance(int handle, double distance);
    public native void SetRouteDrawMode(int handle, int mode);
    public native int GetRoutingProcess(int handle);
    public native void GetUnitLength(int handle, double lat, double lon, CLenPreLonlat clen);
    public native void GetUnitDegree(int handle, double lat, double lon, CllDegreePreMeter cllleg);
    /**
     * Static and void with a single argument, so the result can only come back by changing the
     * passed CLonLat in place.
     */
    public static native void DecodeLonLat(CLonLat ll);
    public native boolean SetRouteOption(int handle, RouteOption ro);
    public native boolean GetCurPathLengthInfo(int handle, PathLengthInfo pli, boolean bTwo);
    public native void SetMapViewMode(int handle, int sandPan);
    
    /**
     * The multi-path calls address routes by index. GetMultiPathLengthInfo fills a PathLengthInfo
     * for the route at that index.
     */
    public native int GetCurrentPathIndex(int handle);
    public native boolean SelectMultiPath(int handle, int index, boolean bDraw, boolean bSelectAll);
    public native boolean GetMultiPathLengthInfo(int handle, int index, PathLengthInfo pli);
    public native void ClearMultiRoute(int handle);
	
	public native void ClearPoly(int handle);
    /**
     * nplen is passed apart from the array, so the point count the engine reads comes from that
     * argument, not from plonLat.length.
     */
    public native void AddPoly(int handle, CLonLat[] plonLat, int nplen, int linetype, int filltype, int color);
    /**
     * These three calls return fresh arrays built across JNI rather than filling holders supplied
     * by the caller.
     */
    public native CLonLat[] GetAllTurnPts(int handle);
    
    public native CLonLat[] GetPathTurnPts(int handle, boolean bResult);
    
    public native CLonLat[] GetRouteAllPts(int handle);

    public native int PrepareCurTurnAndGuid(int handle);
    
    public native void SQDestroy(int h);
    
	/**
	 * Thin static wrappers over the enum lookups. Like those lookups, they return null for any
	 * code outside the defined range.
	 */
	public static CategoryChangeType GetCategoryChangeType(int value) {
		return CategoryChangeType.getCategoryChangeType(value);
	}
	public static TurnDirection GetTurnDirection(int value) {
		return TurnDirection.getTurnDirection(value);
	}
	public static SDCurPosStates GetSDCurPosStates(int value) {
		return SDCurPosStates.getSDCurPosStates(value);
	}
	
    /**
     * Result counters for keypad searches. Both start at 0 until a call fills them.
     */
    public class KeypadResult {
        public int result_cnt;
        public int padsize;
    };


    /**
     * Plain flags and ints sent as one bundle by SetNavSetting; the Java side applies no range
     * checks to the ints.
     */
    public class NavSetting {
        public boolean novice;
        public boolean alertOverSpeed;
        public int pm;
        public int hw;
        public int gd;
        public boolean drawRoute;
        public boolean recal;
        public boolean drawRouteTMC;
    };


    public class HWFlatName {
        public String hwName = "";
        public String flatName = "";
    };


    /**
     * Output holder for area lookups. Position is preallocated so the holder arrives with a
     * non-null CLonLat. Axid is an int, whereas area IDs elsewhere in the API are passed as long.
     */
    public class AreaDescription { // ADA information
        public CLonLat position = new CLonLat();/**<Area position*/
        public int axid; /**< Area ID*/
        public String name = "";/**<Area name*/
    };


    public class RoadDescription {
        public CLonLat position = new CLonLat();/**<Road position*/
        public int roadID;          /**<Road ID*/
        public String name = "";  /**<Name of road*/
        public String owner = "";
        public double distance; /**<Distance of road*/
    };

    public class POIDescription {  // POI information
        public CLonLat position = new CLonLat();/**<POI position*/
        public int roadID;          /**<ID of road where POI locate*/
        /**
         * Fixed at 12 bytes when the holder is built.
         */
        public byte[] pcode = new byte[12];
        public int rank;            /**<Rank of POI*/
        public String name = "";  /**<Name of POI*/
        public String owner = "";
        public String tel = "";   /**<Telephone number of POI*/
        public String address = "";
    };


    /**
     * Nested enums are implicitly static, so unlike the holder classes they need no enclosing
     * instance.
     */
    public enum SDCurPosStates {
        SDCURPOSSTATE_NONE(0),                  /**<No status*/
        SDCURPOSSTATE_ARRIVED_DEST(1),      /**<Arrived real destination*/
        SDCURPOSSTATE_DEVIATE(2),       /**<Off route*/
        SDCURPOSSTATE_ARRIVED_MIDDLE_DEST(3);
        private int value;
        private SDCurPosStates(int value) {
            this.value = value;
        }
        /**
         * Switches on the same literals passed to the constructors. Any other code, for example 4,
         * yields null, so callers must check for null before use.
         */
        public static SDCurPosStates getSDCurPosStates(int value) {
        	switch (value) {
        	case 0: return SDCURPOSSTATE_NONE;
        	case 1: return SDCURPOSSTATE_ARRIVED_DEST;
        	case 2: return SDCURPOSSTATE_DEVIATE;
        	case 3: return SDCURPOSSTATE_ARRIVED_MIDDLE_DEST;
        	default: return null;
        	}
        }
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }
    };

    /**
     * Groups the current and next guide and turn data with a sentence string. All parts are
     * preallocated so a single UpdatePosition call can fill them.
     */
    public class NavInfo {
        /**<Guide current info*/
        public GuideInfo guidInfo = new GuideInfo();
        /**<Turn current info*/
        public TurnInfo turnInfo = new TurnInfo();
        /**<Guide next info*/
        public GuideInfo nextGuidInfo = new GuideInfo();
        /**<Turn next info*/
        public TurnInfo nextTurnInfo = new TurnInfo();
        /**< Voice words for the above information*/
        public String sentence = "";
    };
    /**
     * Turn information.*/
    public class TurnInfo {
        /** Name of the road to turn into*/
        public String toRoadName = "";
        /**
         * Both defaults are the constants whose value is 0.
         */
        public CategoryChangeType categoryChange = CategoryChangeType.TURN_NULL;
        public TurnDirection dirType = TurnDirection.TURN_RESERVE;
        /* Number of crossings*/
        public int nCrossCount = 0;
		/* Roundabout exit number*/
        public int nCircleExit = 0;
    };
    
    /**
     * Codes run 0 to 15 in declaration order, so each constant's value equals its ordinal.
     */
    public enum TurnDirection {
        TURN_RESERVE(0),
        TURN_END(1),
        TURN_STRAIGHT_SAME(2),
        TURN_LEFTFRONT(3),
        TURN_LEFT(4),
        TURN_LEFTBEAR(5),
        TURN_RIGHTBEAR(6),
        TURN_RIGHT(7),
        TURN_RIGHTFRONT(8),
        TURN_ONLYLEFT(9),
        TURN_ONLYRIGHT(10),
        TURN_UTURN(11),
        TURN_3FORK(12),
        TURN_3FORKONLYLEFT(13),
        TURN_3FORKONLYRIGHT(14),
        TURN_UNDEFINE(15);
    	private int value;
        
        TurnDirection(int value) {
            this.value = value;
        }

        /**
         * An explicit switch rather than values()[value], so an out-of-range code returns null
         * instead of throwing. For example, 16 returns null while 15 maps to TURN_UNDEFINE.
         */
        public static TurnDirection getTurnDirection(int value) {
        	switch (value) {
        	case 0: return TURN_RESERVE;
        	case 1: return TURN_END;
        	case 2: return TURN_STRAIGHT_SAME;
        	case 3: return TURN_LEFTFRONT;
        	case 4: return TURN_LEFT;
        	case 5: return TURN_LEFTBEAR;
        	case 6: return TURN_RIGHTBEAR;
        	case 7: return TURN_RIGHT;
        	case 8: return TURN_RIGHTFRONT;
        	case 9: return TURN_ONLYLEFT;
        	case 10: return TURN_ONLYRIGHT;
        	case 11: return TURN_UTURN;
        	case 12: return TURN_3FORK;
        	case 13: return TURN_3FORKONLYLEFT;
        	case 14: return TURN_3FORKONLYRIGHT;
        	case 15: return TURN_UNDEFINE;
        	default: return null;
        	}
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    };
    
    /**
     * Codes run from 0 to 16. A new constant needs a matching case in the lookup below, or its
     * code will return null.
     */
    public enum CategoryChangeType {
        TURN_NULL(0),
        TURN_ENTERCIRCLE(1),            /*Enter ROUNDABOUT*/
        TURN_EXITCIRCLE(2),             /*Exit ROUNDABOUT*/
        TURN_ENTERFERRY(3),
        TURN_EXITFERRY(4),
        TURN_ENTERTUNNEL(5),
        TURN_ENTERSERVICES(6),          /*Enter SVC*/
        TURN_EXITSERVICES(7),           /*Exit SVC*/
        TURN_TOLL(8),
        TURN_ENTERRAMP(9),              /*Enter rmp*/
        TURN_ENTERHWY(10),              /*Enter main road*/
        TURN_EXITHWY(11),               /*Exit main road*/
        TURN_AUX2MAIN(12),
        TURN_MAIN2AUX(13),
        TURN_ENTERLEFTTURNLANES(14),
        TURN_ENTERRIGHTTURNLANES(15),
        TURN_ENTERUTURN(16);
    	private int value;
    	
    	CategoryChangeType(int value) {
    		this.value = value;
    	}
    	
    	/**
    	 * Any value above 16 or below 0 falls to the default branch and yields null.
    	 */
    	public static CategoryChangeType getCategoryChangeType(int value) {
    		switch (value) {
    		case 0: return TURN_NULL;
    		case 1: return TURN_ENTERCIRCLE;
    		case 2: return TURN_EXITCIRCLE;
    		case 3: return TURN_ENTERFERRY;
    		case 4: return TURN_EXITFERRY;
    		case 5: return TURN_ENTERTUNNEL;
    		case 6: return TURN_ENTERSERVICES;
    		case 7: return TURN_EXITSERVICES;
    		case 8: return TURN_TOLL;
    		case 9: return TURN_ENTERRAMP;
    		case 10: return TURN_ENTERHWY;
    		case 11: return TURN_EXITHWY;
    		case 12: return TURN_AUX2MAIN;
    		case 13: return TURN_MAIN2AUX;
    		case 14: return TURN_ENTERLEFTTURNLANES;
    		case 15: return TURN_ENTERRIGHTTURNLANES;
    		case 16: return TURN_ENTERUTURN;
    		default: return null;
    		}
    	}
    	
        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    };
    
    /**
     * Guide information.*/
    public class GuideInfo {
        /* Remaining distance to destination*/
        public double remainDistance = 0.0;
        /* Distance to next turn*/
        public double distanceToTurn = 0.0;
        /**
         * Every nested holder is created up front, so a GuideInfo can be filled in one pass
         * without null checks on these members.
         */
        public CamInfo speedCamera = new CamInfo();
        public int roadSpeedLimit = 0;/*!< Speed limit in this road*/
        public JuncView juncView = new JuncView();
        public LaneInfo laneInfo = new LaneInfo();
        public SignPostInfo signpostInfo = new SignPostInfo();
        public String fromRoadName = "";
        /* Current road type*/
        public int fromRoadType = 0;
        /* Whether go into main road*/
        public int chooseHW = 0;
        /** Current turn index */
        public int turnIndex = -1;
    };
    
    public class CamInfo {
        public int speedLimit = 0;
        public int distance = 0; // Distance to the camera
        public int type = 0;     /*< Camera type*/
    };

	public class JuncView {
        public int distance = 0; // Distance to current turn
        public String bmpName = "";
        public int type;
	};

    /**
     * The lanes array always has 16 entries, allocated with the holder; adviceIndex starts at 0.
     */
    public class LaneInfo {
        /** Lane types */
        public int[] lanes = new int[16];
        public int adviceIndex = 0;
    };
    
    /**
     * Holds exactly four signposts, each preallocated, with no count field to say how many are in
     * use.
     */
    public class SignPostInfo {
        public SingleSignPost signpost1 = new SingleSignPost();
        public SingleSignPost signpost2 = new SingleSignPost();
        public SingleSignPost signpost3 = new SingleSignPost();
        public SingleSignPost signpost4 = new SingleSignPost();
    };
    
	/** Information about a signpost.*/
    public class SingleSignPost {
        public String signName = "";/*!< Sign post name*/
        public String signNameReal = "";
        public String roadNum = "";/*!< Road number of next turning*/
        public int distance = 0;
        public boolean isOut = false;
        public int turnType = 0;
        public byte traffic = 90;/*!< TMC's state*/
		public byte eventType = 0;/*!< TMC's event type*/
		public double lon = 0.0;/*!< This signpost's exact position  lon*/
		public double lat = 0.0;/*!< This signpost's exact position  lat*/
		/**
		 * Fixed at 20 ints per signpost.
		 */
		public int[] eid = new int[20];
		public int dirType = 0;
		/**
		 * Starts at -1, outside the index range 0 and up, the same starting value
		 * GuideInfo.turnIndex uses.
		 */
		public int turnIndex = -1;
	}

        
    /**
     * Input and output holder for positions. UpdatePosition reads two of them, and GetNextSimuData
     * fills one.
     */
    public class NavPosition {
        public CLonLat pos = new CLonLat();
        public double vel;
        public double dir;
        public int signal;
    };


    /**
     * All four totals start at 0.0 until GetCurPathLengthInfo or GetMultiPathLengthInfo fills
     * them.
     */
    public class PathLengthInfo {
        public double total;
        public double totalFerry;
        public double totalHW;
        public double totalToll;
    };

	/**
	 * Every flag defaults to false, so a freshly built RouteOption sends all-false options.
	 */
	public class RouteOption {
        public boolean bFastest;
        public boolean bTurnLimit;
        public boolean bHighway;
        public boolean bToll;
        public boolean bFerry;
        public boolean bMetro;
    };

    /**
     * Filled by Route (one instance) or RouteForMulti (one per route in the array).
     */
    public class RouteErrorInfo {
        public int errorCode;
        public boolean isSuccess;
        public int IndexOfErorPath;
    };


    /**
     * An array of these is passed to Route and RouteForMulti. The name and pos defaults keep every
     * field non-null.
     */
    public class NavDest { // for routing set value
        public String name = ""; /**< Destination name */
        public CLonLat pos = new CLonLat(); /**< Destination longitude and latitude */
        public int eid;            /**< Destination eid */
        public int pname;
    };


    public class NavStart { // for routing set value
        public String name = "";   /**< start name */
        public CLonLat pos = new CLonLat(); /**< start longitude and latitude */
        public double dir;               /**< GPS direction */
		public int eid = 0;           /**< start eid */
        public int pname;
    };


    /**
     * Uses long coordinates, unlike the int sizes and offsets that SetMapSize and MoveMap take.
     */
    public class CPoint { // screen position
		public long x;
		public long y;
	};


    /**
     * Meters per degree at a given point. With len_pre_lon of 100000, a longitude change of 0.001
     * degrees covers 100 meters.
     */
    public class CLenPreLonlat {
        public double len_pre_lon; /**< length of 1 deg of lon in meter */
        public double len_pre_lat; /**< length of 1 deg of lat in meter */
    };


    /**
     * The reverse factor, degrees per meter. With londegree of 0.00001, moving 100 meters east
     * changes longitude by 0.001.
     */
    public class CllDegreePreMeter {
    	public double londegree;
    	public double latdegree;
    };


    /**
     * Mutable pair used as both input and output throughout the API. As a non-static inner class,
     * it needs an enclosing NavFrameSDK when created, which is why NewCLonLat exists.
     */
    public class CLonLat {
		public double lon; /**< Longitude */
		public double lat; /**< Latitude */
	};
}
