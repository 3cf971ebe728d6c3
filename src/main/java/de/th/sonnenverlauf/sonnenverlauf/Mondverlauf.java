/*
 * Computes the sun's position and the day's rise, transit, set and twilight times with a
 * Julian-day model. A Date becomes a Julian date, and the nearest solar cycle gives an approximate
 * transit. Mean anomaly, equation of center and ecliptic longitude then refine this into
 * declination, right ascension and the exact transit. goSunPosition fills azimuth and altitude,
 * and getDayInfo fills the Date fields. The public getSunPosition(Date, ...) runs both and stores
 * angles in radians and times as HH:mm strings for a given UTC offset. Results are held in fields
 * that each call overwrites.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class Mondverlauf {

	/**
	 * Set by getDayInfo; a time becomes Date(0) when the sun does not reach that event's altitude
	 * on the day.
	 */
	Date BeginnSonnenaufgang;
	Date EndeSonnenaufgang;
	Date Morgendaemmerung;
	Date Abenddaemmerung;
	Date Sonnenhoechststand;
	Date BeginnSonnenuntergang;
	Date EndeSonnenuntergang;


	// Variablen für Sonnenstand
	double azimuth;
	/**
	 * Both angles are in radians.
	 */
	double altitude;

	// Ergebnisse von getSunPosition für MainActivity: Winkel in rad, Zeiten als "HH:mm"
	public double SunAzimuth, SunAltitude;
	public String SunAufgang, SunKulmination, SunUntergang;
	
	// deg to rad
	double deg2rad = Math.PI / 180;
	
	double msInDay = 86400000; //86400000 milliseconds per day

	/**
	 * Julian dates begin at noon, which is why dateToJulianDate subtracts 0.5.
	 */
	double J1970 = 2440588;
	double J2000 = 2451545;

	double M0 = 357.5291 * deg2rad;
	double M1 = 0.98560028 * deg2rad;

	double J0 = 0.0009;
	double J1 = 0.0053;
	double J2 = -0.0069;

	double C1 = 1.9148 * deg2rad;
	double C2 = 0.0200 * deg2rad;
	double C3 = 0.0003 * deg2rad;

	double P = 102.9372 * deg2rad;
	double e = 23.45 * deg2rad;

	double th0 = 280.1600 * deg2rad;
	double th1 = 360.9856235 * deg2rad;

	/**
	 * Altitude thresholds in radians: h0 marks the end of sunset and the start of sunrise, h0 + d0
	 * (-0.30°) the start of sunset and the end of sunrise, and h1 the twilight times.
	 */
	double h0 = -0.83 * deg2rad;

	double d0 = 0.53 * deg2rad;

	double h1 = -6 * deg2rad;
	double h2 = -12 * deg2rad;
	double h3 = -18 * deg2rad;


	// julian day
	private double dateToJulianDate(Date date){
		// Example: 43200000 ms gives 0.5 - 0.5 + 2440588 = 2440588.0.
		return date.getTime() / msInDay - 0.5 + J1970;
	}

	private Date julianDateToDate(double julianDate){
		// Inverse of dateToJulianDate, rounded to whole milliseconds; a NaN input rounds to 0 and
		// so yields Date(0).
		return new Date(Math.round((julianDate + 0.5 - J1970) * msInDay));
	}

	// calculate julian cycle
	public double getJulianCycle(double julianDate, double lw){
		// Whole number of days since J2000, shifted by the longitude so the cycle lines up with
		// local solar noon.
		return Math.round(julianDate - J2000 - J0 - lw / (2 * Math.PI));
	}

	// approximate solar transit
	public double getApproxSolarTransit(double ht, double lw, double n){
		// With ht = 0 this estimates the transit; with a sunset hour angle it estimates that
		// sunset instead.
		return J2000 + J0 + (ht + lw) / (2 * Math.PI) + n;
	}

	// solar mean anomaly
	public  double getSolarMeanAnomaly(double js){
		return M0 + M1 * (js - J2000);
	}

	// equation of center
	public  double getEquationOfCenter(double m){
		return C1 * Math.sin(m) + C2 * Math.sin(2 * m) + C3 * Math.sin(3 * m);
	}

	// ecliptic longitude
	public  double getEclipticLongitude(double m, double c){
		return m + P + c + Math.PI;
	}

	// solar transit
	public double getSolarTransit(double js, double m, double l){
		return js + J1 * Math.sin(m) + J2 * Math.sin(2 * l);
	}

	// sun declination
	public double getSunDeclination(double l){
		return Math.asin(Math.sin(l) * Math.sin(e));
	}

	// right ascension
	public double getRightAscension(double l){
		return Math.atan2(Math.sin(l) * Math.cos(e), Math.cos(l));
	}

	// Sterntag Winkel
	public double getSiderealTime(double julianDate, double lw){
		return th0 + th1 * (julianDate - J2000) - lw ;
	}

	private  double getAzimuth(double siderealTime, double rightAscension, double lat, double declination){
		double hourAngle = siderealTime - rightAscension;
		return Math.atan2(Math.sin(hourAngle), Math.cos(hourAngle) * Math.sin(lat) - Math.tan(declination) * Math.cos(lat));
	}

	private  double getAltitude(double siderealTime, double rightAscension, double lat, double declination){
		return Math.asin(Math.sin(lat) * Math.sin(declination) + Math.cos(lat) * Math.cos(declination) * Math.cos(siderealTime - rightAscension));
	}

	public double getHourAngle(double h, double lat, double declination){
		// If the sun stays above or below h all day, the acos argument leaves -1..1 and the result
		// is NaN, which flows through to Date(0).
		return Math.acos((Math.sin(h) - Math.sin(lat) * Math.sin(declination)) / (Math.cos(lat) * Math.cos(declination)));
	}

	// julian date of the sunset for a given hour angle
	public double getSunsetJulianDate(double h, double m, double l, double lw, double n){
		// The transit correction is applied to the estimate shifted by hour angle h, giving the
		// Julian date of the setting event.
		return getSolarTransit(getApproxSolarTransit(h, lw, n), m, l);
	}


	// calculates sun position for a given date and latitude/longitude
	private void getSunPosition(double julianDate, double lw, double lat) {
		double m = getSolarMeanAnomaly(julianDate);
		double c = getEquationOfCenter(m);
		double l = getEclipticLongitude(m, c);
		double d = getSunDeclination(l);
		double a = getRightAscension(l);

		double th = getSiderealTime(julianDate, lw);
		azimuth = getAzimuth(th, a, lat, d);
		altitude = getAltitude(th, a, lat, d);
	}

	public void goSunPosition(Date date, double  lat, double lon) {
		// West-positive longitude in radians: lon 10 (east) gives lw ≈ -0.1745.
		double lw   = deg2rad * -lon; // TODO lw muss getestet werden
		double phi  = deg2rad * lat;
		double J = dateToJulianDate(date);
		getSunPosition( J, lw, phi);
	}

	public void getDayInfo(Date date, double lat, double lon) {
		// calculates sun times for a given date and latitude/longitude

		double  lw   = deg2rad * -lon; // TODO lw muss getestet werden
		double phi  = deg2rad * lat;
		
		double  J = dateToJulianDate(date);
		
		// n fixes the day, js and M, C and L refine it, d is the declination, and jt is the exact
		// transit. Each hour angle then turns into a setting time, and each setting time is
		// mirrored into its morning counterpart.
		double  n = getJulianCycle(J, lw),
		js = getApproxSolarTransit(0, lw, n),

		M = getSolarMeanAnomaly(js),
		C = getEquationOfCenter(M),
		L = getEclipticLongitude(M, C),

		d = getSunDeclination(L),

		jt = getSolarTransit(js, M, L),

		h0 = getHourAngle(this.h0, phi, d),
		h0d = getHourAngle(this.h0 + this.d0, phi, d),
		h1 = getHourAngle(this.h1, phi, d),

		ss = getSunsetJulianDate(h0, M, L, lw, n),
		ssd = getSunsetJulianDate(h0d, M, L, lw, n),
		Abenddaemmerung = getSunsetJulianDate(h1, M, L, lw, n),

		jss = getSunriseJulianDate(jt,ss),
		jssd = getSunriseJulianDate(jt,ssd);
		
		// Hilfswerte
		double sr = getSunriseJulianDate(jt,Abenddaemmerung);

		// The setting times are stored directly; each morning time is its setting time mirrored
		// around the transit.
		this.Morgendaemmerung = julianDateToDate(sr);
		this.BeginnSonnenaufgang = julianDateToDate(jss);
		this.EndeSonnenaufgang = julianDateToDate(jssd);
		this.Sonnenhoechststand = julianDateToDate(jt);
		this.BeginnSonnenuntergang = julianDateToDate(ssd);
		this.EndeSonnenuntergang = julianDateToDate(ss);
		this.Abenddaemmerung = julianDateToDate(Abenddaemmerung);
	}
	
    public Mondverlauf() {
    	M0 = 357.5291 * deg2rad;
    	M1 = 0.98560028 * deg2rad;
    	
    	J0 = 0.0009;
    	J1 = 0.0053;
    	J2 = -0.0069;
    	
    	C1 = 1.9148 * deg2rad;
    	C2 = 0.0200 * deg2rad;
    	C3 = 0.0003 * deg2rad;
    	
    	P = 102.9372 * deg2rad;
    	e = 23.45 * deg2rad;
    	
    	th0 = 280.1600 * deg2rad;
    	th1 = 360.9856235 * deg2rad;
    	
    	h0 = -0.83 * deg2rad;
    	
    	d0 = 0.53 * deg2rad;
    	
    	h1 = -6 * deg2rad;
        h2 = -12 * deg2rad;
    	h3 = -18 * deg2rad;
    	
	}


	public double getSunriseJulianDate(double solarTransit, double sunset){
		// Mirrors the sunset around the transit: transit 2460000.0 and sunset 2460000.3 give
		// sunrise 2459999.7.
		return solarTransit - (sunset - solarTransit);
	}

	/**
	 * date's wall-clock fields in the device zone are read as local time at UTC + utcOffsetMinutes.
	 * Fills SunAzimuth and SunAltitude for that instant and the rise, culmination and set of that
	 * local day; on a day without rise or set (polar day or night) those read "n/a".
	 */
	public void getSunPosition(Date date, double lat, double lon, int utcOffsetMinutes) {
		// A fixed offset with no daylight saving, so all formatting uses exactly utcOffsetMinutes.
		TimeZone local = new SimpleTimeZone(utcOffsetMinutes * 60000, "UTC");
		// Keeps the wall-clock reading and moves it to the target offset. Example: the device is
		// at UTC+1, date reads 14:00 (13:00 UTC), and the offset is 120; adding 60 min and
		// subtracting 120 min gives 12:00 UTC, which is 14:00 at UTC+2.
		Date instant = new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()) - utcOffsetMinutes * 60000L);
		goSunPosition(instant, lat, lon);
		SunAzimuth = azimuth;
		SunAltitude = altitude;

		Calendar mittag = Calendar.getInstance(local);
		mittag.setTime(instant);
		// Noon of the local day makes getJulianCycle round to that day's transit, not the previous
		// or next one.
		mittag.set(Calendar.HOUR_OF_DAY, 12);
		getDayInfo(mittag.getTime(), lat, lon);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(local);
		// getTime() == 0 is how a NaN rise or set time from getDayInfo shows up.
		SunAufgang = BeginnSonnenaufgang.getTime() == 0 ? "n/a" : hhmm.format(BeginnSonnenaufgang);
		SunKulmination = hhmm.format(Sonnenhoechststand);
		SunUntergang = EndeSonnenuntergang.getTime() == 0 ? "n/a" : hhmm.format(EndeSonnenuntergang);
	}

}
