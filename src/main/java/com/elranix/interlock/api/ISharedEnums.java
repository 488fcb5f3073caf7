/*
 * Shared enums for the API, held as static nested types, each bound through JAXB to a named XML
 * schema type. Every enum has the same two helpers. value() returns the constant's name, and
 * fromValue(String) resolves that name back through valueOf, so the text form is always the exact
 * constant name. fromValue throws IllegalArgumentException for unknown text and
 * NullPointerException for null, so callers such as the JSON deserializer must screen input first.
 */
package com.elranix.interlock.api;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

public class ISharedEnums {

    @XmlType(name = "eProcessState")
    @XmlEnum()
    public static enum eProcessState {
        /**
         * Renaming a constant changes its XML and fromValue text. Reordering constants only
         * changes ordinal() and comparison order.
         */
        UNHANDLED,
        PROCESSED,
        FAULT,
        BUSY;

        public java.lang.String value() {
            return name();
        }

        /**
         * valueOf is case-sensitive, so fromValue("FAULT") returns FAULT, while fromValue("fault")
         * throws IllegalArgumentException.
         */
        public static eProcessState fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eScheduleOperation")
    @XmlEnum()
    public static enum eScheduleOperation {
        ACCESS,
        COMMISSION,
        ACCESS_COMMISSION,
        LOCK_REPLACEMENT,
        LATCH_REPLACEMENT;

        public java.lang.String value() {
            return name();
        }

        public static eScheduleOperation fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eLockShareStatus")
    @XmlEnum()
    public static enum eLockShareStatus {
        NONE,
        SHARED_BY,
        SHARED_TO;

        public java.lang.String value() {
            return name();
        }

        public static eLockShareStatus fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eScheduleConfirmation")
    @XmlEnum()
    public static enum eScheduleConfirmation {
        PENDING,
        APPROVED,
        DECLINED;

        public java.lang.String value() {
            return name();
        }

        public static eScheduleConfirmation fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eSharePolicy")
    @XmlEnum()
    public static enum eSharePolicy {
        AUTH_REQ,
        NO_AUTH_REQ,
        SHARE_DEFINED;

        public java.lang.String value() {
            return name();
        }

        public static eSharePolicy fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eShareStatus")
    @XmlEnum()
    public static enum eShareStatus {
        PENDING_ADDITION,
        PENDING_REMOVAL,
        CONFIRMED;

        public java.lang.String value() {
            return name();
        }

        public static eShareStatus fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eConfirmation")
    @XmlEnum()
    public static enum eConfirmation {
        /**
         * CONFIRMED also exists in eShareStatus, but the two are distinct types. Comparing them
         * needs their names, not ==.
         */
        UNCONFIRMED,
        CONFIRMED,
        VALIDATED,
        VALIDATION_ERROR,
        PENDING_DELETION;

        public java.lang.String value() {
            return name();
        }

        public static eConfirmation fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eStatus")
    @XmlEnum()
    public static enum eStatus {
        OFFLINE,
        ONLINE;

        public java.lang.String value() {
            return name();
        }

        public static eStatus fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eGSMCoverage")
    @XmlEnum()
    public static enum eGSMCoverage {
        /**
         * fromValue("UNKNOWN") returns this constant, but unlisted text still throws rather than
         * falling back to UNKNOWN.
         */
        UNKNOWN,
        POOR,
        GOOD;

        public java.lang.String value() {
            return name();
        }

        public static eGSMCoverage fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eDynamicScheduleOperation")
    @XmlEnum()
    public static enum eDynamicScheduleOperation {
        /**
         * These names repeat two constants of eScheduleOperation. Converting between the types
         * goes by name, for example eScheduleOperation.fromValue(op.value()); the reverse throws
         * for COMMISSION and both replacement operations.
         */
        ACCESS,
        ACCESS_COMMISSION;

        public java.lang.String value() {
            return name();
        }

        public static eDynamicScheduleOperation fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }

    @XmlType(name = "eDynamicPerspective")
    @XmlEnum()
    public static enum eDynamicPerspective {
        AP,
        OH,
        BOTH;

        public java.lang.String value() {
            return name();
        }

        public static eDynamicPerspective fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }
    
    @XmlType(name = "eRequestMethod")
    @XmlEnum()
    public static enum eRequestMethod {
        /**
         * As with eGSMCoverage, UNKNOWN is an ordinary constant, and unmatched text still throws
         * from fromValue.
         */
        UNKNOWN,
        SMS,
        WEB_MOBILE,
        WEB_DESKTOP,
        ANDROID;

        public java.lang.String value() {
            return name();
        }

        public static eRequestMethod fromValue(java.lang.String v) {
            return valueOf(v);
        }
    }
}
