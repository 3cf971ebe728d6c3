/*
 * Stand-in for the outside TimezoneMapper55km (latitude/longitude to time-zone id) that MainActivity
 * uses. It hands the work on to the timezonemap library, whose map of the world's zones is loaded
 * once per process and kept, since MainActivity asks every second.
 */
package de.th.sonnenverlauf.sonnenverlauf;

import us.dustinj.timezonemap.TimeZone;
import us.dustinj.timezonemap.TimeZoneMap;

public class TimezoneMapper55km {

    private static TimeZoneMap map;

    public String latLngToTimezoneString(double lat, double lng) {
        synchronized (TimezoneMapper55km.class) {
            if (map == null) {
                map = TimeZoneMap.forEverywhere();
            }
        }
        TimeZone zone = map.getOverlappingTimeZone(lat, lng);
        // No zone holds the point: "GMT", as java.util.TimeZone answers for an unknown id.
        return zone == null ? "GMT" : zone.getZoneId();
    }
}
