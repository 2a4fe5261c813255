/*
 * Wraps one SQLite database for the app: the nested SQLiteOpenHelper builds every table the first
 * time the file is opened, and the adapter's methods insert, update, delete and query two vehicle
 * lists (QListBeta and QList), their media, report-request and history rows, market value and
 * market report data, and a state-to-region lookup table. A caller constructs the adapter with a
 * Context, then calls open() for a writable handle or read() before any data method, because every
 * data method works through the db field those two set, and calls close() when finished. Text
 * values mostly go through ContentValues or bound "?" arguments, while numeric ids and
 * caller-built IN lists and sort clauses are concatenated into the SQL text. Many deletes and
 * updates run in their own transaction and catch SQLException silently, so a caller learns of
 * failure only where a return value reports it. Cursors handed back belong to the caller, who must
 * close them.
 */
package com.eldalin.deus.myusedcar.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.eldalin.deus.myusedcar.model.QListBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Besides its methods, the class publishes table and column names so callers can read cursor
 * columns by the same strings; several constants hold the same text (CONDITION and
 * QLIST_CONDITION, UVC and CF_UVC, CREATION_DATE and QLIST_CREATION_DATE), so any of them names
 * that column in whichever table has it.
 */
public class DatabaseAdapter {
	
	private static final String TAG = "DatabaseAdapter";
	/**
	 * File name handed to SQLiteOpenHelper; the database lives under this name in the app's
	 * private database directory.
	 */
	public static final String DATABASE_NAME = "BBDB";
	/**
	 * Passed to SQLiteOpenHelper and stamped by onCreate; raising it makes the helper call
	 * onUpgrade, not onCreate, on a device whose file holds a lower version.
	 */
	public static final int DATABASE_VERSION = 19;
	
	/**
	 * Name of the vehicle table written by insertVehicle and updateVehicle and read by
	 * getAllVehicles, getVehicle and the other QListBeta queries.
	 */
	public static final String TABLE_QLIST = "QListBeta";
	/**
	 * The string "id" is the key column of QList and HistoryQlist and the vehicle-link column in
	 * Images, Videos, QListMedia and qlist_adddeducts; QListBeta's own key is QLIST_MAIN_ID,
	 * "_id".
	 */
	public static final String QLIST_ROWID = "id";
	public static final String QLIST_CONDITION = "condition";
	public static final String QLIST_PRICE = "price";
	/**
	 * Shared by many inserts; each writes Date.toString() text here, except the market tables,
	 * which have no such column.
	 */
	public static final String QLIST_CREATION_DATE = "creationdate";
	
	/**
	 * Images columns: deleteImages deletes by IMAGE_ROW_ID, and insertImagesVehicle stores the
	 * path under IMAGE_FMEDIA and the size text under IMAGE_SIZE.
	 */
	public static final String IMAGE_ROW_ID = "_imgid";
	public static final String IMAGE_QLIST_ID = "qlistid";
	public static final String IMAGE_FMEDIA = "ipath";
	public static final String IMAGE_SIZE = "isize";
	
	/**
	 * Videos columns: deleteVideos deletes by VIDEO_ROW_ID and insertVideosVehicle writes the Uri
	 * text under VIDEO_FMEDIA.
	 */
	public static final String VIDEO_ROW_ID = "_vid";
	public static final String VIDEO_QLIST_ID = "qlistid";
	public static final String VIDEO_FMEDIA = "vpath";
	public static final String VIDEO_SIZE = "vsize";
	
	
	/**
	 * Nullable QListBeta columns (addDeductsChk) and a not-null one (regionFull), both written by
	 * insertVehicle and returned by getVehicle and getAllVehiclesFromQListForUpdate.
	 */
	public static final String ADD_DEDUCTS_CHK = "addDeductsChk";
	public static final String REGION_FULL = "regionFull";
	
	public static final String TABLE_OPTIONS = "OptionsBeta";
	public static final String OPTIONS_ROWID = "_opid";
	public static final String OPTIONS = "options";
	
	
	/* Media table */
	public static final String TABLE_MEDIA = "VehicleMedia";
	/**
	 * VehicleMedia columns; FMEDIA and MEDIA_TYPE also make up VehicleMediaList, and FMEDIA is the
	 * value insertMedia matches on when deciding whether a path is already recorded.
	 */
	public static final String FMEDIA = "fmedia";
	public static final String TMEDIA = "tmedia";
	public static final String MEDIA_ID = "mediaid";
	public static final String MEDIA_TYPE = "mediatype";
	
	/**
	 * Profit-adjustment columns of QListBeta: proadjvalue is INTEGER defaulting to 0, while
	 * proAdjValue2 and togglebtnprofitadj are TEXT not null, so insertVehicle needs non-null
	 * strings for both or the insert returns -1.
	 */
	public static final String TOGGLEBTNPROFITADJ = "togglebtnprofitadj";
	public static final String PROADJVALUE2 = "proAdjValue2";
	public static final String PROADJVALUE = "proadjvalue";
	public static final String CONDITION = "condition";
	public static final String COMPONENT = "component";
	/**
	 * Same text as QLIST_CREATION_DATE; insertVehicle and updateVehicle use this name for
	 * QListBeta.
	 */
	public static final String CREATION_DATE = "creationdate";
	/**
	 * The only nullable numeric index column in QListBeta; getAllVehicles and its variants return
	 * it as their last or next-to-last column.
	 */
	public static final String MILEAGE_INDEX = "mileageindex";
	public static final String PRICE = "price";
	
	
	/* Media List table */
	public static final String TABLE_MEDIA_LIST = "VehicleMediaList";
	/**
	 * "_id" is the autoincrement key of VehicleMedia and VehicleMediaList; deleteMedia and
	 * updateMedia match VehicleMedia rows on it, and getMediaListForQListId returns it first.
	 */
	public static final String MEDIAROW_ID = "_id";


	/* QListBeta / QList table columns */
	public static final String QLIST_MAIN_ID = "_id";
	public static final String LOOKUPTYPE = "lookuptype";
	/**
	 * Columns of QList that HistoryQlist also has under the same names, so insertQlistVehicle and
	 * insertHistoryTable both use these constants.
	 */
	public static final String QLIST_YEAR = "year";
	public static final String QLIST_MAKE = "make";
	public static final String QLIST_MODEL = "model";
	public static final String QLIST_SERIES = "series";
	public static final String QLIST_STYLE = "style";
	public static final String QLIST_UVC = "uvc";
	public static final String QLIST_MILEAGE = "mileage";
	/**
	 * From here to MEDIA the names are QListBeta columns; each one declared not null in
	 * DATABASE_CREATE must be given a value by insertVehicle, or the insert fails and returns -1.
	 */
	public static final String MILES = "miles";
	public static final String NAME = "name";
	public static final String NOTE = "note";
	public static final String REGIONAL_INDEX = "regionalindex";
	public static final String STOCK_NUMBER = "stocknumber";
	/**
	 * Declared INTEGER in QListBeta and CarfaxQlist but TEXT in QList and HistoryQlist;
	 * insertVehicle passes it as a String, and SQLite's integer affinity stores numeric text as an
	 * integer.
	 */
	public static final String UVC = "uvc";
	public static final String VALUE = "value";
	public static final String WVALUE = "wvalue";
	public static final String XCWVALUE = "xcwvalue";
	public static final String CWVALUE = "cwvalue";
	public static final String AWVALUE = "awvalue";
	public static final String RWVALUE = "rwvalue";
	public static final String ADD_DEDUCT = "addDeduct";
	public static final String ADD_DEDUCTS = "addDeducts";
	public static final String REGION = "region";
	public static final String DRILL_DOWN = "drillDown";
	public static final String VIN = "vin";
	public static final String VIN_DIALOG_INDEX = "vinDialogIndex";
	/**
	 * Integer column defaulting to 0; set by insertVehicle, always rewritten by updateVehicle and
	 * set alone by both updateVehicleMedia overloads.
	 */
	public static final String MEDIA = "media";
	/* QListBeta / QList table columns */
	
	
	/* CarFax table columns */
	public static final String CF_LIST_ID = "_id";
	/**
	 * CarfaxQlist columns: CF_LIST_ID is the key deleteCarfax(String) matches, and CF_CDATE
	 * ("reqdate") holds java.sql.Timestamp text that deleteOldCarfax compares with a date('now',
	 * ...) string.
	 */
	public static final String CF_VIN = "cfVIN";
	public static final String CF_STATUS = "vehistatus";
	public static final String CF_UVC = "uvc";
	public static final String CF_CDATE = "reqdate";
	/**
	 * getHistorySortlist and the history lookups reuse CF_YEAR, CF_MODEL and CF_UVC because their
	 * strings match HistoryQlist's year, model and uvc columns.
	 */
	public static final String CF_YEAR = "year";
	public static final String CF_MAKE = "make";
	public static final String CF_MODEL = "model";
	public static final String CF_SERIES = "series";
	public static final String CF_STYLE = "style";
	public static final String CF_LOOKUPTYPE = "lookuptype";
	public static final String CF_SERVICE = "service";
	/* CarFax table columns */
	
	/* Auto Check table columns */
	public static final String AC_LIST_ID = "_id";
	/**
	 * AutoCheckQlist columns; AC_REQDATE holds Timestamp text compared by deleteOldAutoCheck, and
	 * getAllAutoChecklist returns these six in declaration order.
	 */
	public static final String AC_VIN = "acVIN";
	public static final String AC_STATUS = "vehistatus";
	public static final String AC_YEAR = "year";
	public static final String AC_MODEL = "model";
	public static final String AC_REQDATE = "reqdate";
	/* Auto Check table columns */
	
	
	/* History table columns */
	public static final String H_LIST_ID = "_id";
	public static final String H_VIN = "VIN";
	public static final String H_STATUS = "vehistatus";
	public static final String H_YEAR = "year";
	public static final String H_MODEL = "model";
	public static final String H_REQDATE = "reqdate";
	public static final String H_SERVICE = "service";
	/* History table columns */
	
	
	/* MarketValue table columns */
	public static final String MV_LIST_ID = "_id";
	/**
	 * MarketValue columns: region holds a Region.abbr and saletype holds a SalesType.code, which
	 * is how getMarketValue turns description filters into rows through its sub-selects.
	 */
	public static final String MV_REGION = "region";
	public static final String MV_D4WD = "d4wd";
	public static final String MV_SALEPRICE = "saleprice";
	public static final String MV_MILEAGE = "mileage";
	public static final String MV_SALETYPE = "saletype";
	public static final String MV_SALEWEEK = "saleweek";
	/* MarketValue table columns */
	
	
	/* Region table columns */
	public static final String MR_REGION_ID = "_id";
	/**
	 * Region table columns; getMarketValue matches caller descriptions against description and
	 * maps them to abbr, and getAllRegion sorts by abbr.
	 */
	public static final String MR_REGION_CODE = "code";
	public static final String MR_REGION_DESCRIPTION = "description";
	public static final String MR_REGION_ABBR = "abbr";
	public static final String MR_REGION_COUNT = "totalcount";
	/* Region table columns */
	
	/* Profile Region table columns */
	public static final String PROFILE_MR_REGION_LIST_ID = "_id";
	/**
	 * ProfileRegion columns, filled by insertProfileRegion; getRegionForState reads region by
	 * state, and getAllProfileRegion sorts by state.
	 */
	public static final String PROFILE_MR_REGION_CODE = "code";
	public static final String PROFILE_MR_REGION_REGION = "region";
	public static final String PROFILE_MR_REGION_STATE = "state";
	public static final String PROFILE_MR_REGION_ABBR = "abbr";
	/* Profile Region table columns */
	
	/* SalesType table columns */
	public static final String MR_SALES_TID = "_id";
	/**
	 * SalesType columns; getMarketValue maps descriptions to code, and getAllSalesType sorts by
	 * description.
	 */
	public static final String MR_SALES_TCODE = "code";
	public static final String MR_SALES_TDESCRIPTION = "description";
	public static final String MR_SALES_TCOUNT = "totalcount";
	/* SalesType table columns */
	
	/*  Market Report Region table columns */
	public static final String TABLE_MARKET_REPORT_REGION = "marketreportregion";
	/**
	 * marketreportregion columns; getAllMarketReportRegion returns only rows whose count column is
	 * above 0.
	 */
	public static final String MRR_ID = "_id";
	public static final String MRR_CODE = "code";
	public static final String MRR_DESC = "desc";
	public static final String MRR_ABBR = "abbr";
	public static final String MRR_COUNT = "count";
	public static final String MRR_UVC="uvc";
	/* Market Report Region table columns */
	
	/* Market Report Sale Type columns */
	public static final String TABLE_MARKET_REPORT_SALETYPE = "marketreportsaletype";
	/**
	 * marketreportsaletype columns; MRST_COUNT is spelled "Count", which SQLite treats the same as
	 * "count" because identifiers are case-insensitive.
	 */
	public static final String MRST_ID = "_id";
	public static final String MRST_CODE = "code";
	public static final String MRST_DESC = "desc";
	public static final String MRST_COUNT = "Count";
	/* Market Report Sale Type columns */
	
	
	/* Market Report columns */
	public static final String TABLE_MARKET_REPORT = "marketreport";
	/**
	 * marketreport columns: MR_SALEPRICE maps to "price" and MR_SALEWEEK to "date", unlike the
	 * saleprice and saleweek names MarketValue uses for the same kind of data.
	 */
	public static final String MR_ID = "_id";
	public static final String MR_D4WD = "d4wd";
	public static final String MR_MILEAGE = "mileage";
	public static final String MR_REGION = "region";
	public static final String MR_SALEPRICE = "price";
	public static final String MR_SALETYPE = "saletype";
	public static final String MR_SALEWEEK = "date";
	/* Market Report columns */
	
	
	public static final String TABLE_HISTORY = "HistoryQlist";
	public static final String TABLE_AUTOCHECK = "AutoCheckQlist";
	public static final String TABLE_CARFAX = "CarfaxQlist";
	public static final String TABLE_MARKETVALUE = "MarketValue";
	public static final String TABLE_MR_REGION = "Region";
	public static final String TABLE_MR_SALESTYPE = "SalesType";
	public static final String TABLE_PROFILE_MR_REGION = "ProfileRegion";
	public static final String TABLE_QLIST_IMAGES_DATA = "Images";
	public static final String TABLE_QLIST_VIDEOS_DATA = "Videos";
	public static final String TABLE_QLIST_DATA = "QList";
	
	public static final String TABLE_QLIST_ADDDEDUCTS  = "qlist_adddeducts";
	
	
	/* QList table values */

	public static final String TABLE_QLIST_MEDIA = "QListMedia";
	
	/**
	 * QList-only column names; QLIST_VIN is "vehiclevin", which is why getAllQListData turns the
	 * sort key "vin" into this column.
	 */
	public static final String QLIST_LOOKUP_TYPE = "lookuptype";
	public static final String QLIST_VIN = "vehiclevin";
	public static final String QLIST_MILEAGE_RANGE_INDEX = "mileagerangeindex";
	public static final String QLIST_REGION_INDEX = "regionindex";
	
	/**
	 * QLIST_ID ("qlistid") links VehicleMedia rows to a QListBeta vehicle; QListMedia instead
	 * links through QLIST_ROWID ("id") and is keyed by QLIST_MEDIA_ID ("mediaid").
	 */
	public static final String QLIST_ID = "qlistid";
	public static final String QLIST_MEDIA_TYPE = "mediatype";
	public static final String QLIST_MEDIA_URL = "mediaurl";
	public static final String QLIST_MEDIA_ID = "mediaid";
	
	/* QList table values */
	
	/* QList Add Deducts table values */
	public static final String QLIST_ADDDEDUCTS_LOCKTYPE = "locktype";
	/**
	 * qlist_adddeducts has no key column, so getQListAddDeducts returns every row stored for a
	 * vehicle id, duplicates included.
	 */
	public static final String QLIST_ADDDEDUCTS_OPTION_AMOUNT = "optionamount";
	public static final String QLIST_ADDDEDUCTS_OPTION_DESC = "optiondesc";
	public static final String QLIST_ADDDEDUCTS_OPTION_NUMBER = "optionnumber";
	/* QList Add Deducts table values */
	
	
	/* QList Main table values */
	public static final String QLIST_NOTES = "notes";
	/**
	 * QList columns that only updateqList and updateQlistData write; insertQlistVehicle leaves
	 * them, along with condition and price, null.
	 */
	public static final String QLIST_STOCKNUM = "stocknum";
	/* QList Main table values */
	
	/*------ Creating Table's Fields -----*/
	
	private static final String DATABASE_CREATE =
	        "create table QListBeta(_id INTEGER  primary key autoincrement, "
	        + "condition TEXT not null, creationdate DATE not null, mileageindex INTEGER null, "
	        + "miles TEXT not null, name TEXT not null, "
	        + "note TEXT not null, regionalindex INTEGER not null, "
	        + "stocknumber TEXT not null, uvc INTEGER  not null, "
	        + "value INTEGER not null, xcwvalue INTEGER  not null, "
	        + "cwvalue INTEGER  not null, awvalue INTEGER not null, "
	        + "rwvalue INTEGER not null,addDeduct INTEGER  null, "
	        + "addDeducts TEXT null, addDeductsChk TEXT null, "
	        + "region TEXT  not null, regionFull TEXT  not null, vin TEXT  not null, "
	        + "vinDialogIndex INTEGER not null, "
	        + "media INTEGER  DEFAULT 0, "
	        + "drillDown INTEGER  not null, "
	        + "proadjvalue INTEGER  DEFAULT 0, " 
	        + "proAdjValue2 TEXT  not null, " 
	        + "togglebtnprofitadj TEXT not null"
	        
	        + ");";
	
	
	
	 /**
	  * Images rows are linked to a QList vehicle through the plain "id" column, which
	  * getAllImagesData and deleteQlistData filter on.
	  */
	 private static final String DATABASE_CREATE_IMAGES =
	        "CREATE TABLE Images(_imgid INTEGER PRIMARY KEY autoincrement,"
	        + "id INTEGER ," + "ipath TEXT ," + "isize TEXT ," + "creationdate DATE  "
	        + ")";
	 
	 /**
	  * Videos rows link to a QList vehicle through "id" in the same way; vsize stays null because
	  * insertVideosVehicle writes only the path and date.
	  */
	 private static final String DATABASE_CREATE_VIDEOS =
		        "CREATE TABLE Videos(_vid INTEGER PRIMARY KEY autoincrement,"
		        + "id INTEGER ," + "vpath TEXT ," + "vsize TEXT ," + "creationdate DATE  "
		        + ")";
	
	 
	 private static final String DATABASE_CREATE_OPTIONS =
		"create table QListOptions(_id INTEGER  primary key autoincrement, "
	        + "option TEXT not null, creationdate DATE not null, "
	        + "qlistid INTEGER  not null"
	        
	         + ");";
	 
	 /**
	  * Every CarfaxQlist column but vehistatus is not null, so a null year, model, vin, service or
	  * uvc makes insertCarfaxTable return -1.
	  */
	 private static final String DATABASE_CREATE_CARFAX =
		"create table CarfaxQlist(_id INTEGER  primary key autoincrement, "
	        + "year TEXT not null, model TEXT not null,"
	        + "cfVIN TEXT not null, reqdate DATE not null, uvc INTEGER not null,"
	        + " vehistatus INTEGER null, service TEXT not null"
	     + ");";
	            
	 /**
	  * Same shape as CarfaxQlist without uvc and service; only vehistatus may be null.
	  */
	 private static final String DATABASE_CREATE_AUTOCHECK =
		"create table AutoCheckQlist(_id INTEGER  primary key autoincrement, "
	        + "year TEXT not null, model TEXT not null,"
	        + "acVIN TEXT not null, reqdate DATE not null,"
			 + " vehistatus INTEGER null"
	    + ");";
	 
	 /**
	  * With AUTOINCREMENT the id only grows, so ascending id is insertion order, which
	  * deleteExtraRecordsFromHistory relies on to find the oldest rows; every other column is
	  * nullable.
	  */
	 private static final String DATABASE_CREATE_HISTORY =
		"CREATE TABLE HistoryQlist("
		 + "id INTEGER PRIMARY KEY autoincrement,"
		 + "creationdate DATE ,"
		 + "lookuptype TEXT ,"
		 + "make TEXT ,"
		 + "model TEXT ,"
		 + "series TEXT ,"
		 + "style TEXT ,"
		 + "uvc TEXT ,"
		 + "vin TEXT ,"
		 + "year TEXT "
		 + ")";
	             
	 /**
	  * No primary key or unique constraint, so repeated insertQlistAddDeducts calls with the same
	  * values add duplicate rows.
	  */
	 private static final String CREATE_QLIST_ADDDEDUCTS =
		"CREATE TABLE qlist_adddeducts(" 
	 	+ "id INTEGER," 
	 	+ "locktype TEXT ," 
	 	+ "optionamount TEXT ," 
		+ "optiondesc TEXT ," 
		+ "optionnumber TEXT "
	     + ")";
	 
	 /**
	  * mediaid is INTEGER PRIMARY KEY and so aliases the rowid; the id insertQlistMedia returns is
	  * the mediaid that deleteQlistMedia and getQlistMediaForID take.
	  */
	 private static final String CREATE_QLIST_MEDIA =
		"CREATE TABLE QListMedia(" 
	 	+ "mediaid INTEGER PRIMARY KEY autoincrement," 
	 	+ "id INTEGER," 
	 	+ "mediatype TEXT ," 
	 	+ "mediaurl TEXT "
	     + ")";
	 
	 /**
	  * Every column except the key is TEXT, so integer indexes and prices are stored as text and
	  * ordered as text: in getAllQListData "10" sorts before "9".
	  */
	 private static final String CREATE_QLIST =
			"CREATE TABLE QList(" 
		 +"id INTEGER PRIMARY KEY autoincrement," 
		 +"condition TEXT ," 
		 +"creationdate DATE ," 
		 +"lookuptype TEXT ," 
	 	 +"make TEXT ," 
		 +"mileage TEXT ," 
		 +"mileagerangeindex TEXT ," 
		 +"model TEXT ," 
		 +"notes TEXT ," 
		 +"price TEXT ," 
		 +"regionindex TEXT ," 
		 +"series TEXT ," 
		 +"stocknum TEXT ," 
		 +"style TEXT ," 
		 +"uvc TEXT ," 
		 +"vehiclevin TEXT ," 
		 +"year TEXT "
		 + ")";
	 
	 /**
	  * mileage and price are INTEGER, so sorting getAllMarketReports on them is numeric;
	  * insertMarketReport parses the incoming strings before storing.
	  */
	 private static final String CREATE_MARKET_REPORT =
	"CREATE TABLE marketreport(" 
	 	+ "_id INTEGER PRIMARY KEY autoincrement," 
	 	+ "d4wd TEXT ," 
	 	+ "mileage INTEGER ," 
	 	+ "region TEXT ," 
	 	+ " price INTEGER ,"
	    + "saletype TEXT ," 
	 	+ "date TEXT"
	     + ")";
	 
	 /**
	  * count is INTEGER so getAllMarketReportRegion's "count > 0" compares numbers;
	  * insertMarketReportRegion stores 0 when no count is given.
	  */
	 private static final String CREATE_MARKET_REPORT_REGION =
		"CREATE TABLE marketreportregion(" 
	 	+ "_id INTEGER PRIMARY KEY autoincrement," 
	 	+ "abbr TEXT ," 
	 	+ "count INTEGER ," 
	 	+ "code TEXT ," 
	 	+ " desc TEXT "
	     + ")";
	 
	 
	 private static final String CREATE_MARKET_REPORT_SALE_TYPE =
		"CREATE TABLE marketreportsaletype(" 
	 	+ "_id INTEGER PRIMARY KEY autoincrement," 
	 	+ "Count INTEGER ," 
	 	+ "code TEXT ," 
	 	+ "desc TEXT"
	     + ")";
	 
	 /* Media Table */
	 private static final String DATABASE_CREATE_MEDIA =
		 "create table " + TABLE_MEDIA + "(" + MEDIAROW_ID + " INTEGER  primary key autoincrement, " 
		          + QLIST_ID +" INTEGER  not null, "
				  + FMEDIA +" TEXT not null, "
				  + TMEDIA +" TEXT not null, "
				  + MEDIA_ID +" TEXT not null, "
				  + MEDIA_TYPE +" TEXT not null,"
				  + "creationdate TIMESTAMP default CURRENT_TIMESTAMP);";
				 
	 
	 
	 /* Media List Table */
	 private static final String DATABASE_CREATE_MEDIA_LIST =
		 "create table " + TABLE_MEDIA_LIST + "(" + MEDIAROW_ID + " INTEGER  primary key autoincrement, " 
		   		  + FMEDIA +" TEXT not null, "
				  + MEDIA_TYPE +" TEXT not null,"
				  + "creationdate TIMESTAMP default CURRENT_TIMESTAMP);";
		
	 
	 
	 /* Market Value Table */
	 private static final String DATABASE_CREATE_MARKET_VALUE =
		"create table MarketValue(_id INTEGER  primary key autoincrement, "
	        + "region TEXT not null, d4wd TEXT null, "
	        + "saleprice INTEGER not null, "
	        + "mileage INTEGER not null, "
	        + "saletype TEXT not null, saleweek  TEXT not null);";
	 
	 
	 /* Region Table */
	 private static final String DATABASE_CREATE_MR_REGION = 
		"create table Region(_id INTEGER  primary key autoincrement, "
	        + "code TEXT not null, "
			+ "description TEXT not null, "
	        + "abbr TEXT not null, totalcount TEXT not null);";
	 
	/* Profile Region Table */
	 private static final String DATABASE_CREATE_PROFILE_MR_REGION = 
		"create table ProfileRegion(_id INTEGER  primary key autoincrement, "
	        + "code TEXT not null, "
			+ "region TEXT not null, "
			+ "state TEXT not null, "
	        + "abbr TEXT not null);";
	 
	 
	 /* Sales Type Table */
	 private static final String DATABASE_CREATE_MR_SALES_TYPE = 
		"create table SalesType(_id INTEGER  primary key autoincrement, "
	        + "code TEXT not null, description TEXT not null,"
			+ " totalcount TEXT not null);";
	
	
	/*----- Creating Table's Fields ----- */
	
	
	private DatabaseHelper DBHelper;
	/**
	 * Set only by open() or read(); until one of them runs it is null and every data method throws
	 * NullPointerException.
	 */
	private SQLiteDatabase db;

	/**
	 * Kept only to build the helper in the constructor.
	 */
	private final Context context;
	

	/**
	 * Opens the file lazily: the first getWritableDatabase or getReadableDatabase call creates it
	 * and runs onCreate, and later opens at the same version run neither onCreate nor onUpgrade.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
	    DatabaseHelper(Context context)
	    {
	        // A null CursorFactory makes queries return the platform's default cursors.
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        this.ctx = context;
	    }
	    Context ctx;

	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	    	
	    	// Runs inside the transaction SQLiteOpenHelper opens around onCreate, so if any
	    	// statement throws, none of the tables are kept and the next open tries again; no
	    	// table refers to another, so the order does not matter.
	    	db.execSQL(DATABASE_CREATE);
	        db.execSQL(DATABASE_CREATE_IMAGES);
	        db.execSQL(DATABASE_CREATE_VIDEOS);
	    	db.execSQL(DATABASE_CREATE_OPTIONS);
	    	db.execSQL(DATABASE_CREATE_CARFAX);
	    	db.execSQL(DATABASE_CREATE_AUTOCHECK);
	    	db.execSQL(DATABASE_CREATE_HISTORY);
	    	
	    	db.execSQL(DATABASE_CREATE_MEDIA);
	    	db.execSQL(DATABASE_CREATE_MEDIA_LIST);
	    	
	    	db.execSQL(DATABASE_CREATE_MARKET_VALUE);
	    	db.execSQL(DATABASE_CREATE_MR_SALES_TYPE);
	    	db.execSQL(DATABASE_CREATE_MR_REGION);
	    	db.execSQL(DATABASE_CREATE_PROFILE_MR_REGION);
	    	
	    	db.execSQL(CREATE_MARKET_REPORT);
	    	db.execSQL(CREATE_MARKET_REPORT_REGION);
	    	db.execSQL(CREATE_MARKET_REPORT_SALE_TYPE);
	    	
	    	db.execSQL(CREATE_QLIST_ADDDEDUCTS);
	    	
	    	db.execSQL(CREATE_QLIST_MEDIA);
	    	
	    	db.execSQL(CREATE_QLIST);
	    	
	    	
	    	// Records DATABASE_VERSION in the file so later opens at this version go straight to
	    	// the existing schema.
	    	db.setVersion(DATABASE_VERSION);
	    	
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	    }
	}

	/**
	 * Builds the helper only; no file is touched until open() or read().
	 */
	public DatabaseAdapter(Context ctx)
	{
	    this.context = ctx;
	    DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns this so a caller can chain, as in new DatabaseAdapter(ctx).open(); creates the file
	 * and schema on first use.
	 */
	public DatabaseAdapter open() throws SQLException
	{
	    db = DBHelper.getWritableDatabase();
	    return this; 
	}
	
	/**
	 * getReadableDatabase normally hands back the same writable handle and only falls back to a
	 * read-only one when the file cannot be opened for writing, in which case the write methods
	 * fail.
	 */
	public DatabaseAdapter read() throws SQLException
	{
	    db = DBHelper.getReadableDatabase();
	    return this; 
	}

	/**
	 * Closes the helper's handle; db still points at the closed object, so open() or read() must
	 * run again before any further call.
	 */
	public void close()
	{
	    DBHelper.close();
	}
	
	
	/**
	 * Records a file path in two places: VehicleMediaList keeps one row per path, VehicleMedia one
	 * row per vehicle and path. Returns the new VehicleMedia row id, -1 if that insert fails, or 0
	 * when the pair already exists. Example: a path added for vehicle 3 then vehicle 5 gives one
	 * list row and two media rows; adding it for vehicle 3 again returns 0.
	 */
	public long insertMedia(String fmedia, String tmedia, String mediaid, String mediatype, int qlistid){
		
		// VehicleMediaList table
		String crtSql = "select count(fmedia) from VehicleMediaList where fmedia = ?";		
		SQLiteStatement statement = db.compileStatement(crtSql);
		// String.valueOf turns a null path into the text "null", so bindString, which rejects
		// null, always gets a value.
		statement.bindString(1, String.valueOf(fmedia));
	    long mediaCnt = statement.simpleQueryForLong();
	    
	    if( (mediaCnt) <= 0 ) {
	    	
	    	ContentValues initialValues = new ContentValues();
	    	
	    	initialValues.put(FMEDIA, fmedia);
	    	initialValues.put(MEDIA_TYPE, mediatype);
	    	
	    	// The insert result here is not checked; only the VehicleMedia insert decides the
	    	// return value.
	    	db.insert(TABLE_MEDIA_LIST, null, initialValues);
	    		
	    }
	    // VehicleMediaList table
	    
	    
	    // VehicleMedia table
	    
	    crtSql = "select count(qlistid) from VehicleMedia where qlistid ="+qlistid+" AND fmedia = ?";		
		// The vehicle id is concatenated as a number while the path is bound, so the count covers
		// exactly this vehicle and path.
		statement = db.compileStatement(crtSql);
		statement.bindString(1, String.valueOf(fmedia));
	    mediaCnt = statement.simpleQueryForLong();
	    
	    if( (mediaCnt) <= 0 ) {
	    	
	    	ContentValues vargs = new ContentValues();
	    	
	    	vargs.put(FMEDIA, fmedia);
	    	vargs.put(TMEDIA, tmedia);
	    	vargs.put(MEDIA_ID, mediaid);
	    	vargs.put(MEDIA_TYPE, mediatype);
	       	
	    	vargs.put(QLIST_ID, qlistid);
	    	
	    	return db.insert(TABLE_MEDIA, null, vargs);
	    	
	    }
	    
	    
	    // 0 cannot be confused with a real row id, because SQLite row ids start at 1.
	    return 0;
	}
	
	/**
	 * Counts VehicleMedia rows for one vehicle; the id is an int, so it is concatenated straight
	 * into the SQL.
	 */
	public long getMediaCount(int qlistid){
		
		String crtSql = "select count(qlistid) from VehicleMedia where qlistid ="+qlistid;		
		SQLiteStatement statement = db.compileStatement(crtSql);
	    return statement.simpleQueryForLong();
		
	}
	/**
	 * Counts VehicleMedia rows with this path across all vehicles; rows added by
	 * insertMedia(ArrayList) are counted too, and that path does no per-vehicle check.
	 */
	public long getMediaCount(String fmedia){
		
		String crtSql = "select count(qlistid) from VehicleMedia where fmedia =?";		
		SQLiteStatement statement = db.compileStatement(crtSql);
		statement.bindString(1, String.valueOf(fmedia));
	    return statement.simpleQueryForLong();
		
	}
	
	/**
	 * Counts VehicleMediaList rows for the path; deleting vehicle links leaves these rows, so the
	 * count stays after the media is unlinked.
	 */
	public long getMediaTakenInsideAppCount(String fmedia){
		
		String crtSql = "select count(fmedia) from VehicleMediaList where fmedia =?";		
		SQLiteStatement statement = db.compileStatement(crtSql);
		statement.bindString(1, String.valueOf(fmedia));
		
	    return statement.simpleQueryForLong();
		
	}
	
	/**
	 * Each ContentValues must carry FMEDIA and MEDIA_TYPE, or toString on a missing value throws
	 * NullPointerException. With entries a.jpg (image) and b.mp4 (video), fileName ends as b.mp4,
	 * and if b.mp4 is new the list gets (b.mp4, image) and (b.mp4, video). Every entry then goes
	 * into VehicleMedia unchecked. An empty list inserts nothing and returns true.
	 */
	public boolean insertMedia(ArrayList<ContentValues> initialValues)
	{
			
		// the last entry's file name is the one recorded in VehicleMediaList
		String fileName = "";
			
		for(int k = 0; k < initialValues.size(); k++){
			fileName = initialValues.get(k).get(FMEDIA).toString();
		}
		
	
		// VehicleMediaList table
		String crtSql = "select count(fmedia) from VehicleMediaList where fmedia = ?";		
		SQLiteStatement statement = db.compileStatement(crtSql);
		statement.bindString(1, fileName);
	    long mediaCnt = statement.simpleQueryForLong();
	    
	    if( (mediaCnt) <= 0 ) {
	    	
	    	ContentValues initialVal = new ContentValues();
	    	// One ContentValues is reused; each pass overwrites both keys before the insert, so no
	    	// value from an earlier pass is carried over.
	    	for(int m=0; m < initialValues.size(); m++){
	    		initialVal.put(FMEDIA, fileName);
	    		initialVal.put(MEDIA_TYPE, initialValues.get(m).get(MEDIA_TYPE).toString());
	    	
	    		db.insert(TABLE_MEDIA_LIST, null, initialVal);
	    	}
	    		
	    }
	    // VehicleMediaList table
		
		boolean res = true;
		// No transaction wraps these inserts, so the ones before a failure stay; the method only
		// reports the failure by returning false.
		for(int j = 0; j < initialValues.size(); j++){
			
		    long result = db.insert(TABLE_MEDIA, null, initialValues.get(j));
		    
		    if ( result == -1 ){
			    res = false;
		    }
		}
		return res;
	    
	}
	 
	 /**
	  * Moves one VehicleMedia row to another vehicle. A non-numeric rowId throws
	  * NumberFormatException before the transaction starts; otherwise it returns 1 when the
	  * statement runs and 0 when it throws SQLException, whether or not a row had that id.
	  */
	 public int updateMedia(String rowId, int qlistid){
	        
		 int rowid = Integer.parseInt(rowId);
		 int ret = 0;
		 
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "UPDATE "+DatabaseAdapter.TABLE_MEDIA+"   SET "+DatabaseAdapter.QLIST_ID+"="+qlistid ;
	        	// "_ID" matches the "_id" column because SQLite identifiers are case-insensitive.
	        	qry += " WHERE   _ID="+rowid;
	        	db.execSQL(qry);
	        	// Marking success before the finally block is what lets endTransaction commit; if
	        	// execSQL throws, this is skipped and the transaction rolls back.
	        	db.setTransactionSuccessful();
	        	
	        	ret = 1;
	        	
	        }
	        catch(SQLException e ){
	        	ret = 0;
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	        return ret;
	        
	        
	    }
	
	
	
	 /**
	  * Deletes one VehicleMedia row by key; an SQL error is swallowed, and a non-numeric id throws
	  * NumberFormatException.
	  */
	 public void deleteMedia(String id){

		 int rowid = Integer.parseInt(id);
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA + "   WHERE   "+DatabaseAdapter.MEDIAROW_ID+"="+rowid;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	 }
	
	/**
	 * Each id is turned into text then parsed, so Integer or String elements both work. Every
	 * delete has its own transaction, so one failure rolls back only that row; a non-numeric
	 * element throws out of the loop after the earlier deletes have committed.
	 */
	public void deleteImages(List ids){
		
		for(int i=0; i<ids.size(); i++){
			
			String id = ids.get(i).toString();
			int rowid = Integer.parseInt(id);
			db.beginTransaction();
			try{
				
				String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_QLIST_IMAGES_DATA  + "  WHERE " +DatabaseAdapter.IMAGE_ROW_ID+"=" +rowid ;
				db.execSQL(qry);
				db.setTransactionSuccessful();
				
			}
			catch(SQLException e ){
				
			}
			finally {
				db.endTransaction();
			}
		}
		
	}
	
	/**
	 * Same per-id loop as deleteImages, applied to Videos and its _vid key.
	 */
	public void deleteVideos(List ids){
		
		for(int i=0; i<ids.size(); i++){
			
			String id = ids.get(i).toString();
			int rowid = Integer.parseInt(id);
			db.beginTransaction();
			try{
				
				String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_QLIST_VIDEOS_DATA  + "  WHERE " +DatabaseAdapter.VIDEO_ROW_ID+" = " +rowid ;
				db.execSQL(qry);
				db.setTransactionSuccessful();
				
			}
			catch(SQLException e ){
				
			}
			finally {
				db.endTransaction();
			}
		}
		
	}
	
	
	/**
	 * Same per-id loop against VehicleMedia by _id; VehicleMediaList rows for the paths stay.
	 */
	public void deleteMedia(List ids){
		
		
		for(int i=0; i<ids.size(); i++){
			
			String id = ids.get(i).toString();
			int rowid = Integer.parseInt(id);
			db.beginTransaction();
			try{
				
				String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA + "   WHERE   "+DatabaseAdapter.MEDIAROW_ID+"="+rowid;
				db.execSQL(qry);
				db.setTransactionSuccessful();
				
			}
			catch(SQLException e ){
				
			}
			finally {
				db.endTransaction();
			}
		}
	     
	}
	
	
	/**
	 * Unlinks every media row for one vehicle; VehicleMediaList is left alone, so
	 * getMediaTakenInsideAppCount still counts those paths.
	 */
	public void deleteAllMediaForAVehicle(int qlistid){

		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA + "   WHERE   "+DatabaseAdapter.QLIST_ID+"="+qlistid;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	 }
	 
	 
	 /**
	  * Empties VehicleMedia for every vehicle while keeping VehicleMediaList.
	  */
	 public void deleteAllMediaForAllVehicle(){

		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA ;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	 }
	
	 /**
	  * The three overloads run the same query and return columns in the order _id, fmedia, tmedia,
	  * mediaid, mediatype (indexes 0 to 4). This one parses the id first and throws
	  * NumberFormatException on non-numeric text.
	  */
	 public Cursor getMediaListForQListId(String qlistid) 
	    {
		 	int candId = Integer.parseInt(qlistid);
		 	String qry = ( QLIST_ID + " = "+candId);
	        return db.query(TABLE_MEDIA, new String[] {
	        		MEDIAROW_ID,FMEDIA, TMEDIA, MEDIA_ID,
	        		MEDIA_TYPE}, 
	        		qry, null, 
	        		null, null, null);
	    }
	 
	 public Cursor getMediaListForQListId(int qlistid) 
	    {
		 	
		 	String qry = ( QLIST_ID + " = "+qlistid);
	        return db.query(TABLE_MEDIA, new String[] {
	        		MEDIAROW_ID,FMEDIA, TMEDIA, MEDIA_ID,
	        		MEDIA_TYPE}, 
	        		qry, null, 
	        		null, null, null);
	    }
	 
	 /**
	  * The long overload takes a row id such as insertVehicle's return value without a cast.
	  */
	 public Cursor getMediaListForQListId(long qlistid) 
	    {
		 	
		 	String qry = ( QLIST_ID + " = "+qlistid);
	        return db.query(TABLE_MEDIA, new String[] {
	        		MEDIAROW_ID,FMEDIA, TMEDIA, MEDIA_ID,
	        		MEDIA_TYPE}, 
	        		qry, null, 
	        		null, null, null);
	    }
	 
	 /**
	  * No filter and no order, so rows come back in the order SQLite chooses.
	  */
	 public Cursor getAllMediaForAllQListIds() 
	    {
	        return db.query(TABLE_MEDIA, new String[] {
	        		MEDIAROW_ID,FMEDIA, TMEDIA, MEDIA_ID,
	        		MEDIA_TYPE}, 
	        		null, null, null, null, null);
	    }
	
	 
	 /**
	  * Inserts one QListBeta row and returns its _id, or -1 when a not-null column gets null. A
	  * null date throws NullPointerException before the insert. The date is stored as
	  * Date.toString() text, which begins with the weekday name, so sorting on this column is
	  * alphabetical rather than by time.
	  */
	 public long insertVehicle(Date date,String condition,String mileageIndex,
			 String miles,String name,String note,String regionalIndex,
			 String stockNumber,String uvc,String value,String xcwvalue,String cwvalue,
			 String awvalue,String rwvalue,int addDeduct,String addDeducts,
			 String addDeductsChk,String region,String regionFull,
			 String vin,int drillDown,int vinDialogIndex,int media,int proadjvalue,String proAdjvalue2,String toggleBtnProfitAdj) {
		 
		
		 ContentValues vargs = new ContentValues();
		 
		 // QListBeta fields
		 vargs.put(CONDITION, condition);
    	 vargs.put(CREATION_DATE, date.toString());
    	 vargs.put(MILEAGE_INDEX, mileageIndex);
    	 vargs.put(MILES, miles);
    	 vargs.put(NAME, name);
    	 vargs.put(NOTE, note);
    	 vargs.put(REGIONAL_INDEX, regionalIndex);
    	 vargs.put(STOCK_NUMBER, stockNumber);
    	 vargs.put(UVC, uvc);
    	 vargs.put(VALUE, value);
    	 vargs.put(XCWVALUE, xcwvalue);
    	 vargs.put(CWVALUE, cwvalue);
    	 vargs.put(AWVALUE, awvalue);
    	 vargs.put(RWVALUE, rwvalue);
    	 vargs.put(ADD_DEDUCT, addDeduct);
    	 vargs.put(ADD_DEDUCTS, addDeducts);
    	 vargs.put(ADD_DEDUCTS_CHK, addDeductsChk);
    	 vargs.put(REGION, region);
    	 vargs.put(REGION_FULL, regionFull);
    	 vargs.put(VIN, vin);
    	 vargs.put(DRILL_DOWN, drillDown);
    	 vargs.put(VIN_DIALOG_INDEX, vinDialogIndex);
    	 vargs.put(MEDIA, media);
    	 
    	 vargs.put(PROADJVALUE, proadjvalue);
    	 vargs.put(PROADJVALUE2, proAdjvalue2);
    	 vargs.put(TOGGLEBTNPROFITADJ, toggleBtnProfitAdj);
    	 
		 return db.insert(TABLE_QLIST, null, vargs);
		 
	 }
	 
	 /* query for Qlist -----------------  */
	 
	 public long insertQlistVehicle(
			 
			 	Date date, String year, String make, String model, String series,
			 	String style, String vehiclevin, String uvc, String lookuptype,
			 	String mileage, int mileagerangeindex, int regionindex) {

		// Inserts a QList row and returns its id; mileagerangeindex and regionindex are ints but
		// land in TEXT columns as text. Any exception, such as a null date, is printed and -1 is
		// returned with nothing written.
		ContentValues vargs = new ContentValues();
		try {
			vargs.put(QLIST_CREATION_DATE, date.toString());
			vargs.put(QLIST_YEAR, year);
			vargs.put(QLIST_MAKE, make);
			vargs.put(QLIST_MODEL, model);
			vargs.put(QLIST_SERIES, series);
			vargs.put(QLIST_STYLE, style);
			vargs.put(QLIST_VIN, vehiclevin);
			vargs.put(QLIST_UVC, uvc);
			vargs.put(QLIST_LOOKUP_TYPE, lookuptype);
			vargs.put(QLIST_MILEAGE, mileage);
			vargs.put(QLIST_MILEAGE_RANGE_INDEX, mileagerangeindex);
			vargs.put(QLIST_REGION_INDEX, regionindex);
			

			return db.insert(TABLE_QLIST_DATA, null, vargs);
		} catch (Exception e) 
		 {
			e.printStackTrace();
		}
		 return -1;
	 }
	 
	 /**
	  * Adds one add/deduct row for a QList vehicle; the vehicle id goes into "id". Returns the new
	  * rowid, or -1 if building the values throws.
	  */
	 public long insertQlistAddDeducts(long qlistid,String locktype,String optionamount,String optiondesc,
			 String optionnumber) {

		ContentValues vargs = new ContentValues();
		try {
			vargs.put(QLIST_ROWID, qlistid);
			vargs.put(QLIST_ADDDEDUCTS_LOCKTYPE, locktype);
			vargs.put(QLIST_ADDDEDUCTS_OPTION_AMOUNT, optionamount);
			vargs.put(QLIST_ADDDEDUCTS_OPTION_DESC, optiondesc);
			vargs.put(QLIST_ADDDEDUCTS_OPTION_NUMBER, optionnumber);
			


			return db.insert(TABLE_QLIST_ADDDEDUCTS, null, vargs);
		} catch (Exception e) 
		 {
			e.printStackTrace();
		}
		 return -1;
	 }
	 
	 /*------------------ query for Qlist */

	 /* insert in images field */
    public long insertImagesVehicle(Date date,String ipath,String isize,int qid) {

		 // The vehicle id is written under QLIST_ROWID ("id"), the column getAllImagesData and
		 // deleteQlistData filter on; a null date is caught and gives -1.
		 ContentValues vargs = new ContentValues();
		 try{
    	 vargs.put(QLIST_CREATION_DATE, date.toString());
    	 
    	 vargs.put(IMAGE_FMEDIA, ipath);
    	 vargs.put(IMAGE_SIZE, isize);
    	 vargs.put(QLIST_ROWID, qid);
    	 
		 return db.insert(TABLE_QLIST_IMAGES_DATA, null, vargs);
		 }
		 catch (Exception e) 
		 {
		          e.printStackTrace();
		 }
		 return -1;
		 
	 }
    
    
    /* insert in Media field */
    public long insertQlistMedia(int qlistId,String mediaurl,String mediatype) {

		 // The returned row id equals the new mediaid, since mediaid aliases the rowid; callers
		 // pass it to deleteQlistMedia and getQlistMediaForID.
		 ContentValues vargs = new ContentValues();
		 try{
    	 
    	 vargs.put(QLIST_MEDIA_URL, mediaurl);
    	 vargs.put(QLIST_ROWID, qlistId);
    	 vargs.put(QLIST_MEDIA_TYPE, mediatype);
    	 
		 return db.insert(TABLE_QLIST_MEDIA, null, vargs);
		 }
		 catch (Exception e) 
		 {
		          e.printStackTrace();
		 }
		 return -1;
		 
	 }
    
    
    /**
     * Stores the Uri as text; a null date or Uri throws inside the try and the method returns -1
     * without writing.
     */
    public long insertVideosVehicle(Date date,Uri vpath,int qid) {

		 ContentValues vargs = new ContentValues();
		 try{
    	 vargs.put(QLIST_CREATION_DATE, date.toString());
    	 
    	 vargs.put(VIDEO_FMEDIA, vpath.toString());
    	 vargs.put(QLIST_ROWID, qid);
		 return db.insert(TABLE_QLIST_VIDEOS_DATA, null, vargs);
		 }
		 catch (Exception e) 
		 {
		          e.printStackTrace();
		 }
		 return -1;
    	
    }
   
	 public long insertCarfaxTable(String year,String model,String vin,Date date,
			 String vStatus,String service,String uvc) {
		 
		 
		 ContentValues vargs = new ContentValues();
		 
		 vargs.put(CF_YEAR, year);
		 vargs.put(CF_MODEL, model);
		 vargs.put(CF_VIN, vin);
		 // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" text, which sorts in time order and
		 // compares correctly with SQLite's "YYYY-MM-DD" date() output; deleteOldCarfax depends on
		 // this.
		 vargs.put(CF_CDATE, new java.sql.Timestamp(date.getTime()).toString());
		 vargs.put(CF_STATUS, vStatus);
		 vargs.put(CF_SERVICE, service);
		 vargs.put(CF_UVC, uvc);
		
		 // Returns -1 when a not-null column is null, because insert reports errors instead of
		 // throwing.
		 return db.insert(TABLE_CARFAX, null, vargs);
		 
	 }

	 public long insertAutoCheckTable(String year,String model,String vin,Date date,
			 String vStatus) {
		 
		 
		 ContentValues vargs = new ContentValues();
		 
		 vargs.put(AC_YEAR, year);
		 vargs.put(AC_MODEL, model);
		 vargs.put(AC_VIN, vin);
		 // Same Timestamp text as the Carfax insert, so deleteOldAutoCheck's 60-day comparison
		 // works the same way.
		 vargs.put(AC_REQDATE, new java.sql.Timestamp(date.getTime()).toString());
		 vargs.put(AC_STATUS, vStatus);
		 
		
		 return db.insert(TABLE_AUTOCHECK, null, vargs);
		 
	 }

    /* Insert into Market Report Sale Type tab */
     public long insertMarketReportSaleType(String code,String count,String desc) {
		 
		 
		 // A null count is stored as 0. A non-numeric count throws NumberFormatException, which is
		 // caught, and -1 comes back with no row inserted.
		 ContentValues vargs = new ContentValues();
		 
		try{
			vargs.put(MRST_CODE, code);
			
			if(count!=null){
				vargs.put(MRST_COUNT, Integer.parseInt(count));
			}else{
				vargs.put(MRST_COUNT, Integer.parseInt("0"));
			}
			
			vargs.put(MRST_DESC, desc);
		}
		catch (Exception e) 
		 {
			 e.printStackTrace();
			 return -1;
		 }
		 return db.insert(TABLE_MARKET_REPORT_SALETYPE, null, vargs);
		 
	 }
     
     /* Insert into Market Report Region tab */
     public long insertMarketReportRegion(String abbr,String code,String count,String desc) {
		 
		 
		 // Same rules as the sale-type insert: null count becomes 0, non-numeric count returns -1
		 // before any insert.
		 ContentValues vargs = new ContentValues();
		 
		try{
			vargs.put(MRR_ABBR, abbr);
			vargs.put(MRR_CODE, code);
			
			if(count!=null){
				vargs.put(MRR_COUNT, Integer.parseInt(count));
			}else{
				vargs.put(MRR_COUNT, Integer.parseInt("0"));
			}
			
			vargs.put(MRR_DESC, desc);
			
			
		}
		 catch (Exception e) 
		 {
			 e.printStackTrace();
			 return -1;
		 }
		 return db.insert(TABLE_MARKET_REPORT_REGION, null, vargs);
		 
	 }
     
     /* Insert into Market Report tab */
     public long insertMarketReport(String d4wd,String mileage,String region,String price,String SaleType,String date) {
		 
		 
		 // Mileage and price are each parsed to int, a null value becoming 0; text such as
		 // "12,500" fails the parse, so -1 comes back and nothing is inserted.
		 ContentValues vargs = new ContentValues();
		 
		try{
			vargs.put(MR_D4WD, d4wd);
			vargs.put(MR_REGION, region);
			
			if(mileage!=null){
				vargs.put(MR_MILEAGE, Integer.parseInt(mileage));
			}else{
				vargs.put(MR_MILEAGE, Integer.parseInt("0"));
			}
			
			if(price!=null){
				vargs.put(MR_SALEPRICE, Integer.parseInt(price));
			}else{
				vargs.put(MR_SALEPRICE, Integer.parseInt("0"));
			}
			
			vargs.put(MR_SALETYPE, SaleType);
			vargs.put(MR_SALEWEEK, date);
		}
		 catch (Exception e) 
		 {
			 e.printStackTrace();
			 return -1;
		 }
		 return db.insert(TABLE_MARKET_REPORT, null, vargs);
		 
	 }
	 
	 
	
	 /**
	  * First counts rows matching all six fields; if any match, it deletes every row with the
	  * given uvc. Then it trims, then inserts, returning the new id or -1. vStatus is stored under
	  * lookuptype, which getHistorylistForVinAndService later matches as the service.
	  */
	 public long insertHistoryTable(String year,String model,String make,
			 String series,String style,String vin,Date date,
			 String vStatus,String uvc) {
		 
		 
		 //Remove duplicate records
		 String crtSql = "select count(*) from HistoryQlist where " +
		 		"year =? AND make =? AND model =? AND series =? " +
		 				"AND style =? AND vin =? ";
		 
		 
		 SQLiteStatement vs = db.compileStatement(crtSql);
		 // String.valueOf binds a null argument as the text "null", so a null field never matches
		 // a stored NULL and the count ignores such rows.
		 vs.bindString(1, String.valueOf(year));
		 vs.bindString(2, String.valueOf(make));
		 vs.bindString(3, String.valueOf(model));
		 vs.bindString(4, String.valueOf(series));
		 vs.bindString(5, String.valueOf(style));
		 vs.bindString(6, String.valueOf(vin));
		
		    long cnt = vs.simpleQueryForLong();
		    
		 if( (cnt) > 0 ){
		    	
			 db.beginTransaction();
			 String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_HISTORY + " where  "+ DatabaseAdapter.QLIST_UVC + " =?";
			 // The uvc is bound as an argument, not concatenated, so any text value is matched
			 // literally.
			 db.execSQL(qry, new Object[] {String.valueOf(uvc)});
			 db.setTransactionSuccessful();
			 db.endTransaction();
		 
		 }
		 
		 
		 ContentValues vargs = new ContentValues();
		 
		 try{
			 // A null date throws here and the method returns -1, but the duplicate delete above
			 // has already been committed.
			 vargs.put(QLIST_CREATION_DATE, date.toString());
			 vargs.put(QLIST_LOOKUP_TYPE, vStatus);
			 vargs.put(QLIST_MAKE, make);
			 vargs.put(QLIST_MODEL, model);
			 vargs.put(QLIST_SERIES, series);
			 vargs.put(QLIST_STYLE, style);
			 vargs.put(QLIST_UVC, uvc);
			 vargs.put(VIN, vin);
			 vargs.put(QLIST_YEAR, year);
			 
			// keep the table at 25 records: delete the oldest extras
			 
			 String crSql = "select count(*) from HistoryQlist";		
			 SQLiteStatement stm = db.compileStatement(crSql);
			
			    long cont = stm.simpleQueryForLong();
			   
			 // The count is taken before the new row is inserted: with 30 rows, 5 are deleted
			 // leaving 25, and the insert makes 26.
			 if( (cont) > 25 ){
			    	
				 deleteExtraRecordsFromHistory(cont-25);
				 
			 }
			 
			 
		 }
		 catch (Exception e) 
		 {
			 e.printStackTrace();
			 return -1;
		 }
		 
		 return db.insert(TABLE_HISTORY, null, vargs);
		 
	 }
	 /**
	  * Deletes the x rows with the lowest ids, which with AUTOINCREMENT are the x oldest inserts;
	  * x = 3 removes the three earliest rows.
	  */
	 private void deleteExtraRecordsFromHistory(long x){

		 db.beginTransaction();
		 String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_HISTORY
				 + " where  " + DatabaseAdapter.QLIST_ROWID + " in ( select id from  "+DatabaseAdapter.TABLE_HISTORY+"  order by "+DatabaseAdapter.QLIST_ROWID + "  ASC limit "+x+")";
		 db.execSQL(qry);
		 db.setTransactionSuccessful();
		 db.endTransaction();
			 
	 }
	
	/**
	 * Empties marketreport, marketreportregion and marketreportsaletype in one transaction, so the
	 * three deletes commit together.
	 */
	public void deleteFromMarketTables(){
		 
		 db.beginTransaction();
	     db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MARKET_REPORT);
	     db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MARKET_REPORT_REGION);
	     db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MARKET_REPORT_SALETYPE);
	     db.setTransactionSuccessful();
	     db.endTransaction();
	        
	    }
	
	
	
	/**
	 * Overwrites every listed QList field for the row, writing null where an argument is null;
	 * notes is not touched. miles goes to mileage, mileageIndex to mileagerangeindex and
	 * regionalIndex to regionindex. Returns the number of rows changed (0 or 1), or -1 when an
	 * exception such as a null date is caught.
	 */
	public long updateQlistData(int rowId,String condition,String lookuptype,
			String make,String miles,String mileageIndex,String model,String price,String regionalIndex,
			Date creationdate,String series,String stocknumber,String style,String uvc,
			String vin,String year){
        
    
        try{
        	ContentValues args = new ContentValues();
       
        	
        	args.put(QLIST_CONDITION, condition);
        	args.put(QLIST_CREATION_DATE, creationdate.toString());
        	args.put(QLIST_MILEAGE_RANGE_INDEX, mileageIndex);
        	args.put(QLIST_MILEAGE, miles);
        	
        	args.put(QLIST_MAKE, make);
        	args.put(QLIST_YEAR, year);
        	
        	args.put(QLIST_SERIES, series);
        	args.put(QLIST_STYLE, style);
        	args.put(QLIST_MODEL, model);
        	
        	args.put(QLIST_PRICE, price);
        	args.put(QLIST_LOOKUP_TYPE, lookuptype);
        	args.put(QLIST_REGION_INDEX, regionalIndex);
        	args.put(QLIST_STOCKNUM, stocknumber);
        	args.put(QLIST_UVC, uvc);
        	args.put(QLIST_VIN, vin);
        	
        	// The id is quoted, as in '5'; the INTEGER key's affinity converts that text back to
        	// 5, so the match still works.
        	return db.update(DatabaseAdapter.TABLE_QLIST_DATA, args, QLIST_ROWID + "='" + rowId + "'", null);
        
        }
        catch(Exception e ){
        	e.printStackTrace();
        }

        return -1;
        
    }
	
	/**
	 * Updates the five editable QList fields and returns the changed row count as a Long, or -1 if
	 * an exception is caught.
	 */
	public Long updateqList(int rowId,String notes,String stocknum,String condition,String price,String mileage)
	{
		try
		{
			ContentValues args = new ContentValues();
			
			args.put(QLIST_NOTES, notes);
			args.put(QLIST_PRICE, price);
			args.put(QLIST_CONDITION, condition);
			args.put(QLIST_STOCKNUM, stocknum);
			args.put(QLIST_MILEAGE, mileage);
			
			return (long) db.update(TABLE_QLIST_DATA, args, QLIST_ROWID + "='" + rowId + "'", null);
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return (long) -1;
	}
	
	 /**
	  * Deletes the QList row and the Images and Videos rows linked by "id", without a transaction,
	  * so an earlier delete stays if a later one throws. Only QList, Images and Videos are touched
	  * here. The return value is the number of video rows deleted, or -1.
	  */
	 public long deleteQlistData(int rowId)
	    {
            try
            {
    	        db.delete(DatabaseAdapter.TABLE_QLIST_DATA, QLIST_ROWID + "='" + rowId + "'", null);
            db.delete(DatabaseAdapter.TABLE_QLIST_IMAGES_DATA, QLIST_ROWID + "='" + rowId + "'", null);

            return    db.delete(DatabaseAdapter.TABLE_QLIST_VIDEOS_DATA, QLIST_ROWID + "='" + rowId + "'", null);
            }
            catch (Exception e)
            {
            e.printStackTrace();
            }
            return -1;
	    }
	
	
	
	
    /**
     * Builds an UPDATE from the non-blank fields only, leaving the others as they are; a null date
     * is skipped, but a null string throws NullPointerException on trim(), which the SQLException
     * catch does not take. media is always written, so the statement never ends up with an empty
     * SET list.
     */
    public void updateVehicle(String rowId, Date date,String condition,String miles,
    		String name,String note,String stockNumber,String value,String vin,int media) {
        
    	int rowid = Integer.parseInt(rowId);
    	
        db.beginTransaction();
    	try{
    		
    		List<Object> bindArgs = new ArrayList<Object>();
    		String qry = "UPDATE QLISTBETA   SET ";
        	
    		if(condition.trim().length() > 0){
    			// The first field replaces the statement rather than appending, so when condition
    			// is present the text reads "SET condition=?" with no leading comma.
    			qry = "UPDATE QLISTBETA   SET condition=?";
    			bindArgs.add(condition);
    		}
    		if(date!=null){
    			qry += ", creationdate=?";
    			bindArgs.add(date.toString());
    		}
    		if(miles.trim().length() > 0){
    			qry += ", miles=?";
    			bindArgs.add(miles);
    		}
    		if(name.trim().length() > 0){
    			qry += ", name=?";
    			bindArgs.add(name);
    		}
    		if(note.trim().length() > 0){
    			qry += ", note=?";
    			bindArgs.add(note);
    		}
    		if(stockNumber.trim().length() > 0){
    			qry += ", stocknumber=?";
    			bindArgs.add(stockNumber);
    		}
    		if(vin.trim().length() > 0){
    			qry += ", vin=?";
    			bindArgs.add(vin);
    		}
    		if(value.trim().length() > 0){
    			qry += ", value=?";
    			bindArgs.add(value);
    		}
    		
    		qry += ", media="+media;
        	
        	
        	qry += " WHERE   _ID="+rowid;
        	// When condition is blank the text reads "SET , creationdate=?"; the replace turns it
        	// into "SET creationdate=?". Bind arguments were added in the same order as their
        	// placeholders.
        	db.execSQL(qry.replace("SET ,", "SET"), bindArgs.toArray());
        	db.setTransactionSuccessful();
        	
        }
        catch(SQLException e ){
        	
        }
        finally {
            db.endTransaction();
        }
    }
    
    
    
    
    /**
     * Sets media on one QListBeta row without a transaction; returns 1 when the statement ran and
     * 0 on SQLException, not whether a row matched.
     */
    public int updateVehicleMedia(String rowId, int media) {
        
    	int ret =0;
    	int rowid = Integer.parseInt(rowId);
        try{
        	
        	String qry = "UPDATE QLISTBETA   SET media="+media ;
        	qry += " WHERE   _ID="+rowid;
        	db.execSQL(qry);
        	
        	ret = 1;

        }
        
        catch(SQLException er ){
        	ret = 0;
        	
        }
        
        return ret;
    	
    }
    
    
    /**
     * Same update as the String overload, but the Long id is concatenated as it is and the
     * statement runs in its own transaction; 1 again means only that no SQL error occurred.
     */
    public int updateVehicleMedia(Long rowId, int media) {
        
    	int ret =0;
    	db.beginTransaction();
        try{
        	
        	String qry = "UPDATE QLISTBETA   SET media="+media ;
        	qry += " WHERE   _ID="+rowId;
        	db.execSQL(qry);
        	db.setTransactionSuccessful();
        	
        	ret = 1;

        }
        
        catch(SQLException er ){
        	
        	ret = 0;
        	
        }
        finally {
            db.endTransaction();
        }
        
        return ret;
    	
    }
    
    
    
    
    
    /**
     * Writes only the non-blank values among the four. When all four are blank the SET list is
     * empty, the statement throws, the error is swallowed and the transaction rolls back, so the
     * row stays as it was.
     */
    public void updateQlistVehicleValues(String rowId,String xcwvalue,String cwvalue,String awvalue,String rwvalue ) {
    
    	int rowid = Integer.parseInt(rowId);
    	
        db.beginTransaction();
    	try{
    		
    		List<Object> bindArgs = new ArrayList<Object>();
    		String qry = "UPDATE QLISTBETA   SET ";
        	
    		if(xcwvalue.trim().length() > 0){
    			// As in updateVehicle, the first field replaces the statement and later fields
    			// append ", col=?"; the replace below repairs the text when xcwvalue was blank.
    			qry = "UPDATE QLISTBETA   SET xcwvalue=?";
    			bindArgs.add(xcwvalue);
    		}
    		if(cwvalue.trim().length() > 0){
    			qry += ", cwvalue=?";
    			bindArgs.add(cwvalue);
    		}
    		if(awvalue.trim().length() > 0){
    			qry += ", awvalue=?";
    			bindArgs.add(awvalue);
    		}
    		if(rwvalue.trim().length() > 0){
    			qry += ", rwvalue=?";
    			bindArgs.add(rwvalue);
    		}
    		
        	qry += " WHERE   _ID="+rowid;
        	db.execSQL(qry.replace("SET ,", "SET"), bindArgs.toArray());
        	db.setTransactionSuccessful();
        	
        }
        catch(SQLException e ){
        	
        }
        finally {
            db.endTransaction();
        }
    }

	 /**
	  * Deletes the QListBeta row and its VehicleMedia links in one transaction, so either both go
	  * or, on SQLException, neither.
	  */
	 public void deleteVehicle(String id){

		 int rowid = Integer.parseInt(id);
		 db.beginTransaction();
	        try{
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_QLIST + "   WHERE   "+DatabaseAdapter.QLIST_MAIN_ID+"="+rowid;
	        	db.execSQL(qry);
	        	
	        	
	        	qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA + "   WHERE   "+DatabaseAdapter.QLIST_ID+"="+rowid;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	 }
	
	 /**
	  * Empties QListBeta and VehicleMedia together; VehicleMediaList is kept.
	  */
	 public void deleteAllVehicle(){

			 db.beginTransaction();
		        try{
		        	
		        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_QLIST;
		        	db.execSQL(qry);
		        	
		        	qry = "DELETE FROM  "+DatabaseAdapter.TABLE_MEDIA;
		        	db.execSQL(qry);
		        	db.setTransactionSuccessful();
		        	
		        }
		        catch(SQLException e ){
		        	
		        }
		        finally {
		            db.endTransaction();
		        }
	 }
	 
	 /**
	  * Deletes Carfax rows whose reqdate text sorts before date('now','-60 day'), a "YYYY-MM-DD"
	  * string computed in UTC; Timestamp text starting with an earlier day compares as smaller.
	  */
	 public void deleteOldCarfax(){
		 
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_CARFAX + "   WHERE   reqdate <  date('now','-60 day')";
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	    }
	
	 /**
	  * Deletes one Carfax row by key; a non-numeric rowId throws NumberFormatException before the
	  * transaction.
	  */
	 public void deleteCarfax(String rowId){
	        
	        int rowid = Integer.parseInt(rowId);
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_CARFAX + "   WHERE   "+DatabaseAdapter.CF_LIST_ID+"="+rowid;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	        
	    }
	
	 /**
	  * Empties CarfaxQlist.
	  */
	 public void deleteCarfax(){
	        
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_CARFAX ;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	        
	    }
	
	 
	 //------------------ Auto Check Queries --------------------
	 
	 public void deleteOldAutoCheck(){
		 
		 // The same 60-day cutoff as deleteOldCarfax, applied to AutoCheckQlist.reqdate.
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_AUTOCHECK + "   WHERE   "+DatabaseAdapter.AC_REQDATE+" <  date('now','-60 day')";
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	    }
	
	 /**
	  * Deletes one AutoCheck row by key; non-numeric text throws NumberFormatException.
	  */
	 public void deleteAutoCheck(String rowId){
	        
	        int rowid = Integer.parseInt(rowId);
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_AUTOCHECK + "   WHERE   "+DatabaseAdapter.AC_LIST_ID+"="+rowid;
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	        
	    }
	 //------------------ Auto Check Queries --------------------
	 
	
	 //------------------ History Queries --------------------
	 
	 public void deleteOldHistory(){
		 
		 // Applies the 60-day date('now') text comparison to HistoryQlist.creationdate.
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_HISTORY + "   WHERE   "+DatabaseAdapter.QLIST_CREATION_DATE+" <  date('now','-60 day')";
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	    }
	
	/**
	 * Deletes one history row by its "id" key.
	 */
	public void deleteHistory(String rowId){
	        
	        int rowid = Integer.parseInt(rowId);
		 db.beginTransaction();
	        try{
	        	
	        	String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_HISTORY + "   WHERE   "+DatabaseAdapter.QLIST_ROWID+"="+rowid;
	        	
	        	db.execSQL(qry);
	        	db.setTransactionSuccessful();
	        	
	        }
	        catch(SQLException e ){
	        	
	        }
	        finally {
	            db.endTransaction();
	        }
	        
	        
	    }
	
	 //------------------ History Queries --------------------
	 
	
    public Cursor getAllVehicles() 
    {
        // Columns come back in this order (_id at 0, condition at 10, mileageindex at 15), so
        // callers reading by index depend on this list; no ORDER BY is given.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, DatabaseAdapter.XCWVALUE, 
        		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
        		DatabaseAdapter.RWVALUE, DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.UVC,
        		DatabaseAdapter.MILEAGE_INDEX}, 
                null, null, null, null, null);
    }
    
    public Cursor getAllVehiclesForDealer() 
    {
        // Same columns and order as getAllVehicles.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, DatabaseAdapter.XCWVALUE, 
        		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
        		DatabaseAdapter.RWVALUE, DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.UVC,
        		DatabaseAdapter.MILEAGE_INDEX}, 
                null, null, null, null, null);
    }

    public Cursor getAllVehiclesForRetailer() 
    {
        // Omits the four wvalue columns, so indexes shift: condition is 6 here but 10 in
        // getAllVehicles.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, 
        		DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.UVC,
        		DatabaseAdapter.MILEAGE_INDEX}, 
                null, null, null, null, null);
    }
    
    public Cursor getAllQListForEmail() 
    {
        // No _id column; name is index 0 and note is last.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {DatabaseAdapter.NAME, 
        		DatabaseAdapter.VIN, DatabaseAdapter.UVC, STOCK_NUMBER, DatabaseAdapter.VALUE, DatabaseAdapter.XCWVALUE,
        		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
        		DatabaseAdapter.RWVALUE, MILES, 
        		DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE}, 
                null, null, null, null, null);
    }
    
    
    
    public Cursor getAllQListData(final String sortBy)
    {
    	// Picks the ORDER BY clause: "vin" becomes "vehiclevin desc", "year" becomes "year asc",
    	// "make" becomes "make desc", and any key of two characters or fewer, such as "id", falls
    	// back to "creationdate desc". A null sortBy throws NullPointerException outside the try.
    	String qry="";
		if (sortBy.length()>2){
				if (sortBy.equals("vin")){
					qry = "vehiclevin";
				}else {
					qry = sortBy;
				}
		}else {
			qry = "creationdate";
		}
		if (sortBy.equals("year")){
			qry = qry + " asc";
		}else {
			qry = qry + " desc";
		}
		Cursor cursor = null;
		try 
		{
			// Any other key longer than two characters is used as a column name as it is; a query
			// error is printed and a null cursor returned.
			cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_DATA + "  order by "+ qry , null);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return cursor;
   }
    
    /**
     * True when QListMedia has at least one row for the vehicle, as shown by moveToFirst.
     */
    public boolean checkForMedia(final int qlistid)
    {
         String qry ="SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_MEDIA +"  where "+DatabaseAdapter.QLIST_ROWID +" = "+ qlistid ;
        return db.rawQuery(qry, null).moveToFirst();
    }
   
    public Cursor getAllImagesData(int qid)
    {
    	Cursor cursor = null;
   try 
   {
        // Returns every Images row linked by "id"; on an exception the cursor stays null.
        cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_IMAGES_DATA+" Where " + DatabaseAdapter.QLIST_ROWID +"="+ qid , null); 
   } catch (Exception e) 
   {
      e.printStackTrace();
   }
   return cursor;
 }
    
    /* get all media data */
    public Cursor getAllMediaData(int qlistid)
    {
    	// Returns every QListMedia row for the vehicle, or null if the query throws.
    	Cursor cursor = null;
   try 
   {
        cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_MEDIA+" Where " + DatabaseAdapter.QLIST_ROWID +"="+ qlistid , null); 
   } catch (Exception e) 
   {
      e.printStackTrace();
   }
   return cursor;
 }
    /**
     * Returns the Videos rows linked by "id", or null on an exception.
     */
    public Cursor getAllVideosData(int qid)
    {
    	Cursor cursor = null;
   try 
   {
        cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_VIDEOS_DATA+" Where " +DatabaseAdapter.QLIST_ROWID +"="+ qid , null); 
   } catch (Exception e) 
   {
      e.printStackTrace();
   }
   return cursor;
    
    }
    
    
 /**
  * Empties HistoryQlist outside any transaction; unlike most deletes here, an SQLException reaches
  * the caller.
  */
 public void deleteAllHistory()
 {
     String sqlStatement = "Delete  FROM "+ DatabaseAdapter.TABLE_HISTORY;
    
	 db.execSQL(sqlStatement);
 }

    
 public Cursor getAllHistorylist()
 {
	 // Every column, in table order, with no ordering.
	 String qry ="SELECT * FROM "+DatabaseAdapter.TABLE_HISTORY ;
	 return db.rawQuery(qry, null);
 }
    
 public Cursor getHistorylistForVin(String vin)
 {
	 // A null vin is bound as the text "null" and matches nothing stored as NULL; columns are id,
	 // vin, lookuptype, uvc.
	 return db.query(DatabaseAdapter.TABLE_HISTORY, new String[] {
        		DatabaseAdapter.QLIST_ROWID,DatabaseAdapter.VIN, 
        		
        		DatabaseAdapter.QLIST_LOOKUP_TYPE,DatabaseAdapter.CF_UVC},  
        		DatabaseAdapter.VIN + " = ?", new String[] {String.valueOf(vin)}, null, null, null);
	 
 }
 
 public Cursor getHistorySortlist(final String sortBy)
 {
     // sortBy is used as the ORDER BY text as given, for example "id DESC"; null gives no
     // ordering.
     return db.query(DatabaseAdapter.TABLE_HISTORY, new String[] {
     		DatabaseAdapter.QLIST_ROWID,DatabaseAdapter.CF_YEAR,DatabaseAdapter.CF_MODEL,
     		DatabaseAdapter.VIN, DatabaseAdapter.QLIST_CREATION_DATE,
     		DatabaseAdapter.QLIST_LOOKUP_TYPE,DatabaseAdapter.QLIST_MAKE,DatabaseAdapter.CF_UVC}, 
             null, null, null, null,sortBy);
     
 }
 
 public Cursor getHistorylistById(int rowId)
 {
	 // The quoted id '7' still matches the INTEGER key through affinity.
	 return db.query(DatabaseAdapter.TABLE_HISTORY, new String[] {
        		DatabaseAdapter.QLIST_ROWID,DatabaseAdapter.VIN, 
        		
        		DatabaseAdapter.QLIST_LOOKUP_TYPE,DatabaseAdapter.CF_UVC},  
        		DatabaseAdapter.QLIST_ROWID + " = '"+rowId+"'", null, null, null, null);
	 
 }
   
 public Cursor getHistorylistForVinAndService(String vin,String service)
 {
	 // Matches vin and lookuptype; the service argument is compared with the vStatus value
	 // insertHistoryTable stored in lookuptype.
	 return db.query(DatabaseAdapter.TABLE_HISTORY, new String[] {
        		DatabaseAdapter.QLIST_ROWID,DatabaseAdapter.VIN, 
        		
        		DatabaseAdapter.QLIST_LOOKUP_TYPE,DatabaseAdapter.CF_UVC},  
        		DatabaseAdapter.VIN + " = ? AND "+ DatabaseAdapter.QLIST_LOOKUP_TYPE + " = ?",
        		new String[] {String.valueOf(vin), String.valueOf(service)}, null, null, null);
	 
 }
    
 
 
 public Cursor getAllAutoChecklist()
 {
	 // Returns the six AutoCheck columns with no ordering.
	 return db.query(DatabaseAdapter.TABLE_AUTOCHECK, new String[] {
     		DatabaseAdapter.AC_LIST_ID,DatabaseAdapter.AC_YEAR,DatabaseAdapter.AC_MODEL,
     		DatabaseAdapter.AC_VIN, DatabaseAdapter.AC_REQDATE,
     		DatabaseAdapter.AC_STATUS}, 
             null, null, null, null, null);
	 
 }
 
 public Cursor getAutoChecklistForVin(String vin)
 {
	 // Returns only the vin column; callers test whether the cursor has a row.
	 return db.query(DatabaseAdapter.TABLE_AUTOCHECK, new String[] {
          DatabaseAdapter.AC_VIN}, 
          DatabaseAdapter.AC_VIN + " = ?", new String[] {String.valueOf(vin)}, null, null, null);
	 
 }


 public Cursor getAutoCheckSortlist(final String sortBy)
 {
 
 // sortBy is passed straight through as the ORDER BY text.
 return db.query(DatabaseAdapter.TABLE_AUTOCHECK, new String[] {
 		DatabaseAdapter.AC_LIST_ID,DatabaseAdapter.AC_YEAR,DatabaseAdapter.AC_MODEL,
 		DatabaseAdapter.AC_VIN, DatabaseAdapter.AC_REQDATE,
 		DatabaseAdapter.AC_STATUS}, 
         null, null, null, null, sortBy);
 
 
 }
    
    
    
    
    public Cursor getAllVehiclesSortBy(final String sortBy)
    {
        // sortBy must be a column name; " DESC" is appended, so "name" sorts Z to A. Adds media at
        // index 16 after the getAllVehicles columns.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, DatabaseAdapter.XCWVALUE, 
        		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
        		DatabaseAdapter.RWVALUE, DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.UVC,
        		DatabaseAdapter.MILEAGE_INDEX,DatabaseAdapter.MEDIA}, 
                null, null, null, null, sortBy +" DESC");
    }
    
    
    
    public Cursor getAllVehiclesSortByForRetailer(final String sortBy)
    {
        // The retailer column list plus media, which lands at index 12.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, 
        		DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.UVC,
        		DatabaseAdapter.MILEAGE_INDEX,DatabaseAdapter.MEDIA}, 
                null, null, null, null, sortBy +" DESC");
    }
    
 

    public Cursor getVehicle(long rowId) throws SQLException 
    {
        // Column order here differs from getAllVehicles: addDeductsChk sits at 14, pushing uvc to
        // 15 and mileageindex to 16.
        Cursor mCursor =

        db.query(true, DatabaseAdapter.TABLE_QLIST, new String[] {

		QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, 
		DatabaseAdapter.XCWVALUE, 
		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
		DatabaseAdapter.RWVALUE,DatabaseAdapter.CONDITION, 
		DatabaseAdapter.NOTE, 
		DatabaseAdapter.ADD_DEDUCT,DatabaseAdapter.ADD_DEDUCTS, 
		DatabaseAdapter.ADD_DEDUCTS_CHK, DatabaseAdapter.UVC, DatabaseAdapter.MILEAGE_INDEX,
		DatabaseAdapter.REGION,
		
		DatabaseAdapter.REGION_FULL,DatabaseAdapter.DRILL_DOWN, 
		DatabaseAdapter.VIN_DIALOG_INDEX,DatabaseAdapter.PROADJVALUE,
		DatabaseAdapter.PROADJVALUE2,DatabaseAdapter.TOGGLEBTNPROFITADJ}, 
		QLIST_MAIN_ID + "=" + rowId, null,
		null, null, null, null);

		if (mCursor != null) {
			// The cursor is already on its first row when returned; for an unknown id moveToFirst
			// returns false and the cursor is empty.
			mCursor.moveToFirst();
		}
		return mCursor;
    }
    
    
    public Cursor getVehicle(String vin) throws SQLException 
    {
        // Returns only _id, positioned on the first match; with several rows sharing a VIN the
        // first one SQLite returns is chosen.
        Cursor mCursor =

        		db.query(true,
        		DatabaseAdapter.TABLE_QLIST, new String[] {
        		DatabaseAdapter.QLIST_MAIN_ID},
        		DatabaseAdapter.VIN + " = ?", new String[] {String.valueOf(vin)},
        		null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }    
    
    /**
     * Counts QListBeta rows with this VIN; 0 means none exist.
     */
    public long getVehicleCount(String vin){
    	String crtSql = "select count(vin) from QListBeta where vin = ?";
    	SQLiteStatement statement = db.compileStatement(crtSql);
    	statement.bindString(1, String.valueOf(vin));
	    return statement.simpleQueryForLong();
    		
    }
    
    public Cursor getAllVehiclesFromQListForUpdate() 
    {
        // Includes region, regionFull, drillDown and vinDialogIndex, which the other list queries
        // leave out.
        return db.query(DatabaseAdapter.TABLE_QLIST, new String[] {QLIST_MAIN_ID, DatabaseAdapter.NAME, STOCK_NUMBER,
        		VIN, DatabaseAdapter.MILES, DatabaseAdapter.VALUE, DatabaseAdapter.XCWVALUE, 
        		DatabaseAdapter.CWVALUE, DatabaseAdapter.AWVALUE,
        		DatabaseAdapter.RWVALUE, DatabaseAdapter.CONDITION, DatabaseAdapter.NOTE,
        		DatabaseAdapter.ADD_DEDUCT, DatabaseAdapter.ADD_DEDUCTS,DatabaseAdapter.ADD_DEDUCTS_CHK,
        		DatabaseAdapter.UVC,DatabaseAdapter.MILEAGE_INDEX,DatabaseAdapter.REGION,
        		DatabaseAdapter.REGION_FULL,DatabaseAdapter.DRILL_DOWN, DatabaseAdapter.VIN_DIALOG_INDEX}, 
                null, null, null, null, null);
    }
    
    
    
    public Cursor getAllMarketValue()
    {
		 // Newest sale week first, as saleweek is compared as text in descending order.
		 return db.query(DatabaseAdapter.TABLE_MARKETVALUE, new String[] {
		 DatabaseAdapter.MV_LIST_ID, DatabaseAdapter.MV_SALEWEEK,DatabaseAdapter.MV_REGION,
		 DatabaseAdapter.MV_SALETYPE, DatabaseAdapter.MV_MILEAGE,
		 DatabaseAdapter.MV_SALEPRICE}, 
        null, null, null, null, DatabaseAdapter.MV_SALEWEEK +" DESC");
    	
      }
    
    
    public Cursor getMarketValue(String regions, String saletype, String sortby1, String sortby2)
    {
    	String qry;
    	
    	// regions and saletype are SQL lists of quoted descriptions such as "'A','B'", placed
    	// inside IN(...). "All" anywhere in either string drops that filter, giving four branches;
    	// sortby1 is a column name and sortby2 the direction.
    	if(regions.contains("All") && saletype.contains("All") ){
    		
    		return  db.query(DatabaseAdapter.TABLE_MARKETVALUE, new String[] {
    		 DatabaseAdapter.MV_LIST_ID, DatabaseAdapter.MV_SALEWEEK,DatabaseAdapter.MV_REGION,
    		 DatabaseAdapter.MV_SALETYPE, DatabaseAdapter.MV_MILEAGE,
    		 DatabaseAdapter.MV_SALEPRICE}, 
            null, null, null, null, sortby1 +" "+sortby2);
    		
    	}
    	
    	
    		else if(regions.contains("All")){
    			
    			qry = "select _id,saleweek,region,saletype,mileage,saleprice from MarketValue ";
    	    	// Sale types are given by description, so the sub-select maps them to the codes
    	    	// stored in MarketValue.saletype.
    	    	qry += "where  saletype in ( select code from SalesType where description in ("+saletype+"))  ";
    	    	qry += " order by "+sortby1+" "+sortby2;
    	    	
    	    	 return db.rawQuery(qry, null);
    			
    		}
    		else if(saletype.contains("All")){
    			
    			qry = "select _id,saleweek,region,saletype,mileage,saleprice from MarketValue ";
    	    	// Regions are given by description and mapped through Region to the abbr stored in
    	    	// MarketValue.region.
    	    	qry += "where  region in (select abbr from Region where description in ("+regions+"))  ";
    	    	qry += "order by "+sortby1+" "+sortby2;
    	    	
    	    	return db.rawQuery(qry, null);
    	    	 
    		}
    		else
    		{
    			
    			qry = "select _id,saleweek,region,saletype,mileage,saleprice from MarketValue ";
    	    	// Both sub-selects apply at once, so a row must match one of the chosen sale types
    	    	// and one of the chosen regions.
    	    	qry += "where  saletype in ( select code from SalesType where description in ("+saletype+")) and " +
    	    			" region in (select abbr from Region where description in ("+regions+"))  ";
    	    	qry += "order by "+sortby1+" "+sortby2;
    	    	
    	    	 return db.rawQuery(qry, null);
    	    	 
    		}
    	 
    }
    
   
   
    public boolean insertMarketValue(ArrayList<ContentValues> initialValues)
    {
    	
    	 // All inserts share one transaction, which also speeds bulk loading; insert reports
    	 // errors as -1 rather than throwing, so the transaction commits even when some rows
    	 // failed and false is returned.
    	 db.beginTransaction();
    	 boolean res = true;
         try{
        	 
        	for(int j = 0; j < initialValues.size(); j++){
      			
      		    long result = db.insert(TABLE_MARKETVALUE, null, initialValues.get(j));
      		    
      		    if ( result == -1 ){
      			    res = false;
      		    }
      		    
      		}
        	db.setTransactionSuccessful();
         }
         catch (SQLException e) {
			}
    	 finally {
            db.endTransaction();
        }
         
         return res;
    	
    }
    
    
    //--------------------------Sales Type------------------------------  
    
    public Cursor getAllSalesType()
    {
		 // Sorted by description.
		 return db.query(DatabaseAdapter.TABLE_MR_SALESTYPE, new String[] {
		 DatabaseAdapter.MR_SALES_TID, DatabaseAdapter.MR_SALES_TCODE,
		 DatabaseAdapter.MR_SALES_TDESCRIPTION,
		 DatabaseAdapter.MR_SALES_TCOUNT}, 
        null, null, null, null, DatabaseAdapter.MR_SALES_TDESCRIPTION);
    	
      }
    
  //--------------------------Region------------------------------   
    
    public Cursor getAllRegion()
    {
		 // Sorted by abbr.
		 return db.query(DatabaseAdapter.TABLE_MR_REGION, new String[] {
		 DatabaseAdapter.MR_REGION_ID, DatabaseAdapter.MR_REGION_CODE,
		 DatabaseAdapter.MR_REGION_DESCRIPTION,DatabaseAdapter.MR_REGION_ABBR,
		 DatabaseAdapter.MR_REGION_COUNT}, 
        null, null, null, null, DatabaseAdapter.MR_REGION_ABBR);
    	
     }
   
    /**
     * Same single-transaction loop as insertMarketValue: every row that inserts is kept, and false
     * reports that at least one failed.
     */
    public boolean insertRegion(ArrayList<ContentValues> initialValues)
    {
    	
    	 db.beginTransaction();
    	 boolean res = true;
         try{
        	 
        	for(int j = 0; j < initialValues.size(); j++){
      			
      		    long result = db.insert(TABLE_MR_REGION, null, initialValues.get(j));
      		    
      		    if ( result == -1 ){
      			    res = false;
      		    }
      		    
      		}
        	db.setTransactionSuccessful();
         }
         catch (SQLException e) {
			}
    	 finally {
            db.endTransaction();
        }
         
         return res;
    	
    }
  
    
    /**
     * Same pattern for SalesType rows.
     */
    public boolean insertSalesType(ArrayList<ContentValues> initialValues)
    {
    	
    	 db.beginTransaction();
    	 boolean res = true;
         try{
        	 
        	for(int j = 0; j < initialValues.size(); j++){
      			
      		    long result = db.insert(TABLE_MR_SALESTYPE, null, initialValues.get(j));
      		    
      		    if ( result == -1 ){
      			    res = false;
      		    }
      		    
      		}
        	db.setTransactionSuccessful();
         }
         catch (SQLException e) {
			}
    	 finally {
            db.endTransaction();
        }
         
         return res;
    	
    }

    
    /**
     * Empties MarketValue, SalesType and Region in one transaction; on SQLException all three stay
     * unchanged and the message is logged.
     */
    public void deleteMarketValueData(){

    	db.beginTransaction();
        try{
        	
        	db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MARKETVALUE);
        	
        	db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MR_SALESTYPE);
        	
        	db.execSQL("DELETE FROM  "+ DatabaseAdapter.TABLE_MR_REGION);
        	
        	db.setTransactionSuccessful();
        	
        }
        catch(SQLException er ){
        	
        	Log.e("Delete Market Report", er.getMessage());
        	
        }
        finally {
            db.endTransaction();
        }
        
        
   }
    
  /**
   * With no matching state, simpleQueryForString throws SQLiteDoneException, a subclass of
   * SQLException, which is caught so the initial value comes back; when several rows match, the
   * first row's region is returned. "Nevada" gives "Desert SW (DSW)".
   */
  public String getRegionForState(String state)
  {
	  String q = "";
	  try{
		 String crtSql = "select region from ProfileRegion where state = ?";
	  
		 SQLiteStatement stm = db.compileStatement(crtSql);
		 stm.bindString(1, String.valueOf(state));
	     q = stm.simpleQueryForString();
	  }
		
	  catch(SQLException er ){
	        
	  }
	  
	  return q;
	  
 }
  
  /**
   * Counts ProfileRegion rows; insertProfileRegion adds 49 each time it runs, so a non-zero count
   * shows the table is already seeded.
   */
  public long getProfileMarketRegionCount(){
	  
	  String q = "select count(code) from ProfileRegion ";
	  SQLiteStatement stm = db.compileStatement(q);
	  return stm.simpleQueryForLong();
	   
  }
  
//--------------------------Profile Region------------------------------   
  
  public Cursor getAllProfileRegion()
  {
		 // Sorted by state text; the "XX" row sorts after "Wyoming" because 'X' follows 'W', so it
		 // comes last.
		 return db.query(DatabaseAdapter.TABLE_PROFILE_MR_REGION, new String[] {
		 DatabaseAdapter.PROFILE_MR_REGION_LIST_ID, DatabaseAdapter.PROFILE_MR_REGION_CODE,
		 DatabaseAdapter.PROFILE_MR_REGION_STATE,DatabaseAdapter.PROFILE_MR_REGION_REGION
		 }, 
      null, null, null, null, DatabaseAdapter.PROFILE_MR_REGION_STATE);
  	
   }
  
 	 
  /**
   * Seeds 49 fixed rows in one transaction: one "All" row plus one per state, with states in one
   * region sharing its code, name and abbr. There is no duplicate check, and the transaction
   * commits even if an insert returns -1, which only makes the result false.
   */
  public boolean insertProfileRegion()
	{
	  
	  db.beginTransaction();
	  boolean res = true;
	  try{
	     	 
		  ContentValues initialValues = new ContentValues();
	      			
		  // Each block clears the shared ContentValues before its four puts, so no key carries
		  // over from the previous state.
		  initialValues.clear();
		  // The catch-all row: code "0", state "XX" and abbr "All", the text getMarketValue treats
		  // as "no filter".
		  initialValues.put("code", "0");
		  initialValues.put("region", "All Regions");
		  initialValues.put("state", "XX");
		  initialValues.put("abbr", "All");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "X");
		  initialValues.put("region", "California (CA)");
		  initialValues.put("state", "California");
		  initialValues.put("abbr", "CA");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "2");
		  initialValues.put("region", "Desert SW (DSW)");
		  initialValues.put("state", "Arizona");
		  initialValues.put("abbr", "DSW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  // Arizona, Nevada and New Mexico all get code "2" and abbr "DSW", so getRegionForState
		  // maps each of them to the same region.
		  initialValues.put("code", "2");
		  initialValues.put("region", "Desert SW (DSW)");
		  initialValues.put("state", "Nevada");
		  initialValues.put("abbr", "DSW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "2");
		  initialValues.put("region", "Desert SW (DSW)");
		  initialValues.put("state", "New Mexico");
		  initialValues.put("abbr", "DSW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "Delaware");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "Kentucky");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "Maryland");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "New Jersey");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  /*Virginia  West Virginia*/
		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "Virginia");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "1");
		  initialValues.put("region", "Eastern (ET)");
		  initialValues.put("state", "West Virginia");
		  initialValues.put("abbr", "ET");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "F");
		  initialValues.put("region", "Florida (FL)");
		  initialValues.put("state", "Florida");
		  initialValues.put("abbr", "FL");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "G");
		  initialValues.put("region", "Georgia (GA)");
		  initialValues.put("state", "Georgia");
		  initialValues.put("abbr", "GA");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "L");
		  initialValues.put("region", "Illinois (IL)");
		  initialValues.put("state", "Illinois");
		  initialValues.put("abbr", "IL");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "M");
		  initialValues.put("region", "Indiana (IN)");
		  initialValues.put("state", "Indiana");
		  initialValues.put("abbr", "IN");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "O");
		  initialValues.put("region", "Michigan (MI)");
		  initialValues.put("state", "Michigan");
		  initialValues.put("abbr", "MI");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "Iowa");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "Kansas");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "Minnesota");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "Nebraska");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "North Dakota");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "South Dakota");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "3");
		  initialValues.put("region", "Midwest (MW)");
		  initialValues.put("state", "Wisconsin");
		  initialValues.put("abbr", "MW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "P");
		  initialValues.put("region", "Missouri (MO)");
		  initialValues.put("state", "Missouri");
		  initialValues.put("abbr", "MO");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "4");
		  initialValues.put("region", "Mountain States (MST)");
		  initialValues.put("state", "Colorado");
		  initialValues.put("abbr", "MST");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "4");
		  initialValues.put("region", "Mountain States (MST)");
		  initialValues.put("state", "Montana");
		  initialValues.put("abbr", "MST");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "4");
		  initialValues.put("region", "Mountain States (MST)");
		  initialValues.put("state", "Wyoming");
		  initialValues.put("abbr", "MST");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "Connecticut");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "Maine");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "Massachusetts");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "New Hampshire");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "Rhode Island");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "J");
		  initialValues.put("region", "New England (NE)");
		  initialValues.put("state", "Vermont");
		  initialValues.put("abbr", "NE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "Q");
		  initialValues.put("region", "New York (NY)");
		  initialValues.put("state", "New York");
		  initialValues.put("abbr", "NY");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "S");
		  initialValues.put("region", "Ohio (OH)");
		  initialValues.put("state", "Ohio");
		  initialValues.put("abbr", "OH");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "5");
		  initialValues.put("region", "Pacific NW (PNW)");
		  initialValues.put("state", "Idaho");
		  initialValues.put("abbr", "PNW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "5");
		  initialValues.put("region", "Pacific NW (PNW)");
		  initialValues.put("state", "Oregon");
		  initialValues.put("abbr", "PNW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "5");
		  initialValues.put("region", "Pacific NW (PNW)");
		  initialValues.put("state", "Utah");
		  initialValues.put("abbr", "PNW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "5");
		  initialValues.put("region", "Pacific NW (PNW)");
		  initialValues.put("state", "Washington");
		  initialValues.put("abbr", "PNW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "T");
		  initialValues.put("region", "Pennsylvania (PN)");
		  initialValues.put("state", "Pennsylvania");
		  initialValues.put("abbr", "PN");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "7");
		  initialValues.put("region", "Southeast (SE)");
		  initialValues.put("state", "North Carolina");
		  initialValues.put("abbr", "SE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "7");
		  initialValues.put("region", "Southeast (SE)");
		  initialValues.put("state", "South Carolina");
		  initialValues.put("abbr", "SE");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "6");
		  initialValues.put("region", "Southwest (SW)");
		  initialValues.put("state", "Alabama");
		  initialValues.put("abbr", "SW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "6");
		  initialValues.put("region", "Southwest (SW)");
		  initialValues.put("state", "Arkansas");
		  initialValues.put("abbr", "SW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "6");
		  initialValues.put("region", "Southwest (SW)");
		  initialValues.put("state", "Louisiana");
		  initialValues.put("abbr", "SW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "6");
		  initialValues.put("region", "Southwest (SW)");
		  initialValues.put("state", "Mississippi");
		  initialValues.put("abbr", "SW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "6");
		  initialValues.put("region", "Southwest (SW)");
		  initialValues.put("state", "Oklahoma");
		  initialValues.put("abbr", "SW");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "U");
		  initialValues.put("region", "Tennessee (TN)");
		  initialValues.put("state", "Tennessee");
		  initialValues.put("abbr", "TN");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  initialValues.clear();
		  initialValues.put("code", "V");
		  initialValues.put("region", "Texas (TX)");
		  initialValues.put("state", "Texas");
		  initialValues.put("abbr", "TX");
		  if(db.insert(TABLE_PROFILE_MR_REGION, null, initialValues) == -1){
			  res = false;
		  }
		  initialValues.clear();

		  db.setTransactionSuccessful();
	  }
	  catch (SQLException e) {
	  }
	  finally {
		  db.endTransaction();
	  }
	         
	  // true only if every one of the 49 inserts succeeded.
	  return res;
	   
 }
  
  
 /*---------------------------------Market Reports Table(s)------------------------*/ 
  
  public Cursor getAllMarketReports(String sortby1, String sortby2, String saleTypes, String regions) {
		
		// saleTypes and regions are pre-quoted comma lists placed inside IN(...); an empty string
		// drops that filter. A null argument throws inside the try and a null cursor is returned.
		Cursor cursor = null;
		try {
			
			if(saleTypes.length()>0 && regions.length()>0)
			cursor = db.rawQuery( "SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT + "  where region in (" + regions + ") and  saletype in (" + saleTypes+ ") order by  "  +sortby1+ "  " + sortby2, null);
			else if(saleTypes.length()>0)
				cursor = db.rawQuery( "SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT + "  where saletype in (" + saleTypes + ") order by  "  +sortby1+ "  " + sortby2, null);
			else if(regions.length()>0)
				cursor = db.rawQuery( "SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT + "  where region in (" + regions + ")  order by  "  +sortby1+ "  " + sortby2, null);
			else
				cursor = db.rawQuery( "SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT + "  order by  "  +sortby1+ "  " + sortby2, null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}
  

  public Cursor getAllMarketReportSaleType() {
		
	  Cursor cursor = null;
		try {
			// Only sale types with a positive Count are returned.
			cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT_SALETYPE +"   where   Count > 0" , null);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return cursor;
	}
  
  public Cursor getAllMarketReportRegion() {
	  Cursor cursor = null;
		try {
			// Only regions with a positive count are returned.
			cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_MARKET_REPORT_REGION +"   where   count > 0" , null);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return cursor;
  }
  
  public Cursor getMarketReportVehicleUVC(String uvc) {
	  
	  Cursor cursor = null;
	  try {
		  // The uvc is bound, and "limit 1" keeps the cursor to at most one row; an exception
		  // leaves it null.
		  cursor =db.rawQuery("SELECT uvc FROM "+ DatabaseAdapter.TABLE_MARKET_REPORT_REGION + " Where uvc=? limit 1", new String[] {String.valueOf(uvc)});
	  }
	  catch (Exception e) 
		{
			e.printStackTrace();
		}
		return cursor;
  }
  
  /**
   * Reads the one QList row for the id and copies each column into a new QListBean by name through
   * getColumnIndex; returns null when no row matches.
   */
  public QListBean getQlistForID(int qid) {
		
	  String qry = "SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_DATA  +"  where " +QLIST_ROWID +"="+ qid ;
	  QListBean data = null;
		
		Cursor cursor = db.rawQuery(qry, null);
		if(cursor.moveToFirst()){
			
			data = new QListBean();
			
			data.setId(cursor.getInt(cursor.getColumnIndex("id")));
			data.setCreationdate(cursor.getString(cursor.getColumnIndex("creationdate")));
			data.setLookuptype(cursor.getString(cursor.getColumnIndex("lookuptype")));
			data.setMake(cursor.getString(cursor.getColumnIndex("make")));
			data.setMileage(cursor.getString(cursor.getColumnIndex("mileage")));
			data.setMileagerangeindex(cursor.getString(cursor.getColumnIndex("mileagerangeindex")));
			data.setModel(cursor.getString(cursor.getColumnIndex("model")));
			data.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
			data.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			data.setRegionindex(cursor.getString(cursor.getColumnIndex("regionindex")));
			data.setSeries(cursor.getString(cursor.getColumnIndex("series")));
			data.setStocknum(cursor.getString(cursor.getColumnIndex("stocknum")));
			data.setStyle(cursor.getString(cursor.getColumnIndex("style")));
			data.setUvc(cursor.getString(cursor.getColumnIndex("uvc")));
			data.setVehiclevin(cursor.getString(cursor.getColumnIndex("vehiclevin")));
			data.setYear(cursor.getString(cursor.getColumnIndex("year")));
			data.setCondition(cursor.getString(cursor.getColumnIndex("condition")));
			
			return data;
		}
		
		return null;
	}
  
  /**
   * Deletes a QListMedia row only when both its mediaid and its vehicle id match, so a mediaid
   * from another vehicle deletes nothing.
   */
  public void deleteQlistMedia(int mediaid, int qlistid) {
	  
	  db.beginTransaction();
  	try{
  		
  		String qry = "DELETE FROM  "+DatabaseAdapter.TABLE_QLIST_MEDIA + "  WHERE mediaid="+mediaid
  				+"  and  "+DatabaseAdapter.QLIST_ROWID+"="+qlistid;
      	db.execSQL(qry);
      	db.setTransactionSuccessful();
      	
      }
      catch(SQLException e ){
      	e.printStackTrace();
      	
      }
      finally {
          db.endTransaction();
      }
  }
  
  /**
   * Returns the mediaurl of the row with this mediaid, or null when there is none.
   */
  public String getQlistMediaForID(int mediaid) {
	  
	  Cursor cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_MEDIA  +"  where " +DatabaseAdapter.QLIST_MEDIA_ID +" = "+ mediaid , null);
		if(cursor.moveToFirst()){
			return cursor.getString(cursor.getColumnIndex("mediaurl"));
		}else
			return null;
		
  }
  
  /**
   * Returns every add/deduct row for the QList id, duplicates included; null if the query throws.
   */
  public Cursor getQListAddDeducts(int qlistid) {

		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("SELECT * FROM "+DatabaseAdapter.TABLE_QLIST_ADDDEDUCTS + "  where "
								+  DatabaseAdapter.QLIST_ROWID +" = "+ qlistid , null);
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
         return cursor;
}

}
