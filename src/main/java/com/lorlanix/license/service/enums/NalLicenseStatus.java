/*
 * Defines the status codes that license operations report, with each constant pairing a numeric
 * code and a readable message. Callers read a constant's code and message through the getters.
 * They turn a raw code back into a constant with fromStatusCode, which scans the constants in
 * declaration order. The code and message live on the one shared instance of each constant, and
 * the setters can overwrite them. Such a change is seen by every caller and by every later lookup.
 */
package com.lorlanix.license.service.enums;

import java.util.Arrays;

public enum NalLicenseStatus {

    /**
     * The constants are not in numeric order, which matters to lookups only when two constants
     * hold the same code: the one declared earlier is returned.
     */
    NO_LICENSE(0,"NO LICENSE EXIST"),
    REGULAR_ACTIVE(1,"REGULAR LICENSE ACTIVE"),
    TRIAL_ACTIVE(2,"TRIAL LICENSE ACTIVE"),
    PROD_DAEMON_NETWORK(14,"PROD_DAEMON_NETWORK"),
    PRODUCT_EXPIRED(-1,"PRODUCT EXPIRED") ,
    BACK_TIME_COUNTER(-2,"SYSTEM DATE IS NOT CORRECT") ,
    PRODUCT_NOT_AUTHORIZED(-3,"PRODUCT NOT AUTHORIZED"),
    PRODUCT_NOT_FOUND(-4,"PRODUCT NOT FOUND"),
    INVALID_LICENSE(-5,"INVALID LICENSE"),
    LICENSE_RETURN_TO_SERVER(-6,"LICENSE RETURN TO SERVER"),
    PRODUCT_IS_INACTIVE(-110,"PRODUCT IS INACTIVE"),
    INVALID_TRIAL_PERIOD(-111,"INVALID TRAIL PERIOD"),
    DUPLICATE_COMPUTER_ID(-112,"COMPUTER ID ALREADY BEEN ACTIVATED"),
    TRIAL_HAS_EXPIRED(-113,"TRIAL HAS EXPIRED"),
    LICENSE_NUMBER_IS_INACTIVE(-114,"LICENSE NUMBER IS INACTIVE"),
    NUMBER_OF_ACTIVATIONS_EXCEED(-115,"NUMBER OF ACTIVATIONS EXCEED"),
    SUBSCRIPTION_PERIOD_HAS_ENDED(-116,"SUBSCRIPTION PERIOD HAS ENDED") ,
    EXPIRED_BUT_IN_GRACE_PERIOD(-999,"LICENSE EXPIRED AND IN GRACE PERIOD"),
    /**
     * The export outcome is told apart by sign alone: success is 56 and failure is -56, with
     * matching message wording.
     */
    OFFLINE_LICENSE_DATA_EXPORT_SUCCESSFUL(56, "OFFLINE LICENSE DATA EXPORT SUCCESSFUL"),
    OFFLINE_LICENSE_DATA_EXPORT_FAILED(-56, "OFFLINE LICENSE DATA EXPORT FAILED"),
    /**
     * This constant and DAEMON_LICENSE_MISSING both carry -5019, and this one is declared first.
     * So fromStatusCode(-5019) returns this constant unless a setter has changed one of the codes,
     * and DAEMON_LICENSE_MISSING cannot be reached by that lookup.
     */
    OFFLINE_ACTIVATION_NOT_SUCCESSFUL(-5019, "DAEMON LICENSE MISSING"),
    OFFLINE_REQUEST_CERTIFICATE_CLEARED(3, "CLEARED ACTIVATION REQUEST CERTIFICATE"),
    LICENSE_INVALID_SUPPORT_END_DATE(-10116,"LICENSE SUPPORT END DATE IS INVALID"),
    /**
     * The daemon codes run from -5000 through -5122 in steps of one, in declaration order, so
     * every code in that range has a constant here.
     */
    DAEMON_ALREADY_RUNNING(-5000,"Daemon already running"),
    DAEMON_INVALID_PARAMETERS(-5001,"Daemon invalid parameters"),
    DAEMON_CANT_RUN_UNDER_DEBUGGER(-5002,"Daemon can't run under debugger"),
    DAEMON_LOGFILE_ERROR(-5003,"Daemon logfile error"),
    DAEMON_MEMORY_ERROR(-5004,"Daemon memory error"),
    DAEMON_ERROR_PUSHING_JOG_TO_IO_POOL(-5005,"Daemon error pushing jog to io pool"),
    DAEMON_NAME_ERROR(-5006,"Daemon name error"),
    DAEMON_PID_FILE_ACCESS(-5007,"Daemon pid file access"),
    DAEMON_FILE_LOCK_FAILED(-5008,"Daemon file lock failed"),
    DAEMON_FILE_UNLOCK_FAILED(-5009,"Daemon file unlock failed"),
    DAEMON_FILE_WRITE_ERROR(-5010,"Daemon file write error"),
    DAEMON_FILE_READ_ERROR(-5011,"Daemon file read error"),
    DAEMON_FILE_OPEN_ERROR(-5012,"Daemon file open error"),
    DAEMON_LICENSE_FILE_CORRUPT(-5013,"Daemon license file corrupt"),
    DAEMON_PASSWORD_FILE_INVALID(-5014,"Daemon password file invalid"),
    DAEMON_INVALID_PERMS_ON_PASSWORD_FILE(-5015,"Daemon invalid perms on password file"),
    DAEMON_PASSWORD_FILE_MISSING(-5016,"Daemon password file missing"),
    DAEMON_MUST_BE_RUN_WITH_ROOT_PRIV(-5017,"Daemon must be run with root priv"),
    DAEMON_THREAD_OR_MUTEX_CREATION_FAILED(-5018,"Daemon thread or mutex creation failed"),
    DAEMON_LICENSE_MISSING(-5019,"Daemon license missing"),
    DAEMON_XML_LOOKUP_FAILED(-5020,"Daemon XML lookup failed"),
    DAEMON_ENCOUNTERED_INVALID_XML(-5021,"Daemon encountered invalid XML"),
    DAEMON_LICENSE_IS_INVALID(-5022,"Daemon's license is invalid"),
    DAEMON_UNKNOWN_HEARTBEAT(-5023,"Daemon unknown heartbeat"),
    DAEMON_ERROR_CONSTRUCTING_SOCKET(-5024,"Daemon error constructing socket"),
    DAEMON_SOCKET_READ_FAILED(-5025,"Daemon socket read failed"),
    DAEMON_SOCKET_WRITE_FAILED(-5026,"Daemon socket write failed"),
    DAEMON_INVALID_CDATA(-5027,"Daemon invalid cdata"),
    DAEMON_INVALID_WORKSTATE(-5028,"Daemon invalid workstate"),
    DAEMON_INVALID_SOAP_FROM_SERVER(-5029,"Daemon invalid SOAP from server"),
    DAEMON_UNKNOWN_TRANSACTION_REQUESTED(-5030,"Daemon unknown transaction requested"),
    DAEMON_UNKNOWN_SOAP_FUNCTION_REQUESTED(-5031,"Daemon unknown SOAP function requested"),
    DAEMON_UNKNOWN_USERNAME(-5032,"Daemon unknown username"),
    DAEMON_INVALID_PASSWORD(-5033,"Daemon invalid password"),
    DAEMON_PASSWORD_CHANGE_FAILED(-5034,"Daemon password change failed"),
    DAEMON_USER_AUTHENTICATION_FAILED(-5035,"Daemon user authentication failed"),
    DAEMON_INVALID_WORKING_DIR_SPECIFIED(-5036,"Daemon invalid working dir specified"),
    DAEMON_IS_NOT_LICENSED(-5037,"Daemon is not licensed"),
    DAEMON_LICENSE_HAS_EXPIRED(-5038,"Daemon's license has expired"),
    DAEMON_EXCEEDS_NO_PROCS_LICENSE_ALLOWS(-5039,"Daemon exceeds no procs license allows"),
    DAEMON_CERTIFICATE_RECEIPT_NOT_FOUND(-5040,"Daemon certificate receipt not found"),
    DAEMON_ENCRYPTION_SUBSYSTEM_FAILED(-5041,"Daemon encryption subsystem failed"),
    /**
     * Shares its message text with DAEMON_XML_LOOKUP_FAILED but has its own code, -5042 against
     * -5020. getStatusMsg cannot tell the two apart, while fromStatusCode can.
     */
    DAEMON_XML_LOOKUP_FAILED_2(-5042,"Daemon XML lookup failed"),
    DAEMON_LICENSE_TABLE_INVALID(-5043,"Daemon license table invalid"),
    DAEMON_INVALID_SYSTEM_LIST(-5044,"Daemon invalid system list"),
    DAEMON_SYSTEM_LIST_ENTRY_NOT_FOUND(-5045,"Daemon system list entry not found"),
    DAEMON_NO_LICENSES_PRESENT(-5046,"Daemon no licenses present"),
    DAEMON_LICENSE_LIST_IS_MISSING(-5047,"Daemon License list is missing"),
    DAEMON_ALL_LICENSES_IN_USE(-5048,"Daemon All licenses in use"),
    DAEMON_PASSWORD_FILE_ENTRY_INVALID(-5049,"Daemon password file entry invalid"),
    DAEMON_MUTEX_LOCK_FAILED(-5050,"Daemon mutex lock failed"),
    DAEMON_MUTEX_UNLOCK_FAILED(-5051,"Daemon mutex unlock failed"),
    DAEMON_CANT_ACCESS_PROC_FILESYSTEM(-5052,"Daemon Can't access proc filesystem"),
    DAEMON_PID_NOT_FOUND_IN_PROCFS(-5053,"Daemon Pid not found in procfs"),
    DAEMON_INVALID_COMPUTER_FOR_DAEMON(-5054,"Daemon Invalid computer for daemon"),
    DAEMON_ATTEMPT_TO_DEL_DAEMON_LICENSE(-5055,"Daemon Attempt to del daemon license"),
    DAEMON_GROUP_DOESNT_EXIST(-5056,"Daemon's group doesn't exist"),
    DAEMON_RECEIVED_INVALID_PACKET(-5057,"Daemon received invalid packet"),
    DAEMON_CANT_DESTROY_LICENSE_IN_USE(-5058,"Daemon can't destroy license in use"),
    DAEMON_COULDNT_READ_CONFIG_FILE(-5059,"Daemon couldn't read config file"),
    DAEMON_STYLESHEET_PARSE_FAILED(-5060,"Daemon stylesheet parse failed"),
    DAEMON_STYLESHEET_FAILED(-5061,"Daemon stylesheet failed"),
    DAEMON_STYLESHEET_READ_FAILED(-5062,"Daemon stylesheet read failed"),
    DAEMON_DB_CONNECTION_FAILED(-5063,"Daemon db connection failed"),
    DAEMON_DB_WRITE_FAILED(-5064,"Daemon db write failed"),
    DAEMON_NO_NETWORK_INTERFACE_FOUND(-5065,"Daemon no network interface found"),
    DAEMON_INVALID_NET_INTERFACES(-5066,"Daemon invalid net interfaces"),
    DAEMON_SYSTEM_INVALID(-5067,"Daemon system invalid"),
    DAEMON_SYSTEM_FAILED_VERIFICATION(-5068,"Daemon system failed verification"),
    DAEMON_INVALID_LTCO_END_DATE(-5069,"Daemon invalid LTCO end date"),
    DAEMON_BASE_LICENSE_EXPIRED(-5070,"Daemon base license expired"),
    DAEMON_INVALID_NUMBER_OF_OEMLS(-5071,"Daemon invalid number of OEMLs"),
    DAEMON_ATTEMPTED_RET_INVALID_OEML(-5072,"Daemon attempted ret invalid OEML"),
    DAEMON_INVALID_LICENSE_TYPE(-5073,"Daemon invalid license type"),
    DAEMON_SYSTEM_VERIFY_INFO_MISSING(-5074,"Daemon system verify info missing"),
    DAEMON_INVALID_PARAMETER_TO_SUBSYS(-5075,"Daemon invalid parameter to subsys"),
    DAEMON_INVALID_SERIAL_NUMBER(-5076,"Daemon invalid serial number"),
    DAEMON_INVALID_SEAT_CONVERSION(-5077,"Daemon invalid seat conversion"),
    DAEMON_INVALID_AMOUNT(-5078,"Daemon invalid amount"),
    DAEMON_INVALID_FEATURE_STATUS(-5079,"Daemon invalid feature status"),
    DAEMON_HAS_TOO_FEW_ELEMENTS(-5080,"Daemon has too few elements"),
    DAEMON_LICENSE_IS_CORRUPT(-5081,"Daemon license is corrupt"),
    DAEMON_INVALID_FEATURE_NAME(-5082,"Daemon invalid feature name"),
    DAEMON_ELEMENT_POOL_NOT_FOUND(-5083,"Daemon element pool not found"),
    DAEMON_FLOATING_FEATURE_NOT_FOUND(-5084,"Daemon floating feature not found"),
    DAEMON_ELEMENT_POOL_OVERFLOW(-5085,"Daemon element pool overflow"),
    DAEMON_ELEMENT_POOL_UNDERFLOW(-5086,"Daemon element pool underflow"),
    DAEMON_INVALID_FEATURE_TRANSACTION(-5087,"Daemon invalid feature transaction"),
    DAEMON_CERT_REQUEST_ALREADY_MADE(-5088,"Daemon Cert request already made"),
    DAEMON_LICENSE_METADATA_MISSING(-5089,"Daemon license metadata missing"),
    DAEMON_LTCO_FOR_CLIENTID_EXISTS(-5090,"Daemon LTCO for clientID exists"),
    DAEMON_LICENSE_RETURN_WHILE_SEATS_OUT(-5091,"Daemon license return while seats out"),
    DAEMON_UNABLE_TO_RECONCILE_CLIENT_EPOOL(-5092,"Daemon was unable to reconcile client epool"),
    DAEMON_UNABLE_TO_RECONCILE_CLIENT_FLOATING_FEATURE(-5093,"Daemon was unable to reconcile client floating feature"),
    DAEMON_ATTEMPT_TO_OVERWRITE_ACTIVE_LICENSE(-5094,"Daemon attempt to overwrite active license"),
    DAEMON_DB_READ_FAILED(-5095,"Daemon db read failed"),
    DAEMON_LICENSE_FAILED_DATA_CHECK(-5096,"Daemon license failed data check"),
    /**
     * Like the XML pair above, this shares its message with DAEMON_DB_WRITE_FAILED. Only the code
     * separates them: -5097 against -5064.
     */
    DAEMON_DB_WRITE_FAILED_2(-5097,"Daemon db write failed"),
    DAEMON_DB_INVALID_ENTRY(-5098,"Daemon db invalid entry"),
    INTERNAL_COMMAND_FAILED(-5099,"Internal command failed"),
    DAEMON_DB_INIT_FAILED(-5100,"Daemon db init failed"),
    DAEMON_DB_START_FAILED(-5101,"Daemon db start failed"),
    DAEMON_DB_CORRUPT(-5102,"Daemon db corrupt"),
    DAEMON_DB_ACTION_FAILED(-5103,"Daemon db action failed"),
    DAEMON_IS_BACKUP(-5104,"Daemon is backup"),
    DAEMON_INVALID_RPC_REQUESTED(-5105,"Daemon invalid RPC requested"),
    DAEMON_LICENSE_HAS_NO_FEATURES(-5106,"Daemon license has no features"),
    DAEMON_CONFIG_FILE_INVALID(-5107,"Daemon config file invalid"),
    DAEMON_INVALID_CERTIFICATE(-5108,"Daemon invalid certificate"),
    DAEMON_REQUIRES_ADMIN_ACCESS(-5109,"Daemon requires admin access"),
    DAEMON_INVALID_TRANSACTION_ATTEMPTED(-5110,"Daemon invalid transaction attempted"),
    DAEMON_RPC_LTCO_NOT_ENABLED(-5111,"Daemon RPC LTCO not enabled"),
    DAEMON_RPC_LTCO_INVALID_DATE_LIMIT(-5112,"Daemon RPC LTCO invalid date limit"),
    DAEMON_INVALID_RPC_VARIABLE_FOR_REQUEST(-5113,"Daemon invalid RPC variable for request"),
    DAEMON_UNIMPLEMENTED_VARIABLE_TYPE(-5114,"Daemon unimplemented variable type"),
    DAEMON_INVALID_ANALYTICS_VARIABLE_TYPE(-5115,"Daemon invalid analytics variable type"),
    DAEMON_INVALID_ANALYTICS_DATA(-5116,"Daemon invalid analytics data"),
    DAEMON_INCOMPLETE_ANALYTICS_DATA(-5117,"Daemon incomplete analytics data"),
    DAEMON_INVALID_DATE_PARAMETER(-5118,"Daemon invalid date parameter"),
    DAEMON_DATA_FILE_DOES_NOT_EXIST(-5119,"Daemon data file does not exist"),
    DAEMON_INVALID_DB_TABLE_2(-5120,"Daemon invalid db table"),
    DAEMON_CANT_RUN_ON_FIPS_ENABLED_KERNEL(-5121,"Daemon can't run on fips enabled kernel"),
    DAEMON_FILE_DOESNT_EXIST(-5122,"Daemon file does not exist"),
    /**
     * Unlike the short labels around it, this message is a full explanation, so anything that
     * shows getStatusMsg directly shows several sentences.
     */
    LDS_DISCONNECTED_WITH_LAN_DAEMON(-7135,"LDS has disconnected from the LAN daemon. Possible causes include an inactive, expired, or deactivated product license, or service downtime."),
    LICENSE_IS_NOT_MATCHING(-10,"Licenses are not matching");

    /**
     * These fields are not final: the constructor sets them and the setters can replace them, so a
     * constant's code and message are not fixed for the life of the program.
     */
    private int statusCode;
    private String statusMsg;

    /**
     * Runs once for each constant when the enum class is initialized, storing the code and message
     * written in the constant list.
     */
    NalLicenseStatus(int statusCode, String statusMsg) {
        this.statusCode = statusCode;
        this.statusMsg = statusMsg;
    }

    /**
     * Returns the current code, which is the declared one unless setStatusCode has been called on
     * this constant.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    /**
     * Overwrites the code on the single shared constant. Afterwards fromStatusCode matches the new
     * value, and the old value finds this constant no longer, though another constant holding it
     * is still found.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Replaces the message for everything that refers to this constant, since each constant has
     * only one instance.
     */
    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    /**
     * Walks values() in declaration order and returns the first constant whose current code equals
     * value. For example, 2 returns TRIAL_ACTIVE. A code with no match, such as 4, throws
     * IllegalArgumentException rather than returning null.
     */
    public static NalLicenseStatus fromStatusCode(int value) {
        for (NalLicenseStatus nalLicenseStatus : NalLicenseStatus.values()) {
            if (nalLicenseStatus.statusCode == value) {
                return nalLicenseStatus;
            }
        }
        // Reached only when no constant matched. The message lists every constant by name, because
        // Arrays.toString uses each enum constant's default toString.
        throw new IllegalArgumentException("Unknown enum type " + value + ", Allowed values are " + Arrays.toString(NalLicenseStatus.values()));
    }
}
