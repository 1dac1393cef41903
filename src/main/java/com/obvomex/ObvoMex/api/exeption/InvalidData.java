package com.obvomex.ObvoMex.api.exeption;

/**
 * The message holds either a numeric ERROR_ id as text or free text, depending on which
 * constructor built it.
 */
public class InvalidData extends IllegalArgumentException {

    private static final long serialVersionUID = 359320191026619860L;

    /**
     * validations url parameters
     */
    public static final int ERROR_URL = 10;

    /**
     * validations id parameters
     */
    public static final int ERROR_ID = 20;

    /**
     * validations email parameters
     */
    public static final int ERROR_EMAIL = 31;

    /**
     * validations notificationToken parameters
     */
    public static final int ERROR_NOTIFI_TOKEN = 30;

    public static final int ERROR_SWAG_TYPE = 40;

    /**
     * validations password parameters
     */
    public static final int ERROR_PASSWORD = 50;

    /**
     * validations name parameters
     */
    public static final int ERROR_NAME = 60;
    public static final int ERROR_FIRST_NAME = 61;
    public static final int ERROR_LAST_NAME = 70;
    public static final int ERROR_PHONE = 80;
    public static final int ERROR_LANGUAGE = 90;
    public static final int ERROR_TIMEZONE = 100;

    public static final int ERROR_ADULT = 101;
    public static final int ERROR_EXTRA = 110;

    public static final int ERROR_CARD_CVV = 120;
    public static final int ERROR_CARD_DATE = 130;
    public static final int ERROR_CARD_NUMBER = 140;
    public static final int ERROR_CARD_OWNER = 150;
    public static final int ERROR_CARD_TYPE = 160;

    public static final int ERROR_BIO = 170;

    /**
     * Generate an error whose message is the given id
     *
     * @param pId
     *            of error, see the static ERROR_ fields for the constants
     */
    public final static InvalidData createError( int pId ) {
        return new InvalidData( pId );
    }

    /**
     * create error by message
     */
    public static InvalidData createError( String pErrorMessage ) {
        return new InvalidData( pErrorMessage );
    }

    public InvalidData( int pId ) {
        // The id is stored as its decimal message. For example, ERROR_EMAIL gives "31", which
        // getErrorId parses back.
        super( Integer.toString( pId ), null );
    }

    public InvalidData( String pErrorMessage ) {
        super( pErrorMessage );
    }

    public final int getErrorId() {
        // Only works for errors built from an int id. A text message that is not a number makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt( getMessage() );
    }

}
