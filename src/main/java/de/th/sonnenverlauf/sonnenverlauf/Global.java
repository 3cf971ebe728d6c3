/*
 * Holds app-wide state as an Android Application subclass, so each screen that casts its
 * application context to this type reads and writes the same single instance for as long as the
 * process lives. All members are plain getters and setters with no checks or synchronization, so a
 * value is simply whatever was last set, and nothing here stores it anywhere else.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import android.app.Application;

import java.util.Calendar;

public class Global extends Application {

    private double NmeaLatDbl;
    /**
     * Booleans start as false, so every flag reads as off until some caller sets it.
     */
    private boolean isTZstandort,isAutomatik,vonMyStandort,isHoheGenauigkeit,isKarteSichtbar,isGPSenabled,isNMEA;
    /**
     * Coordinates start at 0.0; the NMEA position exists as both a String pair and a double pair
     * with separate setters, so nothing here keeps the two forms consistent.
     */
    private double StandortLat,StandortLon,NmeaLonDbl;
    /**
     * Start values used until a setter runs: object height 1, map zoom 14, tile source 3.
     */
    private int  Objekthoehe = 1,mapZoom = 14,MapTileSource = 3;
    /**
     * Strings start empty rather than null, so callers can compare or concatenate them before any
     * location has been stored.
     */
    private String StandortName = "", StandortNameGPS = "", NmeaLat="",NmeaLon="";
    /**
     * Captured once when the application object is created, so it holds that moment in the default
     * time zone and does not advance by itself.
     */
    private Calendar CalAktuell = Calendar.getInstance();


    public boolean getIsTZstandort() {
        return isTZstandort;
    }

    public void setIsTZstandort(boolean TZstandort) {
        isTZstandort = TZstandort;
    }


    //Calender
    public Calendar getCalAktuell(){ return CalAktuell; }

    /**
     * The setter keeps the caller's Calendar reference and the getter hands out that same object,
     * so calling add or set on either one changes the shared value for every screen.
     */
    public void setCalAktuell(Calendar CalAktuell){
        this.CalAktuell = CalAktuell;
    }

    //Objektorte
    public boolean getvonMyStandort(){ return vonMyStandort; }

    public void setvonMyStandort(boolean vonMyStandort){
        this.vonMyStandort = vonMyStandort;
    }


    public String getStandortNameGPS() {
        return StandortNameGPS;
    }

    public void setStandortNameGPS(String StandortNameGPS) {
        this.StandortNameGPS = StandortNameGPS;
    }


    public String getStandortName() {
        return StandortName;
    }

    public void setStandortName(String StandortName) {
        this.StandortName = StandortName;
    }


    //Einstellungen
    public boolean getisHoheGenauigkeit(){ return isHoheGenauigkeit; }

    public void setisHoheGenauigkeit(boolean isHoheGenauigkeit){
        this.isHoheGenauigkeit = isHoheGenauigkeit;
    }

    public boolean getIsKarteSichtbar(){ return isKarteSichtbar; }

    public void setIsKarteSichtbar(boolean isKarteSichtbar){
        this.isKarteSichtbar = isKarteSichtbar;
    }

    public boolean getIsAutomatik(){ return isAutomatik; }

    public void setIsAutomatik(boolean isAutomatik){
        this.isAutomatik = isAutomatik;
    }



    public double getStandortLat(){
        return StandortLat;
    }

    public void setStandortLat(double StandortLat){
        this.StandortLat = StandortLat;
    }



    public double getStandortLon(){
        return StandortLon;
    }


    public void setStandortLon(double StandortLon){
        this.StandortLon = StandortLon;
    }



    public int getObjekthoehe(){
        return Objekthoehe;
    }


    public void setObjekthoehe(int hoehe){
        this.Objekthoehe = hoehe;
    }



    public int getMapZoom(){
        return mapZoom;
    }


    public void setMapZoom(int mapZoom){
        this.mapZoom = mapZoom;
    }

    public int getMapTileSource(){
        return MapTileSource;
    }


    public void setMapTileSource(int MapTileSource){
        this.MapTileSource = MapTileSource;
    }

    public boolean getIsGPSenabled(){
        return isGPSenabled;
    }


    public void setIsGPSenabled(boolean isGPSenabled){
        this.isGPSenabled = isGPSenabled;
    }

    //NMEA
    public boolean getIsNmea(){
        return isNMEA;
    }
    public void setIsNmea(boolean isNMEA){
        this.isNMEA = isNMEA;
    }
    public String getNmeaLat(){
        return NmeaLat;
    }
    public void setNmeaLat(String NmeaLat){
        this.NmeaLat = NmeaLat;
    }
    public String getNmeaLon(){
        return NmeaLon;
    }
    public void setNmeaLon(String NmeaLon){
        this.NmeaLon = NmeaLon;
    }
    public double getNmeaLatDbl(){
        return NmeaLatDbl;
    }
    public void setNmeaLatDbl(double NmeaLatDbl){
        this.NmeaLatDbl = NmeaLatDbl;
    }
    public double getNmeaLonDbl(){
        return NmeaLonDbl;
    }
    public void setNmeaLonDbl(double NmeaLonDbl){
        this.NmeaLonDbl = NmeaLonDbl;
    }
}
