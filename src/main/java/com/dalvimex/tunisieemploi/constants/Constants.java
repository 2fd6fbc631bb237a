/*
 * Gathers the values the app shares: numeric codes and string keys grouped into nested classes by
 * purpose, fixed share texts and store links, and two mutable screen-size fields. The static final
 * primitives and strings are compile-time constants, so Java copies their values into each class
 * that uses them. Changing one means recompiling its users. The numeric groups use separate
 * ranges: 10–17, 100–103, 200–229, 300–303, 500–506 and 1000–1017. That keeps a code from one
 * group from being mistaken for another where codes are compared as plain ints.
 */
package com.dalvimex.tunisieemploi.constants;

import com.google.ads.AdSize;

/**
 * Classe qui contient les constantes utiliser dans le projet
 */
public class Constants {

    public static final String APP_NAME = "EmploiEtService APP";
    /**
     * As a compile-time constant, a new value only takes effect once every class that reads it is
     * recompiled.
     */
    public static final boolean ENABLE_LOGS = false;
    /**
     * These two values select the request method, and 404 below is the standard HTTP "not found"
     * status.
     */
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
    public static final int HTTP_ERROR = 404;
    /**
     * Tab tags must stay distinct, since a tab is looked up by its tag.
     */
    public static final String TAB_OFFRE = "tab1";
    public static final String TAB_DEMANDE = "tab2";
    /**
     * Three constants are named OFFRE_DEMANDE, here and in PARAMS and KEY_SEARCH, with different
     * values, so references must keep their qualifying class.
     */
    public static final String OFFRE_DEMANDE = "of";
    /**
     * These four sit in the 300 range, apart from the message and menu codes, so a switch mixing
     * them cannot hit two cases.
     */
    public static final int OFFRE = 300;
    public static final int DEMANDE = 301;
    public static final int ENTERPRISE = 302;
    public static final int CANDIDATE = 303;
    public static final String VIDE = "";
    /**
     * Action ids run from 500 to 506, and each must stay unique so a selected action maps to one
     * handler.
     */
    public static final int ID_PARTAGER = 500;
    public static final int ID_AJOUTER_FAV = 501;
    public static final int ID_SUPPRIMER_FAV = 502;
    public static final int ID_ENVOYER_MAIL = 503;
    public static final int ID_CALL = 504;
    public static final int ID_MODIFIER = 505;
    public static final int ID_SUPPRIMER_PUB = 506;

    /**
     * String keys, distinct from each other, under which job and region id collections are stored
     * or passed.
     */
    public static final String METIER_IDS = "metiers";
    public static final String REGION_IDS = "regions";

    /**
     * Preferences Constantes
     */
    public static final class PREFS {

        /**
         * The two keys are separate strings, so renaming either would no longer find values saved
         * under the old string.
         */
        public static final String NAME_EMAIL = "PREFS_NAME_EMAIL";
        public static final String NAME_EMAIL_KEY = "PREFS_NAME_EMAIL_KEY";
    }

    /**
     * Messages To Handlers
     */
    public static final class MSG {

        /**
         * Message codes run without gaps from 200 to 229 and must stay unique, because a handler
         * tells messages apart only by this int.
         */
        public static final int ERROR = 200;
        public static final int NETWORK_ERROR = 201;
        public static final int EMPTY_RESULT_WITHOUT_CRITERIA = 202;
        public static final int EMPTY_RESULT_WITH_CRITERIA = 203;
        public static final int FIRST_ERROR = 204;
        public static final int MSG = 205;
        public static final int ERROR_EMAIL_EXIST = 206;
        public static final int VALIDATE_UPDATE = 207;
        public static final int OLD_PASS_ERROR = 208;
        public static final int FORGET_PASSWORD = 209;
        public static final int FORGET_PASSWORD_ERROR = 210;
        public static final int FORGET_PASSWORD_SUCCESS = 211;
        public static final int FORGET_PASSWORD_ERROR_EMAIL = 212;
        public static final int PHOTO = 213;
        public static final int CONFIRM_DELETE_PHOTO = 214;
        public static final int CONFIRM_PHOTO = 215;
        public static final int SUCCESS_ADD = 216;
        public static final int ERROR_ADD = 217;
        public static final int ERROR_DELETE = 218;
        public static final int SUCCESS_DELETE_FAV = 219;
        public static final int VALIDATE_DELETE_FAV = 220;
        public static final int NOT_CONNECTED = 221;
        public static final int VALIDATE_DELETE_PUB = 222;
        public static final int SUCCESS_DELETE_PUB = 223;
        public static final int VALIDATE_DELETE_ALERT = 224;
        public static final int SUCCESS_DELETE_ALERT = 225;
        public static final int ERROR_UPLOAD_PHOTO = 226;
        public static final int SUCCESS_UPDATE_PUB = 227;
        public static final int EXIT = 228;
        public static final int CONFIRM_SAVE_SETTINGS = 229;
    }

    /**
     * Code des requetes des Activity
     */
    public static final class REQUEST_CODE {

        /**
         * Request codes from 1000 to 1017, unique and non-negative, since a negative request code
         * means no result is returned; each names the screen pair it links.
         */
        public static final int FROM_SPLASH_TO_EMPLOIHOME = 1000;
        public static final int FROM_HOMEFRAGMENT_TO_DETAIL = 1001;
        public static final int FROM_ACCOUNTFRAGMENT_CONNEXION_TO_INSCRIPTION = 1002;
        public static final int FROM_ACCOUNTFRAGMENT_CONNEXION_TO_PROFIL = 1003;
        public static final int FROM_ACCOUNTFRAGMENT_PROFIL_TO_MODIFIERPASSWORD = 1004;
        public static final int FROM_MES_ALERTS_TO_REGLAGE = 1005;
        public static final int FROM_EDITER_PROFIL_TO_ALBUM_OR_CAMERA = 1006;
        public static final int FROM_PUBLIER_TO_ALBUM_OR_CAMERA = 1007;
        public static final int FROM_ABS_SEARCH_TO_RESULTS = 1008;
        public static final int FROM_SEARCH_TO_RESULTS = 1009;
        public static final int FROM_RESULTS_TO_DETAIL = 1010;
        public static final int FROM_FAVORISFRAGMENT_TO_DETAIL = 1011;
        public static final int FROM_PUBSFRAGMENT_TO_DETAIL = 1012;
        public static final int FROM_DETAIL_TO_MAKECALL = 1013;
        public static final int FROM_MES_ALERTS_TO_DETAIL = 1014;
        public static final int FROM_MODIFIER_TO_ALBUM_OR_CAMERA = 1015;
        public static final int FROM_DETAIL_TO_MODIFIER = 1016;
        public static final int FROM_DETAIL_TO_FACEBOOK = 1017;
    }

    /**
     * Code des resultats des Activity
     */
    public static final class RESULT_CODE {

        /**
         * Result codes start at 10, above the platform's RESULT_CANCELED (0), RESULT_OK (-1) and
         * RESULT_FIRST_USER (1), so they are not confused with them.
         */
        public static final int SHARE_FACEBOOK = 10;
        public static final int ADD_TO_FAVORIS = 11;
        public static final int DISCONNECT = 12;
        public static final int SUPP_FROM_FAVORIS = 13;
        public static final int REDIRECT_CONNECT = 14;
        public static final int SUPP_MY_PUB = 15;
        public static final int SUPP_FROM_ALERTS = 16;
        public static final int ANNONCE_UPDATED = 17;
    }

    /**
     * Constantes des WS Params
     */
    public static final class PARAMS {

        /**
         * Request keys and expected response strings must match the server exactly, including case
         * and spaces, e.g. "Metier" is capitalised while "metier_id" is not.
         */
        public static final String NOM = "nom";
        public static final String PRENOM = "prenom";
        public static final String RESULT = "result";
        /**
         * Compared with the server's result value, so any change in the server's wording breaks
         * the success and error checks.
         */
        public static final String RESULT_SUCCESS = "SUCCESS";
        public static final String RESULT_ERROR_PASSWORD = "ERROR PASSWORD";
        public static final String RESULT_ERROR_UPLOAD_PHOTO = "ERROR UPLOAD PHOTO";
        public static final String RESULT_EMAIL_EXIST = "ERROR EMAIL EXIST";
        public static final String USER = "user";
        public static final String PAGE = "page";
        public static final String FUSER = "fuser";
        public static final String OFFRE_DEMANDE = "offre_demande";
        public static final String REGION_ID = "region_id";
        public static final String TYPE_EMPLOI_ID = "type_emploi_id";
        public static final String METIER_ID = "metier_id";
        public static final String EXPERIENCE_ID = "experience_id";
        public static final String CONTRAT_ID = "contrat_id";
        public static final String NIVEAU_ID = "niveau_id";
        public static final String TYPE_EMPLOI_GUIDE = "type_emploi_guide";
        /**
         * The constant names end in GUID while their values end in "guide"; the value is what is
         * sent, so the values must be kept as they are.
         */
        public static final String REGION_GUID = "region_guide";
        public static final String METIER_GUID = "metier_guide";
        public static final String EXPERIENCE_GUIDE = "experience_guide";
        public static final String CONTRAT_GUIDE = "contrat_guide";
        public static final String NIVEAU_GUIDE = "niveau_guide";
        public static final String WORD = "word";
        public static final String METIER = "Metier";
        public static final String CONTRAT = "Contrat";
        public static final String REGION = "Region";
        public static final String EXPERIENCE = "Experience";
        public static final String TYPEEMPLOI = "TypeEmploi";
        public static final String NIVEAU = "Niveau";
        public static final String CONTENT = "content";
        public static final String EST_ACTIVE = "est_active";
        public static final String ANNONCE_ID = "annonce_id";

        public static final String IS_DELETE = "is_delete";
        /**
         * Placed apart from the other result strings, but checked against the same result field.
         */
        public static final String RESULT_EMAIL_NOT_EXIST = "ERROR EMAIL DOES NOT EXIST";
    }

    /**
     * Timeouts du client HTTP
     */
    public static final class CLIENT_TIME_OUT {

        /**
         * Two separate limits, one for opening the connection and one for waiting on data, kept
         * equal here; changing one does not change the other.
         */
        public static final int SOCKET_TIME_OUT = 50000;
        public static final int CONNECTION_TIME_OUT = 50000;
    }

    /**
     * Extras utiliser dans LES Bundles passer aux activités
     */
    public static final class Extra {

        /**
         * Extra keys must be identical on the sending and receiving screens, or the receiver reads
         * nothing under the key.
         */
        public static final String QUERY = "QUERY";
        public static final String WHO_CALLED = "WHO_CALLED";
        public static final String CUR_ANNONCE = "CURRENT_ANNONCE";
        public static final String WHO = "WHO";
        public static final String FOR_ADD_FAV = "FOR_ADD_FAV";
        public static final String FOR_DELETE_FAV = "FOR_DELETE_FAV";

        /**
         * Extras Constantes pour envoyer le projet et l'application par facebook
         */
        public static final String POST_PHOTO_DATE = "POST_PHOTO_DATE";
        /**
         * Keys for the values passed to the share screen to build the post: photo, picture, link,
         * link name and description, and message.
         */
        public static final String POST_PHOTO = "POST_PHOTO";
        public static final String POST_PICTURE = "POST_PICTURE";
        public static final String POST_LINK = "POST_LINK";
        public static final String POST_LINK_NAME = "POST_LINK_NAME";
        public static final String POST_LINK_DESCRIPTION = "POST_LINK_DESCRIPTION";
        public static final String POST_MESSAGE = "POST_MESSAGE";
    }

    /**
     * Constance pour les Settings des notifications GCM
     */
    public static final class SETTINGS_GCM {

        /**
         * Keys read from or written with the push-messaging settings; ID and MESSAGE are
         * one-letter keys, so the other side must use exactly those letters.
         */
        public static final String SETTINGS = "SETTINGS";
        public static final String GCM_TOKEN = "token";
        public static final String GCM_UID_DEVICE = "device_id";
        public static final String GCM_APIKEY = "apikey";
        public static final String GCM_APP_ID = "app_id";
        public static final String GCM_TYPE = "type";
        public static final String ID = "i";
        public static final String MESSAGE = "m";
    }

    /**
     * Mots cles utilises pour transmettre les mot cles saisis au niveau de search
     * a Result
     */
    public static final class KEY_SEARCH {

        /**
         * Upper-case keys that carry search criteria between screens, kept apart from the
         * lower-case PARAMS keys sent to the server.
         */
        public static final String WORD = "WORD";
        public static final String METIER = "METIER";
        public static final String REGION = "REGION";
        public static final String OFFRE_DEMANDE = "OFFRE_DEMANDE";
        public static final String CONTRAT = "CONTRAT";
        public static final String EXPERIENCE = "EXPERIENCE";
        public static final String TYPE_EMPLOI = "TYPE_EMPLOI";
        public static final String NIVEAU = "NIVEAU";
    }

    /**
     * Facebook
     */
    public static final String FACEBOOK_SHARE_ACTION_NAME = "Application Tunisie Emploi V1.0 powered By DemoStudio";
    /**
     * User-facing French text shared on the user's behalf, so edits change what others see in the
     * post.
     */
    public static final String FACEBOOK_SHARE_USER_MESSAGE = "J'ai découvert l'article ci-joint à l'aide de l'application Tunisie Emploi. Pour plus d'articles , je vous recommande cette application.";
    /**
     * Store-page links for the two mobile platforms, offered as the share action's target.
     */
    public static final String FACEBOOK_SHARE_ACTION_LINK_IOS = "https://itunes.apple.com/tn/app/id587378583";
    public static final String FACEBOOK_SHARE_ACTION_LINK = "https://play.google.com/store/apps/details?id=com.dalvimex.tunisieemploi";
    public static final String FACEBOOK_SHARE_MESSAGE = "Tunisie Emploi V1.0";

    /**
     * An alias, so that every banner picks its size from one place.
     */
    public static final AdSize BANER_SIZE = AdSize.BANNER;

    /**
     * Mutable, unlike the rest of the class: both hold 0, the Java default, until some code
     * assigns the measured screen size, and every class sees the same shared value.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    /**
     * ACTIONS
     */
    public static final class ACTIONS {

        /**
         * Step codes 100–103 for a sequence of messages, ending with MSG_FINALE.
         */
        public static final int MSG_ACTION_1 = 100;
        public static final int MSG_ACTION_2 = 101;
        public static final int MSG_ACTION_3 = 102;
        public static final int MSG_FINALE = 103;
    }

    /**
     * WS
     */
    public static final String WS_USER_NAME = "";
    public static final String WS_PASSWORD = "";
}
