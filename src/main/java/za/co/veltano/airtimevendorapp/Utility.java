package za.co.veltano.airtimevendorapp;

public class Utility {

    /**
     * Checks for a null or blank String
     *
     * @param txt
     * @return true when the String holds more than white space
     */
    public static boolean isNotNull(String txt) {
        return txt != null && txt.trim().length() > 0;
    }
}
