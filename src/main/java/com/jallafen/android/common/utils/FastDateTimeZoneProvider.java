/*
 * Serves joda-time zones from java.util.TimeZone. The id set is the platform's ids plus "UTC", and
 * getZone returns null for any other id. "UTC" maps to joda's own UTC; any other id gets one
 * adapter, built on first request and cached in a concurrent map. Each adapter takes offsets and
 * display names from the TimeZone, and standard offsets, fixedness and transitions from the
 * matching java.time ZoneRules, converting milliseconds to and from Instant.
 */
package com.jallafen.android.common.utils;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.time.Instant;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * joda-time zone provider built on the platform's java.util.TimeZone data, so joda-time needs no
 * zone files of its own. Application names it in the "org.joda.time.DateTimeZone.Provider"
 * system property.
 */
public class FastDateTimeZoneProvider implements Provider {
    private final Set<String> ids = new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs()));
    private final Map<String, DateTimeZone> zones = new ConcurrentHashMap<>();

    public FastDateTimeZoneProvider() {
        // getZone accepts only ids in this set, so "UTC" is added to make it resolvable whatever
        // the platform list holds.
        ids.add("UTC");
    }

    @Override
    public Set<String> getAvailableIDs() {
        return ids;
    }

    @Override
    public DateTimeZone getZone(String id) {
        if (id == null || !ids.contains(id)) {
            return null;
        }
        // Checked before the cache, so "UTC" always yields joda's own UTC instance rather than an
        // adapter.
        if (id.equals("UTC")) {
            return DateTimeZone.UTC;
        }
        DateTimeZone zone = zones.get(id);
        if (zone == null) {
            zone = new TimeZoneDateTimeZone(TimeZone.getTimeZone(id));
            zones.put(id, zone);
        }
        return zone;
    }

    private static class TimeZoneDateTimeZone extends DateTimeZone {
        private final TimeZone timeZone;
        private final ZoneRules rules;

        TimeZoneDateTimeZone(TimeZone timeZone) {
            super(timeZone.getID());
            this.timeZone = timeZone;
            // The ZoneRules are fetched once here, so the offset and transition queries below
            // don't look them up on every call.
            this.rules = timeZone.toZoneId().getRules();
        }

        @Override
        public String getNameKey(long instant) {
            return timeZone.getDisplayName(timeZone.inDaylightTime(new Date(instant)), TimeZone.SHORT);
        }

        @Override
        public int getOffset(long instant) {
            return timeZone.getOffset(instant);
        }

        @Override
        public int getStandardOffset(long instant) {
            // ZoneOffset counts seconds and joda wants milliseconds, so a +01:00 standard offset
            // gives 3600 * 1000 = 3600000.
            return rules.getStandardOffset(Instant.ofEpochMilli(instant)).getTotalSeconds() * 1000;
        }

        @Override
        public boolean isFixed() {
            return rules.isFixedOffset();
        }

        // Joda-time expects the given instant back when there is no further transition.
        @Override
        public long nextTransition(long instant) {
            ZoneOffsetTransition transition = rules.nextTransition(Instant.ofEpochMilli(instant));
            return transition == null ? instant : transition.getInstant().toEpochMilli();
        }

        @Override
        public long previousTransition(long instant) {
            ZoneOffsetTransition transition = rules.previousTransition(Instant.ofEpochMilli(instant));
            return transition == null ? instant : transition.getInstant().toEpochMilli();
        }

        @Override
        public boolean equals(Object object) {
            // Equality rests on the id alone, matching hashCode, so two adapters built for the
            // same id compare equal.
            return object instanceof TimeZoneDateTimeZone && getID().equals(((TimeZoneDateTimeZone) object).getID());
        }

        @Override
        public int hashCode() {
            return getID().hashCode();
        }
    }
}
