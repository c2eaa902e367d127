package br.gov.norneto.banco;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.gov.norneto.entity.DocumentRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the ATM table from a prebuilt SQLite file that is copied out of the assets folder on first
 * use. Queries expect ensureDatabase to have run first.
 */
public class AtmDatabaseHelper extends SQLiteOpenHelper {
    
    private static final String DATABASE_NAME = "ATMFinder.sqlite";
    private String databasePath;
    private final Context context;
    private SQLiteDatabase database;

    /**
     * Initiates the Database Manager
     */
    public AtmDatabaseHelper(Context context) {
        // Version 1. Raising it makes the helper run onUpgrade, which drops ZATM with all its
        // rows.
        super(context, DATABASE_NAME, null, 1);
        File database = context.getDatabasePath(DATABASE_NAME);
        databasePath = database.getPath();
        this.context = context;
    }

    /**
     * Great-circle distance in km on a sphere of radius 6378.1 km. For example, one degree of
     * latitude gives 6378.1 * π/180 ≈ 111.32 km.
     */
    private double haversine(double lat1, double lon1, double lat2, double lon2) {
        double EARTH_RADIUS = 6378.1d;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double sinHalfDeltaLat = Math.sin(dLat / 2);
        double a = (sinHalfDeltaLat * sinHalfDeltaLat)
              + (Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)))
              * (Math.sin(dLon / 2) * Math.sin(dLon / 2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return c * EARTH_RADIUS;
    }

    /**
     * Checks if there is a database with the given name in the system
     */
    private boolean checkDatabase() {
        File database = new File(databasePath);
        return database.exists();
    }

    /**
     * Copies the database from local assets-folder to the just created empty
     * database in the system folder, from where it can be accessed and handled.
     * 
     * This is done by transferring byte stream.
     * */
    private void copyDatabase() throws IOException {

        // Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DATABASE_NAME);

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(databasePath);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

    }
    
    /**
     * Copies the asset only when no file exists at databasePath, so later runs keep the copied
     * file.
     */
    public void ensureDatabase(){
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            // Lets the helper create the database file and its folder first, so the copy below has
            // a target to overwrite. Closing it keeps the helper's connection (and its write-ahead
            // log) from serving the empty file after the copy.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabase();
            } catch (IOException e) {
                // Turns the IOException into an Error, which callers catching Exception will not
                // catch.
                throw new Error("Error copying database");
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created only when no file exists at databasePath.
        boolean dbExist = checkDatabase();
        if (!dbExist) {
            db.execSQL("CREATE TABLE  ZATM (Z_PK INTEGER,Z_ENT INTEGER,Z_OPT INTEGER,ZATMID INTEGER,ZSTREETNUMBER INTEGER,ZTYPE INTEGER,ZLATITUDE DOUBLE,ZLONGITUDE DOUBLE,ZCITY TEXT,ZCOMPLEMENT TEXT,ZDISTRICT TEXT,ZDSCTYPE TEXT,ZDSCTYPEABREV TEXT,ZNAME TEXT,ZPOSTALCODE TEXT,ZSTREET TEXT,ZUF TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS  ZATM ");
        onCreate(db);
    }

    @Override
    public synchronized void close() {
        // Closes the handle from openDatabase as well as the helper's own connection.
        if (database != null)
            database.close();
        super.close();
    }
    
    /**
     * Method for opening the database
     */
    public void openDatabase() {
        // This handle is separate from the one findAtmsNear uses, which comes from
        // getWritableDatabase.
        database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Selects rows inside a box that is square in degrees, with strict bounds, in no order. The
     * radius is scaled by 0.011, so 5 gives ±0.055 in both latitude and longitude. Rows near the
     * box corners lie farther out than the side distance, and each row keeps its exact distance.
     */
    public List findAtmsNear(double latitude, double longitude, double radius){
        radius *= 0.011;
        String sql = "SELECT "
              +" * FROM  ZATM "
              +" WHERE ZLATITUDE IS NOT NULL AND ZLONGITUDE IS NOT NULL"
              +" AND ZLATITUDE > " + (latitude-radius)
              +" AND ZLATITUDE < " + (latitude+radius)
              +" AND ZLONGITUDE > " + (longitude-radius)
              +" AND ZLONGITUDE < " + (longitude+radius);
        List list = new ArrayList();
        Cursor cursor = this.getWritableDatabase().rawQuery(sql, null);
        addAtmsFromCursor(latitude, longitude, list, cursor);
        cursor.close();
        return list;
    }

    /**
     * Reads columns by position in ZATM's column order, so adding or reordering columns shifts
     * every field. Columns 0–2, 4, 6 and 7 must be non-null, because parseInt and parseDouble
     * throw on null.
     */
    private void addAtmsFromCursor(double latitude, double longitude, List list, Cursor cursor) {
        if (cursor.moveToFirst()) {
            do {
                DocumentRecord atm = new DocumentRecord();
                int zent = Integer.parseInt(cursor.getString(0));
                int zopt = Integer.parseInt(cursor.getString(1));
                int zatmid = Integer.parseInt(cursor.getString(2));
                int zstreetnumber = Integer.parseInt(cursor.getString(4));
                atm.setEnt(zent);
                atm.setOpt(zopt);
                atm.setAtmId(zatmid);
                atm.setStreetNumber(zstreetnumber);
                atm.setWidth(1);
                // Column 5 is optional, and the type stays unset when it is null.
                if (cursor.getString(5) != null) {
                    int type = Integer.parseInt(cursor.getString(5));
                    atm.setType(type);
                }
                double latitudeSave = Double.parseDouble(cursor.getString(6));
                double longSave = Double.parseDouble(cursor.getString(7));
                atm.setLatitude(latitudeSave);
                atm.setLongitude(longSave);
                atm.setCity(cursor.getString(8));
                atm.setComplement(cursor.getString(9));
                atm.setDistrict(cursor.getString(10));
                String typeDescription = cursor.getString(11);
                // This overrides any type from column 5, because it runs after it.
                if (typeDescription != null && typeDescription.equals("LOTERICA")) {
                    atm.setType(7);
                }
                atm.setTypeDescription(cursor.getString(11));
                atm.setTypeAbbreviation(cursor.getString(12));
                atm.setName(cursor.getString(13));
                atm.setPostalCode(cursor.getString(14));
                atm.setStreet(cursor.getString(15));
                atm.setState(cursor.getString(16));
                
                // Distance in km from the queried point to this row.
                atm.setDistance(haversine(latitude, longitude, atm.getLatitude(), atm.getLongitude()));
                
                list.add(atm);
            } while (cursor.moveToNext());
        }
    }

}
