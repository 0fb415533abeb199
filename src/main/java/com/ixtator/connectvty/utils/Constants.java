package com.ixtator.connectvty.utils;

import java.text.SimpleDateFormat;

/**
 * Values shared across the app; only FRAME_DELAY, FRAMES_PER_BATCH, MAX_TOTAL_CAPTURE_TIME and
 * DELAY_TOLERANCE can change at run time.
 */
public class Constants {
    // WIFI TV
    // Default number of frames per each batch to be sent through the WiFi connection
    public static final int DEFAULT_FRAMES_PER_BATCH=6;

    // Default amount of time to leave between each frame sent by the tablet
    public static final int DEFAULT_FRAME_DELAY=500;

    // Time (in milliseconds) that must elapse after sending a frames batch before any other
    // ping-pong_request can be dispatched.
    public static final int TOTAL_BATCH_TIMEOUT_MILIS=6500;

    // Amount of miliseconds this delay should be tolerated within at most two consecutives frames.
    // Anything different will be considered as suspicious behavior.
    public static int DELAY_TOLERANCE;

    /**
     * These start at 0, not at the DEFAULT_ values, so they hold 0 until some code assigns them.
     */
    public static int FRAME_DELAY=0;
    public static int FRAMES_PER_BATCH=0;
    public static int MAX_TOTAL_CAPTURE_TIME;

    // Regular expression used for better url validation
    public static final String URL_REGEX = "^(https?|ftp)://[^\\s/$.?#].[^\\s]*$";

    // Time (in milliseconds) allowed within which the tablet MUST be able to get at least two classification
    // responses (partial or complete) since the last classification error. It will return a classification
    // error instead.
    public static final long MAX_TIME_BETWEEN_CLASSIFICATION_ERROR=10*60*1000;

    // Legal conditions urls
    public static final String TERMS_OF_SERVICE_URL="http://www.company.example/avisolegal.html";
    public static final String PRIVACY_CONDITIONS_URL="http://www.company.example/politicaprivacidad.html";

    public static final String HELP_VIDEO_CONFIG_ID="help_video_id";
    public static final String SERVER_TIMEOUT_MILLIS_CONFIG_ID="server_timeout";
    public static  final String SERVER_URL_CONFIG_ID="server_url";
    /**
     * SimpleDateFormat keeps mutable state, so threads sharing this one instance must not format
     * or parse at the same time without locking.
     */
    public static final SimpleDateFormat USER_BIRTHDAY_DATE_FORMAT= new SimpleDateFormat("dd/MM/yyyy");

    // Used to identify the request corresponding to the Help video
    public static final int RC_HELP_VIDEO=1404;

    /**
     * The mean-value bounds are ints, so a computed mean of 0 to 170 is accepted;
     * EXPOSURE_MIN_DELAY is in milliseconds like the other delays here.
     */
    public static class Exposure {
        public static final long EXPOSURE_MIN_DELAY =400;
        public static final int EXPOSURE_MIN_MEAN_VALUE =0;
        public static final int EXPOSURE_MAX_MEAN_VALUE =170;
        public static final int EXPOSURE_MEAN_VALUE_DIF_ALLOWED =20;
    }

    public static class ServerConnection {
        public static final int CONNECTION_TIMEOUT=2000;
        public static final String DEFAULT_SERVER_URL="http://server.example:42421";
        public static final String SESSION_NUMBER_PREFERENCES_KEY ="CounterStorage";
    }

    public static class FirebaseDB {
        public static final String USERS_CHILD_NAME ="users";
    }

    public static class Animations {
        public static final int SCREENIZER_BUTTON_CANCEL_ANIMATION_DURATION =600;
    }

    /**
     * getWorkMode only ever returns FIND_TV_LOCAL_MODE or MANUAL_CROP_MODE.
     */
    public static class WorkMode {
        public static final int FIND_TV_LOCAL_MODE =0;
        public static final int MANUAL_CROP_MODE =1;
        public static final int FIND_TV_REMOTE_MODE =2;
    }

    // AppAnalytics Constants
    public static class AnalyticsParameters{
        public static final String TIME_TO_SELECT ="time_to_select";
        public static final String AVAILABLE_OPTIONS ="available_options";
        public static final String POSITION_IN_LIST ="posicion_en_lista";
        public static final String URL_CONTENT ="url_contenido";
    }
}
