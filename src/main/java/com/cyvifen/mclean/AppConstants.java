/*
 * Holds string constants used across the app: two directory-style paths for encrypted and
 * decrypted data, and the prompt and error messages shown to the user when text, a key or a result
 * is missing.
 */
package com.cyvifen.mclean;

public class AppConstants {
    public static final String OM = "ilovemycountry";

    public static final String ENC_MSG_DIR_PATH = "/EncryptStore/data/encrypted";
    public static final String DEC_MSG_DIR_PATH = "/EncryptStore/data/decrypted";
    public static final String ERR_TXT_TO_ENCRYPT = "Please Enter text to Encrypt";
    public static final String ERR_NO_DECRYPT = "Nothing to decrypt";
    public static final String ERR_ENTER_KEY = "Please enter key";
    public static final String NO_TEXT = "Please enter text here";
    public static final String ERR_NO_DECRYPTION_YET = "Nothing is decrypted yet";
    public static final String ERR_NO_ENCRYPT = "Nothing is encrypted yet";
    public static final String NO_WHATSAPP ="Whatsapp not installed on device.";
}
