/*
 * Key names for the event request JSON: the header, user, data and device section names and their
 * fields. LoggerClass writes the same header, user and data keys as literals. MSD matches the msd
 * field of MsdWithRequestObject. LoggerClass does not write the Device keys or Data.DATE and
 * Data.INSTANCE_ID.
 */
package com.nortalor.rebus.piclex;

public class Request {

    /**
     * These inner classes are not static, but they hold only compile-time constants, so code can
     * read Request.Header.NAME without creating any instance.
     */
    public class Header {
        public static final String NAME = "header";
        public static final String CALLNAME = "callName";
        public static final String CALLTYPE = "callType";
        public static final String VERSION_NAME = "versionName";
        public static final String MSD = "msd";
    }

    public class User {
        public static final String NAME = "user";
        public static final String TYPE = "type";
        public static final String UNIQUE_ID = "uniqueId";
    }

    public class Data {
        public static final String NAME = "data";
        public static final String EVENTID = "eId";
        public static final String APP_NAME = "appNm";
        public static final String PROPERTY1 = "property1";
        public static final String PROPERTY2 = "property2";
        public static final String PROPERTY3 = "property3";
        public static final String PROPERTY4 = "property4";
        public static final String COUNTRY = "country";
        public static final String DATE = "date";
        public static final String INSTANCE_ID = "instanceId";
    }

    public class Device {
        public static final String NAME = "device";
        public static final String TYPE = "type";
        public static final String OS = "os";
        public static final String MODEL = "model";
        public static final String TIME_ZONE = "timeZone";
        public static final String LOCALE = "locale";
    }
}
